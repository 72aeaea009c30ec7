/*
 * Stores a Cancellation by mapping it to ContentValues and inserting them at cancellation/ through
 * the shared resolver, returning that insert's Long result.
 */
package br.com.calnolio.selvetix.datacontainer.api.cancellation.resolver

import android.content.ContentValues
import br.com.calnolio.selvetix.datacontainer.api.cancellation.Cancellation
import br.com.calnolio.selvetix.datacontainer.api.cancellation.CancellationApi
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format

class CancellationDataResolver(private val contentProviderResolver: ContentProviderResolver) : CancellationApi {
    override fun saveCancel(cancellation: Cancellation) =
        contentProviderResolver.insert("cancellation/", cancellation) {
            ContentValues().apply {
                // The row names its transaction only through the acquirer key, which may be null;
                // there is no transaction id column.
                put("cancellation_atk", it.acquirerTransactionKey)
                put("cancellation_amount", it.amount)
                put("cancellation_date_time", it.date.format())
            }
        }
}
