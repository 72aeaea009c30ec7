/*
 * Pulls the nested ICC related data from a nullable response, giving an empty string when any
 * level is null.
 */
package stone.utils.extensions

import stone.application.xml.classes.AcceptorAuthorisationResponse

fun AcceptorAuthorisationResponse?.iccRelatedDataOrEmpty(): String {
    return this?.data?.authorisationResponse?.transaction?.transactionDetails?.iccRelatedData ?: ""
}
