package br.com.calnolio.sdk.android.auth.revert.domain.model.request

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation

/**
 * A reversal is sent as a cancellation carrying its own reason.
 */
interface ApiReversionRequest : InternalCancellation
