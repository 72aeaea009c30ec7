package br.com.calnolio.sdk.android.commons.exceptions.http

import java.io.IOException

/** Failure to open a connection; the cause tells what went wrong. */
class ConnectException(cause: Throwable) : IOException(cause)

/** Failure while sending a request or reading its response. */
class ReadException(cause: Throwable) : IOException(cause)

/** No network interface is available. */
class NoNetworkException(message: String) : IOException(message)
