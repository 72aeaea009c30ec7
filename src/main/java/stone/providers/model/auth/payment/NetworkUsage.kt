package stone.providers.model.auth.payment

/** Network usage of the device; none is collected. */
class NetworkUsage
