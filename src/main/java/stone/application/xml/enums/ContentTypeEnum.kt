package stone.application.xml.enums

/** Content type of protected (enveloped, encrypted, ...) data. */
enum class ContentTypeEnum {
    PlainData,
    SignedData,
    EnvelopedData,
    DigestedData,
    EncryptedData,
    AuthenticatedData
}
