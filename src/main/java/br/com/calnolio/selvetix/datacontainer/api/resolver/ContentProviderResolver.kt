/*
 * Runs query, insert, update and delete calls against a content provider whose URI comes from
 * UriFactory. Each call acquires an unstable provider client, wraps it in
 * ContentProviderClientAdapter inside use so it is closed when the block ends, and maps result
 * cursors row by row through a caller-supplied function. Filter-based queries put limit and offset
 * into the sort-order string and trim the projection by the data container version read from
 * PackageManager, while update drops one column for 1.x containers. When no client can be
 * acquired, every method but queryOrNull throws IllegalStateException.
 */
package br.com.calnolio.selvetix.datacontainer.api.resolver

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.os.RemoteException
import br.com.calnolio.selvetix.datacontainer.api.filter.Filter

class ContentProviderResolver(
    applicationId: String,
    private val packageManager: PackageManager,
    private val contentResolver: ContentResolver
) {

    companion object {
        /**
         * Major version from which the data container accepts the transaction_qualifier column;
         * removeQualifierIfNeeded compares the first version segment with it, so 3.x drops the
         * column and 4.x keeps it.
         */
        const val QUALIFIER_BREAKING_CHANGE_VERSION = 4
    }

    private val uriFactory = UriFactory(applicationId, packageManager)

    /**
     * Returns one mapped item per cursor row; a null or empty cursor gives an empty list, and a
     * missing provider client throws IllegalStateException.
     */
    fun <T> query(
        resourcePath: String,
        filter: Filter?,
        cursorMapper: (Cursor) -> T
    ): List<T> {
        val uri = uriFactory.parseUri(resourcePath)
        // Limit and offset travel inside the sort-order argument: with resultsLimit 10 and
        // resultsOffset 20 the string ends in " LIMIT 10 OFFSET 20", and a null value adds
        // nothing.
        val limit = filter?.resultsLimit?.let { " LIMIT $it" } ?: ""
        val offset = filter?.resultsOffset?.let { " OFFSET $it" } ?: ""
        val orderBy = filter?.resultsSorting.toString() + limit + offset
        val projection = removeQualifierIfNeeded(filter)

        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { ContentProviderClientAdapter(it) }?.use { cpc ->
            cpc.contentProviderClient.query(uri, projection, filter?.whereClause, filter?.whereArguments, orderBy)
                .use { cursor ->
                    val resultList = ArrayList<T>()
                    // moveToFirst is false on an empty cursor, so the loop is skipped;
                    // cursorMapper reads the current row and should leave the position alone,
                    // since the loop advances it after each call.
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            resultList.add(cursorMapper(cursor))
                            cursor.moveToNext()
                        }
                    }
                    return@use resultList
                }
        } ?: throw IllegalStateException("Error acquiring Content Provider")
    }

    /**
     * Same steps as query, but returns null instead of throwing when no client is acquired or the
     * provider returns a null cursor.
     */
    @Throws(RemoteException::class)
    fun <T> queryOrNull(
        resourcePath: String,
        filter: Filter?,
        cursorMapper: (Cursor) -> T
    ): List<T>? {
        val uri = uriFactory.parseUri(resourcePath)
        val limit = filter?.resultsLimit?.let { " LIMIT $it" } ?: ""
        val offset = filter?.resultsOffset?.let { " OFFSET $it" } ?: ""
        val orderBy = filter?.resultsSorting.toString() + limit + offset

        val client = contentResolver.acquireUnstableContentProviderClient(uri)
        val projection = removeQualifierIfNeeded(filter)

        return client?.let { ContentProviderClientAdapter(it) }?.use { cpc ->
            cpc.contentProviderClient.query(uri, projection, filter?.whereClause, filter?.whereArguments, orderBy)
                ?.use { cursor ->
                    val resultList = ArrayList<T>()
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            resultList.add(cursorMapper(cursor))
                            cursor.moveToNext()
                        }
                    }
                    return@use resultList
                }
        }
    }

    /**
     * Passes the caller's query string as the selection with no projection, arguments or sort
     * order, so the provider alone decides how to interpret it.
     */
    fun <T> complexQuery(
        resourcePath: String,
        query: String,
        cursorMapper: (Cursor) -> T
    ): List<T> {
        val uri = uriFactory.create(resourcePath)

        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { ContentProviderClientAdapter(it) }?.use { cpc ->
            cpc.contentProviderClient.query(uri, null, query, null, null)
                .use { cursor ->
                    val resultList = ArrayList<T>()
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            resultList.add(cursorMapper(cursor))
                            cursor.moveToNext()
                        }
                    }
                    return@use resultList
                }
        } ?: throw IllegalStateException("Error acquiring Content Provider")
    }

    /**
     * Inserts the mapped ContentValues and returns the new row id taken from the URI the provider
     * returns.
     */
    fun <T> insert(resourcePath: String, commandData: T, commandMapper: (T) -> ContentValues): Long {
        val uri = uriFactory.create(resourcePath)

        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { client ->
            val insertedUri = ContentProviderClientAdapter(client).use { cpc ->
                cpc.contentProviderClient.insert(uri, commandMapper(commandData))
            }

            // An inserted URI ending in /42 gives 42; a null URI or segment throws
            // IllegalStateException and a non-numeric segment throws NumberFormatException.
            insertedUri?.lastPathSegment?.toLong() ?: throw IllegalStateException("Cannot insert new content")
        } ?: throw IllegalStateException("Error acquiring Content Provider")
    }

    fun update(resourcePath: String, values: Map<String, Any?>, selection: String? = null,
        selectionArgs: Array<String>? = null): Int {

        var valuesToSend = values

        // 1.x data containers don't accept the card brand column
        if(getVersionName().startsWith("1.")) {
            // Version "1.4" matches and loses transaction_card_brand_name; "10.2" does not,
            // because the prefix test includes the dot.
            valuesToSend = values.filterNot {
                listOf(
                    "transaction_card_brand_name").contains(it.key)
            }
        }

        val uri = uriFactory.create(resourcePath)

        // The elvis branch fires only when no client is acquired, since update returns a non-null
        // count.
        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { ContentProviderClientAdapter(it) }?.use {
            it.contentProviderClient.update(uri, valuesToSend.toContentValues(), selection, selectionArgs)
        } ?: throw IllegalStateException("Cannot update the content")
    }

    @Throws(RemoteException::class)
    fun delete(resourcePath: String, filter: Filter): Int {
        val uri = uriFactory.create(resourcePath)

        // Deletes rows matching the filter's where clause and arguments and returns the provider's
        // count; the filter's projection, sorting and paging fields play no part.
        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { ContentProviderClientAdapter(it) }?.use {
            it.contentProviderClient.delete(uri, filter.whereClause, filter.whereArguments)
        } ?: throw IllegalStateException("Cannot delete the content")
    }

    // Data containers below QUALIFIER_BREAKING_CHANGE_VERSION don't know the qualifier column
    private fun removeQualifierIfNeeded(filter: Filter?): Array<String>? {
        // Only the first dot-separated segment is parsed, so "3.9.1" gives 3, which is below 4 and
        // strips the column; a segment that is not an integer makes toInt throw
        // NumberFormatException. A null filter or projection gives null on both branches.
        return if (getVersionName().split(".").first().toInt() < QUALIFIER_BREAKING_CHANGE_VERSION
        ) {
            filter?.columnsProjection?.filterNot { it == "transaction_qualifier" }
                ?.toTypedArray()
        } else {
            filter?.columnsProjection
        }
    }

    /**
     * Asks the package manager on every call instead of caching, so each query, update and
     * projection check reads the version afresh.
     */
    internal fun getVersionName(): String {
        return packageManager.getDataContainerVersion()
    }
}
