package stone.application.xml.enums

/** Outcome of an authorisation, cancellation or capture. */
enum class ResponseCodeEnum {
    /**
     * ExtAuthUtil maps the authoriser's statuses onto these; a missing response tag also becomes
     * TechnicalError.
     */
    Approved,
    Declined,
    TechnicalError
}
