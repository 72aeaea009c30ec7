/*
 * Translates between transaction models and the data container's columns. The command mappers
 * build ContentValues for writes, and transactionCommandMapper folds in cardCommandMapper so that
 * one piece of code writes the card identity columns. The cursor mappers read the row the cursor
 * currently points at; the detailed, instant payment and QR code mappers build on the base
 * mappers. TransactionContract lists the columns a query should request so that the reads find
 * them.
 */
package br.com.calnolio.selvetix.datacontainer.api.transaction.resolver

import android.content.ContentValues
import android.database.Cursor
import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import br.com.calnolio.selvetix.datacontainer.api.resolver.toDate
import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import br.com.calnolio.selvetix.datacontainer.api.transaction.CardCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.CardHolder
import br.com.calnolio.selvetix.datacontainer.api.transaction.DetailedTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstalmentType
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstantPaymentTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.PaymentBusinessModel
import br.com.calnolio.selvetix.datacontainer.api.transaction.QrCodeTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType
import br.com.calnolio.selvetix.datacontainer.api.transaction.VoucherType

/**
 * These projections are handed to queries, and their names must match the ones the mappers read.
 */
object TransactionContract {
    object Transaction {
        /**
         * Each column transactionQueryMapper reads is listed here; a column left out would make a
         * required read throw or an optional one fall back to its default.
         */
        val columnsProjection = arrayOf(
            "transaction_id", "transaction_amount", "transaction_itk", "transaction_email_sent",
            "transaction_is_captured", "transaction_pinpad_used", "transaction_instalment_count",
            "transaction_instalment_type", "transaction_arqc", "transaction_date_time", "transaction_reference",
            "transaction_payment_business_model", "transaction_qr_code", "transaction_status",
            "transaction_stone_code", "transaction_sub_merchant_registered_identifier", "transaction_qualifier",
            "transaction_card_pan", "transaction_card_aid", "transaction_card_app_label",
            "transaction_card_account_balance", "transaction_card_cvm", "transaction_cardholder_name_extended",
            "transaction_cardholder_email", "transaction_cardholder_name", "transaction_card_transaction_type",
            "transaction_card_voucher_type", "transaction_card_entry_mode", "transaction_card_service_code",
            "transaction_card_brand_name", "transaction_card_brand"
        )
    }

    object DetailedTransaction {
        /**
         * Appends the two authorization columns to the 31 base names, giving 33 in total.
         */
        val columnsProjection = Transaction.columnsProjection + arrayOf("authorization_atk", "authorization_code")
    }

    object Generic {
        /**
         * Count queries must alias their result column with this name, because countRowsMapper
         * reads it by name.
         */
        const val COUNTER = "counter"
    }
}

/**
 * Returns null when the column is missing from the cursor, since getColumnIndex then gives -1;
 * otherwise it returns whatever getString gives for the value.
 */
private fun Cursor.string(column: String): String? = getColumnIndex(column).takeIf { it >= 0 }?.let { getString(it) }

/**
 * Unlike string, a missing column throws IllegalArgumentException here, so this is used only for
 * required numeric columns.
 */
private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

/**
 * Writes only the five card fields known once the card is read; the entry mode goes in as its enum
 * name.
 */
internal val cardCommandMapper: (CardCommand) -> ContentValues = { card ->
    ContentValues().apply {
        put("transaction_card_pan", card.pan)
        put("transaction_cardholder_name", card.cardholderName)
        put("transaction_card_entry_mode", card.entryMode.name)
        put("transaction_card_brand", card.cardBrandId)
        put("transaction_card_brand_name", card.cardBrandName)
    }
}

/**
 * Writes all 30 projection columns except transaction_id.
 */
internal val transactionCommandMapper: (TransactionCommand) -> ContentValues = { t ->
    ContentValues().apply {
        put("transaction_amount", t.amount)
        put("transaction_itk", t.itk)
        put("transaction_email_sent", t.emailSent)
        // Put as a Boolean; the reader treats any stored value above zero as true.
        put("transaction_is_captured", t.isCapture)
        put("transaction_pinpad_used", t.pinpadUsed)
        put("transaction_instalment_count", t.instalmentCount)
        put("transaction_instalment_type", t.instalmentType.name)
        put("transaction_arqc", t.arqc)
        // Written in the yyyy-MM-dd HH:mm:ss.SSS text form, which toDate parses back on read.
        put("transaction_date_time", t.date.format())
        put("transaction_reference", t.transactionReference)
        put("transaction_payment_business_model", t.paymentBusinessModel.name)
        put("transaction_qr_code", t.qrCode)
        put("transaction_status", t.transactionStatus.name)
        put("transaction_stone_code", t.stoneCode)
        put("transaction_sub_merchant_registered_identifier", t.subMerchantRegisteredIdentifier)
        put("transaction_qualifier", t.listOfQualifiers)
        put("transaction_card_aid", t.card.aid)
        put("transaction_card_app_label", t.card.appName)
        put("transaction_card_account_balance", t.card.balance)
        put("transaction_card_cvm", t.card.cvm)
        put("transaction_cardholder_name_extended", t.card.cne)
        put("transaction_cardholder_email", t.card.cardHolder.email)
        put("transaction_card_transaction_type", t.card.type.name)
        put("transaction_card_voucher_type", t.card.voucherType.name)
        put("transaction_card_service_code", t.card.serviceCode)
        // The card identity columns come from cardCommandMapper, so a full write and a card-only
        // write set those five columns the same way.
        putAll(cardCommandMapper(CardCommand(t.card.pan, t.card.cardholderName, t.card.entryMode, t.card.cardBrandId, t.card.cardBrandName)))
    }
}

