package stone.providers.model.auth.payment

/** Chip data of a payment: track 2 as the chip gives it and the EMV data. */
data class IccData(val track2Data: String?, val iccRelatedData: String?)
