package stone.providers.commands

/** Told when the pinpad says it waits for the card holder's password. */
interface PasswordListenerInterface {
    fun showProgress()
}