/**
 * Reads the row the cursor is on, and the caller moves the cursor. Text columns that are missing
 * or null fall back to empty strings, except itk, which stays nullable. The enum and date columns
 * use !!, so a missing value throws NullPointerException, and valueOf throws
 * IllegalArgumentException on an unknown name.
 */
internal val transactionQueryMapper: (Cursor) -> TransactionQuery = { c ->
    TransactionQuery(
        c.long("transaction_id"),
        TransactionCommand(
            amount = c.string("transaction_amount") ?: "",
            itk = c.string("transaction_itk"),
            emailSent = c.string("transaction_email_sent") ?: "",
            isCapture = c.long("transaction_is_captured") > 0,
            pinpadUsed = c.string("transaction_pinpad_used") ?: "",
            instalmentCount = c.long("transaction_instalment_count").toInt(),
            instalmentType = InstalmentType.valueOf(c.string("transaction_instalment_type")!!),
            arqc = c.string("transaction_arqc") ?: "",
            date = c.string("transaction_date_time")!!.toDate(),
            transactionReference = c.string("transaction_reference") ?: "",
            paymentBusinessModel = PaymentBusinessModel.valueOf(c.string("transaction_payment_business_model")!!),
            qrCode = c.string("transaction_qr_code") ?: "",
            card = Card(
                pan = c.string("transaction_card_pan") ?: "",
                aid = c.string("transaction_card_aid") ?: "",
                appName = c.string("transaction_card_app_label") ?: "",
                balance = c.string("transaction_card_account_balance") ?: "",
                cvm = c.string("transaction_card_cvm") ?: "",
                cne = c.string("transaction_cardholder_name_extended") ?: "",
                cardHolder = CardHolder(c.string("transaction_cardholder_email") ?: ""),
                cardholderName = c.string("transaction_cardholder_name") ?: "",
                type = TransactionType.valueOf(c.string("transaction_card_transaction_type")!!),
                voucherType = VoucherType.valueOf(c.string("transaction_card_voucher_type")!!),
                entryMode = Card.EntryMode.valueOf(c.string("transaction_card_entry_mode")!!),
                serviceCode = c.string("transaction_card_service_code") ?: "",
                cardBrandName = c.string("transaction_card_brand_name") ?: "",
                cardBrandId = c.long("transaction_card_brand").toInt()
            ),
            transactionStatus = Status.valueOf(c.string("transaction_status")!!),
            stoneCode = c.string("transaction_stone_code") ?: "",
            subMerchantRegisteredIdentifier = c.string("transaction_sub_merchant_registered_identifier") ?: "",
            listOfQualifiers = c.string("transaction_qualifier") ?: ""
        )
    )
}

/**
 * Needs the detailed projection; with the base projection, both authorization fields come back
 * null because string tolerates missing columns.
 */
internal val detailedTransactionQueryMapper: (Cursor) -> DetailedTransactionQuery = { c ->
    DetailedTransactionQuery(transactionQueryMapper(c), c.string("authorization_atk"), c.string("authorization_code"))
}

/**
 * Reads invoice, customer and instant payment columns that are not in TransactionContract, so the
 * query feeding it must supply those columns itself. transaction_id and invoice_id are required
 * and throw if absent, while most other invoice and customer fields stay nullable.
 */
internal val instantPaymentTransactionQueryMapper: (Cursor) -> InstantPaymentTransactionQuery = { c ->
    InstantPaymentTransactionQuery(
        transactionId = c.long("transaction_id"),
        itk = c.string("transaction_itk"),
        orderId = c.string("transaction_order_id"),
        status = Status.valueOf(c.string("transaction_status")!!),
        dateTime = c.string("transaction_date_time")!!.toDate(),
        invoiceId = c.long("invoice_id"),
        paymentOrderId = c.string("invoice_payment_order_id") ?: "",
        paymentType = c.string("invoice_payment_type"),
        walletProviderId = c.string("invoice_wallet_provider_id"),
        walletProviderName = c.string("invoice_wallet_provider_name"),
        amount = c.string("invoice_amount"),
        createdAt = c.string("invoice_created_at"),
        customerWalletProviderId = c.string("customer_wallet_provider_id"),
        customerWalletProviderName = c.string("customer_wallet_provider_name"),
        accountholderNumber = c.string("customer_accountholder_number"),
        accountholderName = c.string("customer_accountholder_name"),
        approvedAt = c.string("instant_payment_approved_at"),
        refusedAt = c.string("instant_payment_refused_at")
    )
}

/**
 * Runs the instant payment mapper on the same row and adds the card transaction type as raw text,
 * without converting it to TransactionType.
 */
internal val qrCodeTransactionQueryMapper: (Cursor) -> QrCodeTransactionQuery = { c ->
    QrCodeTransactionQuery(c.string("transaction_card_transaction_type") ?: "", instantPaymentTransactionQueryMapper(c))
}

/**
 * Expects the count column to be aliased COUNTER, and the caller must already have positioned the
 * cursor on the result row.
 */
internal val countRowsMapper: (Cursor) -> Long = { c -> c.long(TransactionContract.Generic.COUNTER) }
