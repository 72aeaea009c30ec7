/*
 * Stores an Authorization by mapping it to ContentValues and inserting them at authorization/
 * through the shared ContentProviderResolver, whose Long result is returned.
 */
package br.com.calnolio.selvetix.datacontainer.api.authorization.resolver

import android.content.ContentValues
import br.com.calnolio.selvetix.datacontainer.api.authorization.Authorization
import br.com.calnolio.selvetix.datacontainer.api.authorization.AuthorizationApi
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format

class AuthorizationDataResolver(private val contentProviderResolver: ContentProviderResolver) : AuthorizationApi {
    override fun saveAuthorization(authorization: Authorization) =
        contentProviderResolver.insert("authorization/", authorization) {
            ContentValues().apply {
                put("authorization_transaction_id", it.id)
                // The key and the amount may be null; when they are, they are stored as explicit
                // nulls.
                put("authorization_atk", it.acquirerTransactionKey)
                put("authorization_amount_authorized", it.amount)
                put("authorization_code", it.code)
                // The date is stored as the text that format() gives, the helper every resolver
                // here uses for dates.
                put("authorization_date_time", it.date.format())
            }
        }
}
