/*
 * Turns a loaded authorization response into a Result: a rejection element yields Result.Error,
 * and any other message is read field by field from the XmlLoader through a PaymentData.Builder
 * chain into Result.Success. Tag paths, tag names and status codes all come from ParserConstants.
 * PaymentParser.unmarshal calls extract after it wraps the raw message in an XmlLoader. The date
 * formatter is a single instance held by the object and shared by every call.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.AuthAccountFundingSourceValues
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.AuthStatusTypes.Companion.APPROVED
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.AuthStatusTypes.Companion.DECLINED
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.AuthStatusTypes.Companion.EMPTY_RSPN_TAG
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.AuthStatusTypes.Companion.TECHNICAL_ERROR
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.Companion.NO_ANY
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.DirectTags
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.DirectTags.Companion.BALANCE_AMOUNT_TAG
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.ParserConstants.TagsPaths
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.AuthTransactionStatus
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.PaymentData
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader
import java.text.SimpleDateFormat

internal object DataExtractor {

    /**
     * The pattern has no zone or fractional-second part, so the text is read in the device's
     * default time zone.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    fun extract(xmlLoader: XmlLoader): Result {
        // Rejection is checked first, so a rejected message never reaches the builder and its
        // other fields are ignored.
        return if (xmlLoader.hasTag(DirectTags.REJECTION_TAG)) {
            Result.Error(
                xmlLoader.getDirectStringOrEmpty(DirectTags.REJECTION_REASON),
                xmlLoader.getDirectStringOrEmpty(DirectTags.REJECTION_ADDITIONAL_INFO)
            )
        } else {
            val builder = PaymentData.Builder()
                .setAmount(xmlLoader.getStringOrEmpty(TagsPaths.AMOUNT))
                .setCardBrandName(xmlLoader.getStringOrEmpty(TagsPaths.CARD_BRAND_NAME))
                .setAcquirerTransactionKey(xmlLoader.getStringOrEmpty(TagsPaths.ATK))
                .run {
                    val string = xmlLoader.getStringOrEmpty(TagsPaths.AUTHENTICATION_CODE)
                    // The literal N/A marks an absent code and is stored as null rather than as
                    // text; run returns the setter's result so the chain continues.
                    val value = if (string == NO_ANY) null  else string
                    setAuthorizationCode(value)
                }
                .setIccRelatedData(xmlLoader.getString(TagsPaths.ICC_RELATED_DATA))
                .setDelayedCapture(xmlLoader.getBooleanOrFalse(TagsPaths.DELAYED_CAPTURE))
                .run {
                    // A missing date value leaves the date unset, while text that does not match
                    // the pattern makes parse throw ParseException out of extract.
                    xmlLoader.getString(TagsPaths.TRANSCATION_DATE_TIME)?.let {
                        setTransactionDateTime(simpleDateFormat.parse(it))
                    }
                    // run returns its last expression, so the builder is returned explicitly;
                    // otherwise the block would yield the let result and the chain would not get
                    // the builder.
                    this
                }
                .setTransactionReference(xmlLoader.getString(TagsPaths.TRANSCATION_REF))
                .setAuthTransactionStatus(
                    when (xmlLoader.getStringOrEmpty(TagsPaths.AUTH_TRANSACTION_STATUS)) {
                        // An empty status string matches EMPTY_RSPN_TAG, and any unlisted code,
                        // such as PART, falls into else and is treated like TECH.
                        EMPTY_RSPN_TAG -> AuthTransactionStatus.NO_RSPN_TAG
                        APPROVED -> AuthTransactionStatus.APPROVED
                        DECLINED -> AuthTransactionStatus.DECLINED
                        TECHNICAL_ERROR -> AuthTransactionStatus.TECHNICAL_ERROR
                        else -> AuthTransactionStatus.TECHNICAL_ERROR
                    }
                )
                .setMessage(xmlLoader.getStringFromList(TagsPaths.MESSAGE_CONTENT))
                .setReason(xmlLoader.getStringOrEmpty(TagsPaths.RESPONSE_REASON))
                .setAccountBalance(xmlLoader.getDirectStringOrEmpty(BALANCE_AMOUNT_TAG))
                .run {
                    // The qualifier is only set for prepaid funding sources
                    val msAccountFundingSource = xmlLoader.getDirectStringOrEmpty(TagsPaths.ACCOUNT_FUNDING_SOURCE)
                    // The match is a case-insensitive substring test, so PREPAID or Prepaid Card
                    // keep the full original text, while Debit yields null.
                    val value = msAccountFundingSource.takeIf { it.contains(AuthAccountFundingSourceValues.PRE_PAID_VALUE, ignoreCase = true) }
                    setQualifier(value)
                }
            val paymentData = builder.build()
            Result.Success(paymentData)
        }
    }
}
