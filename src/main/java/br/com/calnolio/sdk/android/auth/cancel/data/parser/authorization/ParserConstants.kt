/*
 * Groups the string constants used to read a cancellation reply: status codes, element paths
 * written with slashes from the Document root, and tag names that are used directly.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization

interface ParserConstants {

    interface CancelStatusTypes {

        companion object {
            const val APPROVED = "APPR"
            const val DECLINED = "DECL"
            const val TECHNICAL_ERROR = "TECH"
            const val EMPTY_RSPN_TAG = ""
        }
    }

    interface TagsPaths {
        companion object {
            /**
             * The reason path and the status path share the same prefix down to RspnToAuthstn.
             * They end in RspnRsn and Rspn.
             */
            const val RESPONSE_REASON =
                "Document/AccptrCxlRspn/CxlRspn/TxRspn/AuthstnRslt/RspnToAuthstn/RspnRsn"
            const val AUTH_TRANSACTION_STATUS =
                "Document/AccptrCxlRspn/CxlRspn/TxRspn/AuthstnRslt/RspnToAuthstn/Rspn"
            /**
             * The reference and the date-time are read from the Tx/TxId branch, which sits beside
             * TxRspn under CxlRspn.
             */
            const val TRANSACTION_REF = "Document/AccptrCxlRspn/CxlRspn/Tx/TxId/TxRef"
            const val TRANSACTION_DATE_TIME = "Document/AccptrCxlRspn/CxlRspn/Tx/TxId/TxDtTm"
        }
    }

    interface DirectTags {
        companion object {
            const val REJECTION_TAG = "AccptrRjctn"
            const val REJECTION_REASON = "RjctRsn"
            const val REJECTION_ADDITIONAL_INFO = "AddtlInf"
            /**
             * Unlike the other direct tags, this one is a relative path of two levels, Bal and
             * then Amt.
             */
            const val BALANCE_AMOUNT_TAG = "Bal/Amt"
        }
    }
}
