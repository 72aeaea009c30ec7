package br.com.calnolio.sdk.android.infrastructure.util

/**
 * getMethod finds public methods only; a missing one throws NoSuchMethodException.
 */
object ReflectionUtils {
    /**
     * Calls the named method on target, looked up through its class hierarchy.
     */
    fun invokeMethod(target: Any, method: String, parameterTypes: Array<Class<*>>, vararg args: Any?): Any? =
        target.javaClass.getMethod(method, *parameterTypes).invoke(target, *args)
}
