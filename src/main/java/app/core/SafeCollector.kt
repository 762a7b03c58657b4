package app.core

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/** The block of an [AbstractFlow]. */
interface FlowFunction<T> {
    suspend fun block(collector: FlowCollector<T>)
}

/** Hands values on to [collector] until [releaseIntercepted] ends it. */
class SafeCollector<T>(private val collector: FlowCollector<T>, val context: CoroutineContext) : FlowCollector<T> {
    @Volatile
    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Flow collector was released: emit is not allowed after collect ended" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
