package app.core

interface CompletionCallback {
    fun onSuccess(result: Any?)
    fun onFailure(error: Throwable?)
}

object TimingLabels {
    @JvmStatic
    fun labelFor(code: Int): String = "timing_$code"
}

/** Keeps the timings recorded against it, in order. */
class TimingHost {
    @JvmField
    val timings = Timings()

    class Timings {
        val entries = ArrayList<Pair<Long, String>>()

        @Synchronized
        fun record(timestamp: Long, label: String) {
            entries.add(timestamp to label)
        }
    }
}
