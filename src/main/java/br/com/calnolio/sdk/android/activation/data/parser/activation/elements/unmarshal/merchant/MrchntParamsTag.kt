/*
 * Builds a Merchant from a MrchntParams element. A fresh Merchant is created first, and each
 * recognised child tag writes one of its fields as that child is reached, so the order of children
 * in the XML does not matter. Unrecognised children are skipped. The tax identifier is classified
 * as CNPJ or CPF from its text alone, and the Merchant is returned even if no child set anything.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.address.AdrTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.contact.CntctTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Address
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Merchant
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.TaxIdentification
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.TaxIdentificationType
import org.xmlpull.v1.XmlPullParser

class MrchntParamsTag(
    private val sakTag: SakTag = SakTag(),
    private val adrTag: AdrTag = AdrTag(),
    private val cpnyNmTag: CpnyNmTag = CpnyNmTag(),
    private val idCdTag: IdCdTag = IdCdTag(),
    private val mccTag: MccTag = MccTag(),
    private val cntctTag: CntctTag = CntctTag(),
    private val akTag: AkTag = AkTag()
) : AbstractTag<Merchant>() {
    override val tag: String = "MrchntParams"

    override fun deserialize(xml: XmlPullParser): Merchant {
        // Fields not matched by any child keep whatever defaults Merchant() gives them.
        val merchant = Merchant()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    sakTag.tag -> {
                        // Here and below, ?.let leaves a field untouched when its child returns
                        // null, and a repeated child overwrites the earlier value.
                        sakTag.deserialize(xml)?.let { merchant.merchantId = it }
                    }
                    adrTag.tag -> {
                        adrTag.deserialize(xml)?.let { merchant.addressInfo = it }
                    }
                    cpnyNmTag.tag -> {
                        cpnyNmTag.deserialize(xml)?.let { merchant.name = it }
                    }
                    idCdTag.tag -> {
                        idCdTag.deserialize(xml)?.let { taxId ->
                            if (taxId.contains('/')) {
                                merchant.taxIdentification = TaxIdentification(
                                    TaxIdentificationType.CNPJ,
                                    taxId
                                )
                            } else {
                                merchant.taxIdentification = TaxIdentification(
                                    TaxIdentificationType.CPF,
                                    taxId
                                )
                            }
                        }
                    }
                    mccTag.tag -> {
                        mccTag.deserialize(xml)?.let { merchant.mcc = it }
                    }
                    cntctTag.tag -> {
                        // Unlike the other fields, this one has no null guard, so the CntctTag
                        // result replaces any earlier contact exactly as returned.
                        merchant.contact = cntctTag.deserialize(xml)
                    }
                    akTag.tag -> {
                        akTag.deserialize(xml)?.let { merchant.affiliationKey = it }
                    }
                    else -> {
                        SkippingTag(xml.name).deserialize(xml)
                    }
                }
            }
        }
        return merchant
    }
}
