package stone.repository.transaction.util

import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import stone.utils.datacontainermapper.dateStringToDate
import stone.utils.datacontainermapper.toDataContainerStatus

const val transactionQueryString =
    "SELECT * FROM transactions t LEFT JOIN merchants m ON m.merchant_stone_code = t.transaction_stone_code LEFT JOIN subMerchants s ON s.sub_merchant_registered_identifier = t.transaction_sub_merchant_registered_identifier LEFT JOIN authorizations a ON a.authorization_transaction_id = t.transaction_id LEFT JOIN invoices i ON i.invoice_transaction_id = t.transaction_id LEFT JOIN cancellations c ON c.cancellation_atk = a.authorization_atk AND c.cancellation_id = (SELECT MAX(cancellation_id) FROM cancellations WHERE cancellation_atk = a.authorization_atk)"


/**
 * Constroi a clausula [where] de acordo com os filtros informados [fields]
 * */
internal fun buildSqlClauseWhere(fields: Map<String, String>): String {

    var isFirst = true

    if (fields.isEmpty()){
        return ""
    }


    var sb = ""
    // "date" e "time" juntos geram uma unica clausula, mas contam como dois campos
    var addedFields = 1

    //adicionando todas as subqueries (where clause)
    for ((key, rawValue) in fields) {
        // escapa aspas simples para nao quebrar o literal SQL
        val value = rawValue.replace("'", "''")

        sb += when (key) {
            "id" -> " t.transaction_id = '$value'"
            "amount" -> " t.transaction_amount = '$value'"
            "instalment_type" -> " t.transaction_instalment_type = '$value'"
            "number_of_instalment" -> " t.transaction_instalment_count = '$value'"
            "pinpad_used" -> " t.transaction_pinpad_used = '$value'"
            "date", "time" -> {
                // a clausula de data/hora e adicionada apenas uma vez
                if (!isFirst) continue
                isFirst = false

                when {
                    fields.containsKey("date") && fields.containsKey("time") -> {
                        addedFields++
                        var date = dateStringToDate(fields["date"].orEmpty(), fields["time"].orEmpty()).format()
                        " t.transaction_date_time = '$date'"
                    }
                    fields.containsKey("date") -> {
                        var date = fields["date"].orEmpty().replace("'", "''")
                        " t.transaction_date_time LIKE '$date%'"
                    }
                    else -> {
                        val date = fields["time"].orEmpty().replace("'", "''")
                        " t.transaction_date_time LIKE '%$date%'"
                    }
                }
            }
            "card_brand" -> " t.transaction_card_brand = '$value'"
            "atk" -> " a.authorization_atk = '$value'"
            "itk" -> " t.transaction_itk = '$value'"
            "capture" -> " t.transaction_is_captured = '$value'"
            "short_name" -> " m.merchant_short_name = '$value'"
            "status" -> " t.transaction_status = '${value.toDataContainerStatus().name}'"
            "email_client" -> " m.merchant_email = '$value'"
            "authorization_code" -> " a.authorization_code = '$value'"
            "cancellation_date" -> " c.cancellation_date_time = '$value'"
            "sub_merchant_category_code" -> " s.sub_merchant_mcc = '$value'"
            "sub_merchant_address" -> " s.sub_merchant_complement = '$value'"
            "holder_number" -> " t.transaction_card_pan = '$value'"
            "holder_name" -> " t.transaction_cardholder_name = '$value'"
            // uma chave desconhecida e ignorada; os demais filtros continuam valendo
            else -> continue
        }


        //Concatena AND caso tenha campos a serem adicionadas
        if (fields.size > addedFields) {

            sb += " AND"
            addedFields++

        }
    }


    //adiciona o WHERE a query de busca, sem o AND que uma chave ignorada deixa no fim
    return if (sb.isEmpty()) "" else " WHERE" + sb.removeSuffix(" AND")

}

/**
 * Adiciona as clausulas [where] que for informado
 * */
internal fun selectTransactionByWhere(vararg whereArgs: String): String {

    if (whereArgs.isEmpty()) {
        return ""
    }

    return transactionQueryString + whereArgs.joinToString(separator = " AND ", prefix = " WHERE ")

}
