package stone.utils

/** Measures how long a request takes, in milliseconds. */
class StopWatch {
    private var start = 0L

    fun startCount() {
        start = System.currentTimeMillis()
    }

    /**
     * Without startCount, start is 0 and this gives the epoch time in milliseconds.
     */
    fun stopCountAndGetTime(): String = (System.currentTimeMillis() - start).toString()
}
