/*
 * Groups the string keys the authorization parser reads: slash-separated paths from the Document
 * root, bare tag names that are looked up directly, status codes compared against the response
 * element, and the funding-source marker. The nested interfaces act only as namespaces for their
 * companion constants.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization

internal interface ParserConstants {

    /**
     * Each path starts at Document, so it is resolved from the message root rather than by a bare
     * tag name.
     */
    interface TagsPaths {
        companion object {
            const val AMOUNT = "Document/AccptrAuthstnRspn/AuthstnRspn/Tx/TxDtls/TtlAmt"

            const val CARD_BRAND_NAME = "Document/AccptrAuthstnRspn/AuthstnRspn/Envt/Card/CardBrnd"

            const val ATK = "Document/AccptrAuthstnRspn/AuthstnRspn/Tx/RcptTxId"

            const val AUTHENTICATION_CODE = "Document/AccptrAuthstnRspn/AuthstnRspn/TxRspn/AuthstnRslt/AuthstnCd"

            const val ICC_RELATED_DATA = "Document/AccptrAuthstnRspn/AuthstnRspn/Tx/TxDtls/ICCRltdData"

            const val DELAYED_CAPTURE = "Document/AccptrAuthstnRspn/AuthstnRspn/TxRspn/AuthstnRslt/CmpltnReqrd"

            const val TRANSCATION_DATE_TIME = "Document/AccptrAuthstnRspn/AuthstnRspn/Tx/TxId/TxDtTm"

            const val TRANSCATION_REF = "Document/AccptrAuthstnRspn/AuthstnRspn/Tx/TxId/TxRef"

            const val AUTH_TRANSACTION_STATUS = "Document/AccptrAuthstnRspn/AuthstnRspn/TxRspn/AuthstnRslt/RspnToAuthstn/Rspn"

            const val MESSAGE_CONTENT = "Document/AccptrAuthstnRspn/AuthstnRspn/TxRspn/Actn/MsgToPres/MsgCntt"

            const val RESPONSE_REASON = "Document/AccptrAuthstnRspn/AuthstnRspn/TxRspn/AuthstnRslt/RspnToAuthstn/RspnRsn"

            const val ACCOUNT_FUNDING_SOURCE = "Document/AccptrAuthstnRspn/AuthstnRspn/Tx/TxDtls/AcctFndSrc"
        }
    }

    /**
     * These names are looked up through the direct getters and hasTag, without the root path that
     * TagsPaths carries.
     */
    interface DirectTags {
        companion object {
            const val REJECTION_TAG = "AccptrRjctn"

            const val REJECTION_ADDITIONAL_INFO = "AddtlInf"

            const val REJECTION_REASON = "RjctRsn"

            const val BALANCE_AMOUNT_TAG = "Bal/Amt"
        }
    }

    interface AuthStatusTypes {
        companion object {
            const val APPROVED = "APPR"

            const val DECLINED = "DECL"

            const val TECHNICAL_ERROR = "TECH"

            /**
             * This is empty rather than a code, so DataExtractor maps an empty status string to
             * the no-response-tag state.
             */
            const val EMPTY_RSPN_TAG = ""
        }
    }

    interface AuthAccountFundingSourceValues {
        companion object {
            /**
             * DataExtractor tests this as a case-insensitive substring, not for equality.
             */
            const val PRE_PAID_VALUE = "Prepaid"
        }
    }

    companion object {
        /**
         * An authorization code equal to this text is stored as null.
         */
        const val NO_ANY = "N/A"
    }
}
