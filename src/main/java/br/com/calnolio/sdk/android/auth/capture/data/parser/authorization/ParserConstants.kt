/*
 * Holds the string constants for capture responses: slash-separated paths from Document down to
 * the transaction's Rspn, TxDtTm and TxRef elements, bare names of the rejection elements, and the
 * status codes a Rspn value can be matched against.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization

internal interface ParserConstants {
    interface TagsPaths {
        companion object {
            /**
             * Each path starts at the root Document and passes through
             * AccptrCmpltnAdvcRspn/CmpltnAdvcRspn/Tx.
             */
            const val CAPTURE_TRANSACTION_STATUS = "Document/AccptrCmpltnAdvcRspn/CmpltnAdvcRspn/Tx/Rspn"
            const val TRANSACTION_DATE_TIME = "Document/AccptrCmpltnAdvcRspn/CmpltnAdvcRspn/Tx/TxId/TxDtTm"
            const val TRANSACTION_REF = "Document/AccptrCmpltnAdvcRspn/CmpltnAdvcRspn/Tx/TxId/TxRef"
        }
    }

    interface DirectTags {
        companion object {
            /**
             * These are bare element names without a path from Document.
             */
            const val REJECTION_TAG = "AccptrRjctn"
            const val REJECTION_REASON = "RjctRsn"
            const val REJECTION_ADDITIONAL_INFO = "AddtlInf"
        }
    }

    interface CaptureStatusTypes {
        companion object {
            const val APPROVED = "APPR"
            const val DECLINED = "DECL"
            const val TECHNICAL_ERROR = "TECH"
            const val EMPTY_RSPN_TAG = ""
        }
    }
}
