/*
 * Writes the Tx element of an authorization request from an ApiRequest. It reads the transaction
 * and the sponsored merchant info once and hands each child only the piece it needs. The children
 * are called in the documented schema order, and that call order fixes the element order.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.txdtls.TxDtlsTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiSponsoredMerchantInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiTransaction
import org.xmlpull.v1.XmlSerializer

/**
 * AuthstnReq > Tx
 *
 * ```
 * <Tx>
 *     <TxCaptr>true | false</TxCaptr>
 *     <TxId>...</TxId>
 *     <MrchntCtgyCd>ExternalCategoryCode</MrchntCtgyCd>
 *     <InitrTxId>Max70Text</InitrTxId>
 *     <SaleRefId>Max65Text</SaleRefId>
 *     <TxDtls>...</TxDtls>
 * </Tx>
 * ```
 */
internal class TxTag(
    private val txCaptrTag: TxCaptrTag = TxCaptrTag(),
    private val txIdTag: TxIdTag = TxIdTag(),
    private val initrTxIdTag: InitrTxIdTag = InitrTxIdTag(),
    private val saleRefIdTag: SaleRefIdTag = SaleRefIdTag(),
    private val txDtlsTag: TxDtlsTag = TxDtlsTag(),
    private val mrchntCtgyCdTag: MrchntCtgyCdTag = MrchntCtgyCdTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        openAndCloseTag(xml, TAG) {
            val transaction: ApiTransaction? = data?.transaction
            val sponsoredMerchantInfo: ApiSponsoredMerchantInfo? = data?.sponsoredMerchantInfo

            // A null transaction or a null isToCapture makes TxCaptrTag write "true".
            txCaptrTag.serialize(xml, transaction?.isToCapture)

            // TxId takes no request data, because it generates its own timestamp and reference.
            txIdTag.serialize(xml)

            mrchntCtgyCdTag.serialize(xml, sponsoredMerchantInfo?.merchantCategoryCode)
            initrTxIdTag.serialize(xml, transaction?.initiatorId)

            // SaleRefId is left out entirely when orderId is null, empty or only whitespace, such
            // as "  ". The other optional fields are passed on as null instead.
            transaction?.orderId?.takeIf { it.isNotBlank() }?.let {
                saleRefIdTag.serialize(xml, it)
            }

            // TxDtls receives the whole request, not just the transaction.
            txDtlsTag.serialize(xml, data)
        }
    }

    companion object {

        private const val TAG = "Tx"
    }
}
