package stone.application.xml.enums

/** Who finances the instalments. */
enum class InstalmentTypeEnum {
    None,
    Merchant,
    Issuer
}
