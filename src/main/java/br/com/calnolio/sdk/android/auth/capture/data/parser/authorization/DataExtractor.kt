/*
 * Turns a parsed completion advice response into a Result. A rejection tag gives Error with its
 * reason and additional info, and otherwise the status, date and reference fill a CaptureData
 * through its Builder.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.ParserConstants.CaptureStatusTypes
import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.ParserConstants.DirectTags
import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.ParserConstants.TagsPaths
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.CaptureData
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.CaptureTransactionStatus
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader
import java.text.SimpleDateFormat

/**
 * Turns a completion advice response into the rejection or the capture's status.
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
            // The Builder's properties are set inside apply before build runs, and any field not
            // assigned here keeps the Builder's default.
            Result.Success(CaptureData.Builder().apply {
                // Any status text that matches none of the three constants becomes
                // TECHNICAL_ERROR.
                captureTransactionStatus = when (xmlLoader.getStringOrEmpty(TagsPaths.CAPTURE_TRANSACTION_STATUS)) {
                    CaptureStatusTypes.EMPTY_RSPN_TAG -> CaptureTransactionStatus.NO_RSPN_TAG
                    CaptureStatusTypes.APPROVED -> CaptureTransactionStatus.APPROVED
                    CaptureStatusTypes.DECLINED -> CaptureTransactionStatus.DECLINED
                    else -> CaptureTransactionStatus.TECHNICAL_ERROR
                }
                // The date is null when the tag is missing. Text that does not fit the pattern
                // makes parse throw ParseException out of extract.
                transactionDateTime = xmlLoader.getString(TagsPaths.TRANSACTION_DATE_TIME)?.let { simpleDateFormat.parse(it) }
                // The reference is null when the tag is missing.
                transactionReference = xmlLoader.getString(TagsPaths.TRANSACTION_REF)
            }.build())
        }
}
