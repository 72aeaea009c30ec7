/*
 * Runs the activation flow. Every call first fetches the server date/time for the stone code, then
 * sends the activation with that timestamp through ActivationRepository, and errors from either
 * step go to the caller's onError. activate also applies the PHC configuration before starting. On
 * a successful result, activate sends a confirmation and stores the merchant before the caller's
 * onComplete runs. update skips both the PHC step and the confirmation and only saves the merchant
 * on success, while confirmation outcomes are only logged and never reach the caller.
 */
package br.com.calnolio.sdk.android.activation.domain.model.api

import br.com.calnolio.sdk.android.activation.data.repository.activation.ActivationRepository
import br.com.calnolio.sdk.android.activation.data.repository.confirmation.ConfirmationRepository
import br.com.calnolio.sdk.android.activation.data.repository.datetime.ServerDateTimeRepository
import br.com.calnolio.sdk.android.activation.data.repository.merchant.MerchantRepository
import br.com.calnolio.sdk.android.activation.data.repository.phc.PHCConfigurationRepository
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Result
import org.slf4j.LoggerFactory

internal class ActivationApiImpl(
    private val serverDateTimeRepository: ServerDateTimeRepository,
    private val activationRepository: ActivationRepository,
    private val confirmationRepository: ConfirmationRepository,
    private val merchantRepository: MerchantRepository,
    private val phcConfigurationRepository: PHCConfigurationRepository
) : ActivationApi {

    companion object {
        private val logger = LoggerFactory.getLogger("ActivationApiImpl")
    }

    override fun activate(
        activation: Activation,
        onComplete: (result: Result) -> Unit,
        onError: (cause: Throwable) -> Unit
    ) {
        logger.trace("activate(activation = {})", activation)
        // Runs before any network call, so the PHC setup for this activation is applied even if
        // the date/time request later fails.
        phcConfigurationRepository.configure(activation)
        doActivate(activation,
            handleActivateOnComplete(activation, onComplete),
            onError)
        logger.trace("activate")
    }

    override fun update(
        activation: Activation,
        onComplete: (result: Result) -> Unit,
        onError: (cause: Throwable) -> Unit
    ) {
        logger.trace("update = {}}", activation)
        doActivate(activation,
            handleUpdateOnComplete(onComplete),
            onError)
        logger.trace("update")
    }

    private fun doActivate(
        activation: Activation,
        onComplete: (result: Result) -> Unit,
        onError: (cause: Throwable) -> Unit
    ) {
        logger.trace("doActivate = {}}", activation)
        // The activation request is only issued once the server time is known; if this lookup
        // fails, onError is called and activationRepository is never reached.
        serverDateTimeRepository.getDateTime(activation.stoneCode, { serverDateTimeResponse ->
            activationRepository.activate(serverDateTimeResponse.data.dateTime, activation, onComplete, onError)
        }, onError)
        logger.trace("doActivate")
    }

    private fun handleActivateOnComplete(
        activation: Activation,
        onComplete: (result: Result) -> Unit
    ): (result: Result) -> Unit {
        // On success, the confirmation is started before the merchant is saved; failures and any
        // other Result type pass straight to onComplete unchanged.
        return { response: Result ->
            if (response is Result.Success) {
                sendConfirmation(activation, response.merchant.merchantId)
                merchantRepository.save(response.merchant)
            }

            onComplete(response)
        }
    }

    private fun handleUpdateOnComplete(
        onComplete: (result: Result) -> Unit
    ): (result: Result) -> Unit {
        // Unlike the activate handler, this sends no confirmation, so an update only refreshes the
        // stored merchant.
        return { response: Result ->
            if (response is Result.Success) {
                merchantRepository.save(response.merchant)
            }
            onComplete(response)
        }
    }

    private fun sendConfirmation(activation: Activation, merchantId: String) {
        logger.trace("sendConfirmation(activation = {})", activation)

        // Fetches a fresh server time instead of reusing the activation timestamp, so the
        // confirmation carries its own time.
        serverDateTimeRepository.getDateTime(activation.stoneCode, { serverDateTimeResponse ->
            confirmationRepository.confirm(
                serverDateTimeResponse.data.dateTime,
                merchantId,
                activation,
                { logger.debug("Confirmation Response: {}", it) },
                { logger.error("Confrmation error", it) }
            )

        }, { logger.error("Confirmation DateTime error", it) })

        logger.trace("sendConfirmation")
    }
}
