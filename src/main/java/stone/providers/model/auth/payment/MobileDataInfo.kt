package stone.providers.model.auth.payment

/** Mobile network details of the device; none are collected. */
class MobileDataInfo
