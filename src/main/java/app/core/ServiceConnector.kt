package app.core

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Logger

/** A unit of the connector's work; a failure of [connect] fails its source. */
abstract class QueuedTask(@JvmField val source: CompletionSource?) : Runnable {
    abstract fun connect()

    override fun run() {
        try {
            connect()
        } catch (e: Exception) {
            source?.setException(e)
        }
    }
}

class ServiceConnector {
    @JvmField
    val lock = Any()

    @JvmField
    val pendingSources: MutableSet<CompletionSource> = HashSet()

    @JvmField
    val connectionCount = AtomicInteger()

    @JvmField
    val logger: Logger = Logger.getLogger("ServiceConnector")

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "service-connector").apply { isDaemon = true } }

    companion object {
        /** Runs [task] on [owner]'s own background thread. */
        @JvmStatic
        fun execute(owner: ServiceConnector, task: Runnable) = owner.executor.execute(task)
    }
}

/** Completes its [task] once, with a result or an error. */
class CompletionSource {
    @JvmField
    val task = Task()

    fun setResult(result: Any?) = task.complete(result, null)

    fun setException(error: Throwable) = task.complete(null, error)

    class Task {
        private val listeners = ArrayList<CompletionCallback>()
        private var done = false
        var result: Any? = null
            private set
        var error: Throwable? = null
            private set

        fun addListener(listener: CompletionCallback) {
            synchronized(this) {
                if (!done) {
                    listeners.add(listener)
                    return
                }
            }
            notify(listener)
        }

        internal fun complete(result: Any?, error: Throwable?): Boolean {
            synchronized(this) {
                if (done) return false
                done = true
                this.result = result
                this.error = error
            }
            listeners.forEach(::notify)
            return true
        }

        private fun notify(listener: CompletionCallback) =
            if (error != null) listener.onFailure(error) else listener.onSuccess(result)
    }
}

/** Drops [source] from the connector's pending sources once it completes. */
class ConnectorCallback(
    @JvmField val connector: ServiceConnector,
    @JvmField val source: CompletionSource,
    @JvmField val code: Int,
    @JvmField val flag: Boolean,
) : CompletionCallback {
    override fun onSuccess(result: Any?) = drop()

    override fun onFailure(error: Throwable?) = drop()

    private fun drop() {
        synchronized(connector.lock) { connector.pendingSources.remove(source) }
    }
}
