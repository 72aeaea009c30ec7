/*
 * Entry point for activating a stone code or updating one that is already active. Success comes
 * back as a Result, and failure as a Throwable.
 */
package br.com.calnolio.sdk.android.activation.domain.model.api

import br.com.calnolio.sdk.android.activation.di.ActivationComponent
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Result

/**
 * Activates a stone code on this terminal, or updates an activated one.
 */
interface ActivationApi {
    /**
     * Activation and update take the same input and callbacks, and differ only in the operation
     * they ask for.
     */
    fun activate(activation: Activation, onSuccess: (result: Result) -> Unit, onError: (cause: Throwable) -> Unit)
    fun update(activation: Activation, onSuccess: (result: Result) -> Unit, onError: (cause: Throwable) -> Unit)

    companion object {
        // Each call builds a new ActivationApiImpl, wired with the five repositories that
        // ActivationComponent exposes.
        fun get(): ActivationApi = with(ActivationComponent) {
            ActivationApiImpl(serverDateTimeRepository, activationRepository, confirmationRepository,
                merchantRepository, phcConfigurationRepository)
        }
    }
}
