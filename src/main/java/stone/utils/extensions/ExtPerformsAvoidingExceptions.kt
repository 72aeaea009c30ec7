package stone.utils.extensions

import org.slf4j.Logger

/**
 * Runs the action; an Exception it throws goes to onExceptionAction instead of the caller.
 */
fun Logger.performsAvoidingExceptions(action: () -> Unit, onExceptionAction: (Throwable) -> Unit) {
    // Only Exception is caught. Errors such as OutOfMemoryError still reach the caller.
    try {
        action()
    } catch (e: Exception) {
        onExceptionAction(e)
    }
}
