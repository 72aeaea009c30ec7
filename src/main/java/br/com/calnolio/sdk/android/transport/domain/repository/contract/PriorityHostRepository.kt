/*
 * Contract for a host source: the current priority host, a fallback host, and a hook that is told
 * what type of failure occurred.
 */
package br.com.calnolio.sdk.android.transport.domain.repository.contract

import br.com.calnolio.sdk.android.transport.domain.model.PriorityHost
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHostFailureTypeEnum

interface PriorityHostRepository {
    val priorityHost: PriorityHost
    fun fallbackHost(): PriorityHost
    fun onFailure(priorityHostFailureTypeEnum: PriorityHostFailureTypeEnum)
}
