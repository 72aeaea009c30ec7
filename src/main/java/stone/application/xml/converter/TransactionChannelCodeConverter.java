/*
 * Converts TransactionChannelCodeEnum values to and from the four-letter codes MPOS, MAIL, TLPH,
 * ECOM and TVPY when XStream reads or writes XML. It overrides both directions of EnumConverter,
 * so the constant names themselves never appear in the XML for this enum.
 */
package stone.application.xml.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.enums.EnumConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import stone.application.xml.enums.TransactionChannelCodeEnum;

public class TransactionChannelCodeConverter extends EnumConverter {

    @Override
    public boolean canConvert(Class type) {
        // Matches only this exact enum class, so XStream uses this converter for
        // TransactionChannelCodeEnum values and leaves every other type to other converters.
        return type == TransactionChannelCodeEnum.class;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {

        // Enum constants can be compared by identity. A constant outside these five writes no text
        // value at all.
        if(source == TransactionChannelCodeEnum.MobilePOS)
            writer.setValue("MPOS");
        else if (source == TransactionChannelCodeEnum.MailOrder)
            writer.setValue("MAIL");
        else if (source == TransactionChannelCodeEnum.TelephoneOrder)
            writer.setValue("TLPH");
        else if (source == TransactionChannelCodeEnum.ElectronicCommerce)
            writer.setValue("ECOM");
        else if (source == TransactionChannelCodeEnum.TelevisionPayment)
            writer.setValue("TVPY");
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        switch (reader.getValue()) {
            case "MPOS":
                return TransactionChannelCodeEnum.MobilePOS;
            case "MAIL":
                return TransactionChannelCodeEnum.MailOrder;
            case "TLPH":
                return TransactionChannelCodeEnum.TelephoneOrder;
            case "ECOM":
                return TransactionChannelCodeEnum.ElectronicCommerce;
            case "TVPY":
                return TransactionChannelCodeEnum.TelevisionPayment;
            // Unrecognised text, including lower-case forms such as mpos, yields null instead of
            // throwing, so the bound field receives null.
            default:
                return null;

        }
    }
}
