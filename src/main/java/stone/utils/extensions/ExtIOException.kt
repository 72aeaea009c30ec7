package stone.utils.extensions

import java.io.IOException
import java.net.SocketTimeoutException

/** The other side closed the connection. */
fun IOException.isBrokenPipe(): Boolean = message?.contains("Broken pipe", ignoreCase = true) == true

/** Nothing came back in time. */
fun IOException.isTimeout(): Boolean = this is SocketTimeoutException || message?.contains("Timeout", ignoreCase = true) == true
