/*
 * Collection wraps the collector in a SafeCollector bound to the calling coroutine's context and
 * runs the block through it.
 */
package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

abstract class AbstractFlow<T> internal constructor() : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (this as FlowFunction<T>).block(safeCollector)
        } finally {
            // Released even when the block throws.
            safeCollector.releaseIntercepted()
        }
    }
}
