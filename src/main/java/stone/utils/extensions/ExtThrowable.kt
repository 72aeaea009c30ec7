package stone.utils.extensions

import java.net.SocketTimeoutException

/** The other end of a connection was closed while writing to it. */
fun Throwable.isBrokenPipe(): Boolean = message?.contains("Broken pipe", ignoreCase = true) == true

/** A read or connection did not answer in time. */
fun Throwable.isTimeout(): Boolean = this is SocketTimeoutException || message?.contains("timeout", ignoreCase = true) == true
