package br.com.calnolio.selvetix.emv;

import br.com.calnolio.payment.domain.interfaces.PaymentApi;
import br.com.calnolio.payment.domain.constants.EmvTags;
import br.com.calnolio.payment.domain.datamodel.CardInfo;
import br.com.calnolio.selvetix.emv.tlv.TLVDataList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the EMV data of the card being processed through the terminal's {@link PaymentApi},
 * with the extra tags the selected card brand asks for.
 */
public class SelveTixWrapper {
    /**
     * Shared by every instance under the fixed name "SelveTixWrapper" rather than the class
     * object.
     */
    public static final Logger logger = LoggerFactory.getLogger("SelveTixWrapper");

    /** A card brand and the tags it adds to the ICC related data. */
    public static class BrandData {
        private final String brandName;
        private final String[] extraIccRelatedTags;
        private final String[] extraPiccRelatedTags;

        public BrandData(String brandName, String[] extraIccRelatedTags, String[] extraPiccRelatedTags) {
            this.brandName = brandName;
            this.extraIccRelatedTags = extraIccRelatedTags;
            this.extraPiccRelatedTags = extraPiccRelatedTags;
        }

        public String getBrandName() {
            return brandName;
        }

        public String[] getExtraIccRelatedTags() {
            return extraIccRelatedTags;
        }

        public String[] getExtraPiccRelatedTags() {
            return extraPiccRelatedTags;
        }
    }

    private final PaymentApi paymentApi;
    private BrandData currentBrandData;

    public SelveTixWrapper(PaymentApi paymentApi) {
        this.paymentApi = paymentApi;
    }

    public PaymentApi getPaymentApi() {
        return paymentApi;
    }

    /** Null until the application selection has chosen a brand. */
    public BrandData getCurrentBrandData() {
        return currentBrandData;
    }

    /** The standard ICC tags. */
    public String[] requiredTags(CardInfo.CaptureModeEnum captureMode) {
        return EmvTags.INSTANCE.getSTANDARD_EMV_TAGS_BYTE_55();
    }

    /**
     * Returns the terminal's TLV text for the tags exactly as given: nothing is parsed, filtered
     * or re-encoded.
     */
    public String getTlvFromAllTags(String[] tags) {
        return paymentApi.getTLVByEmvTags(tags);
    }

    /** The TLVs of the given tags, leaving out those the filter picks. */
    public String getTlvFromTags(String[] tags, TLVDataList.TagFilter filter) {
        StringBuilder out = new StringBuilder();
        // Any trailing object whose value runs past the end of the text is dropped by fromBinary.
        for (TLVDataList.TLV tlv : TLVDataList.fromBinary(paymentApi.getTLVByEmvTags(tags)).getList()) {
            if (!filter.filter(tlv.getTag())) out.append(tlv.toHex());
        }
        return out.toString();
    }
}
