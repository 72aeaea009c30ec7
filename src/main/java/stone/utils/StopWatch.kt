package stone.utils

/** Times an exchange: started, then read as the elapsed milliseconds. */
class StopWatch {
    private var start = System.currentTimeMillis()

    fun startCount() {
        start = System.currentTimeMillis()
    }

    fun stopCountAndGetTime(): String = (System.currentTimeMillis() - start).toString()
}
