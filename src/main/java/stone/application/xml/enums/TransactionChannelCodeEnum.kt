/*
 * Lists the channels a transaction can come through; the XStream annotation routes the XML of
 * every value through the named converter class instead of XStream's default enum handling.
 */
package stone.application.xml.enums

import com.thoughtworks.xstream.annotations.XStreamConverter
import stone.application.xml.converter.TransactionChannelCodeConverter

/** Channel of a transaction; written by TransactionChannelCodeConverter. */
@XStreamConverter(TransactionChannelCodeConverter::class)
enum class TransactionChannelCodeEnum {
    MobilePOS,
    MailOrder,
    TelephoneOrder,
    ElectronicCommerce,
    TelevisionPayment
}
