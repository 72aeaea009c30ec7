package stone.application.interfaces

/** Tells a provider's caller how its request ended. */
interface StoneCallbackInterface {
    /**
     * Neither call carries a result or an error detail. The caller learns only whether the request
     * succeeded.
     */
    fun onSuccess()
    fun onError()
}
