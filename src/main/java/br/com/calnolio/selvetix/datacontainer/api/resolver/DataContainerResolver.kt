/*
 * Implements DataContainer by passing query, complexQuery and update straight to a content
 * provider addressed through UriFactory, with no version-based column changes or filter handling.
 * Each method acquires an unstable provider client, wraps it in ContentProviderClientAdapter
 * inside use so it is closed afterwards, and throws IllegalStateException when no client is
 * available. Query results are turned into a list row by row by the caller's mapper.
 */
package br.com.calnolio.selvetix.datacontainer.api.resolver

import android.content.ContentResolver
import android.database.Cursor
import android.os.RemoteException

class DataContainerResolver(
    applicationId: String,
    packageManager: PackageManager,
    private val contentResolver: ContentResolver
) : DataContainer {

    private val uriFactory = UriFactory(applicationId, packageManager)

    /**
     * Forwards projection, selection, arguments and sort order unchanged; a null or empty cursor
     * gives an empty list.
     */
    @Throws(RemoteException::class)
    override fun <T> query(
        resourcePath: String,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        cursorMapper: (Cursor) -> T
    ): List<T> {
        val uri = uriFactory.parseUri(resourcePath)

        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { ContentProviderClientAdapter(it) }?.use { cpc ->
            cpc.contentProviderClient.query(uri, projection, selection, selectionArgs, sortOrder)
                .use { cursor ->
                    val resultList = ArrayList<T>()
                    // The mapper is called once per row at the current position; the loop advances
                    // the cursor and stops once it passes the last row.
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
     * The raw query string goes in as the selection with every other query argument null.
     */
    override fun <T> complexQuery(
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
     * Returns the provider's updated-row count; values are converted with toContentValues and sent
     * as given, with no column filtering by version.
     */
    @Throws(RemoteException::class)
    override fun update(
        resourcePath: String,
        values: Map<String, Any?>,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val uri = uriFactory.create(resourcePath)

        return contentResolver.acquireUnstableContentProviderClient(uri)?.let { ContentProviderClientAdapter(it) }?.use {
            it.contentProviderClient.update(uri, values.toContentValues(), selection, selectionArgs)
        } ?: throw IllegalStateException("Cannot update the content")
    }
}
