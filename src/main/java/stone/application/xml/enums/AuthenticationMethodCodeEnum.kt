package stone.application.xml.enums

/** How the cardholder was verified. */
enum class AuthenticationMethodCodeEnum {
    Bypass,
    OfflinePIN,
    OnLinePIN,
    PaperSignature,
    ManualVerification,
    UnknownMethod
}
