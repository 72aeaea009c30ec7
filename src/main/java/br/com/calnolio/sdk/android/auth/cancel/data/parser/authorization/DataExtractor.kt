/*
 * Turns a parsed cancellation response into a Result. A rejection tag gives Error with its reason
 * and additional info, and otherwise the response gives Success with a status, reason, date and
 * reference read by tag path.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization

import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.ParserConstants.CancelStatusTypes
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.ParserConstants.DirectTags
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.ParserConstants.TagsPaths
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.CancelData
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.CancelTransactionStatus
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader
import java.text.SimpleDateFormat

/**
 * Turns a cancellation response into the rejection or the cancellation's status.
 */
internal object DataExtractor {
    /**
     * The pattern has no zone field and no Locale is set, so the default time zone applies when
     * the date is read.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * The rejection check comes first, so a response that holds both a rejection and a status is
     * reported as Error.
     */
    fun extract(xmlLoader: XmlLoader): Result =
        if (xmlLoader.hasTag(DirectTags.REJECTION_TAG)) {
            // A missing reason or additional info becomes an empty string, never null.
            Result.Error(
                xmlLoader.getDirectStringOrEmpty(DirectTags.REJECTION_REASON),
                xmlLoader.getDirectStringOrEmpty(DirectTags.REJECTION_ADDITIONAL_INFO)
            )
        } else {
            // The date and reference stay null when their tags are missing. Date text that does
            // not fit the pattern makes parse throw ParseException, which leaves extract without a
            // result.
            Result.Success(
                CancelData(
                    when (xmlLoader.getStringOrEmpty(TagsPaths.AUTH_TRANSACTION_STATUS)) {
                        // Any status text that matches none of the three constants becomes
                        // TECHNICAL_ERROR.
                        CancelStatusTypes.EMPTY_RSPN_TAG -> CancelTransactionStatus.NO_RSPN_TAG
                        CancelStatusTypes.APPROVED -> CancelTransactionStatus.APPROVED
                        CancelStatusTypes.DECLINED -> CancelTransactionStatus.DECLINED
                        else -> CancelTransactionStatus.TECHNICAL_ERROR
                    },
                    xmlLoader.getStringOrEmpty(TagsPaths.RESPONSE_REASON),
                    xmlLoader.getString(TagsPaths.TRANSACTION_DATE_TIME)?.let { simpleDateFormat.parse(it) },
                    xmlLoader.getString(TagsPaths.TRANSACTION_REF)
                )
            )
        }
}
