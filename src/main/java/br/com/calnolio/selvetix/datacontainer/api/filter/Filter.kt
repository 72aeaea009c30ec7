package br.com.calnolio.selvetix.datacontainer.api.filter

/**
 * Which columns and rows a query reads, in which order and how many.
 */
class Filter(
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sorting: String? = null,
    limit: Int? = null,
    offset: Int? = null
) {
    /**
     * Every part defaults to null; Filter() with nothing set is what deleteMerchants uses to
     * remove every row.
     */
    val columnsProjection = projection
    val whereClause = selection
    val whereArguments = selectionArgs
    val resultsSorting = sorting
    val resultsLimit = limit
    val resultsOffset = offset
}
