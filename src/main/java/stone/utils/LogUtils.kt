package stone.utils

import android.util.Log

/**
 * Logcat helpers; the Internal variants are for details meant for the SDK's own debugging.
 */
object LogUtils {
    @JvmStatic
    fun logd(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }

    @JvmStatic
    fun logdInternal(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message ?: "", throwable)
    }

    @JvmStatic
    fun logeInternal(tag: String, message: String?, throwable: Throwable?) {
        Log.e(tag, message ?: "", throwable)
    }
}
