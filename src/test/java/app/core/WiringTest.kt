/*
 * Tests dependency wiring and coroutine helpers. ProviderFactory picks what to build from its last
 * argument, and for selector 0 from a ServiceLocator mode. The connect test follows a completion
 * source from registration to removal. The tracker test checks the order of states sent by
 * trackCoroutine and that tracking stops when collection ends. The last test checks that an
 * AbstractFlow collector cannot be used after collection.
 */
package app.core

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// Robolectric hosts these too: coroutines look for android.os.Build, which fails outside it.
@RunWith(RobolectricTestRunner::class)
class WiringTest {
    /**
     * One object serves as both Supplier and Factory, so either role returns the same value.
     */
    private class Both(val value: String) : Supplier, Factory {
        override fun get() = value
        override fun create() = value
    }

    @Test
    fun providerFactoryBuildsByItsSelectorAndMode() {
        val storage = object : AdStorage {}
        val loader = object : StorageLoader {}
        val set = object : SetSupplier { override fun get() = setOf("slot") }
        // Selector 1 builds an AdStorageImpl from the storage, set and loader providers, kept in
        // that order.
        val impl = ProviderFactory({ storage }, set, { loader }, 1).get() as AdStorageImpl
        assertEquals(listOf(storage, setOf("slot"), loader), listOf(impl.adStorage, impl.set, impl.loader))
        // With selector 0, the ServiceLocator mode decides: mode 1 takes the first provider and
        // mode 2 the second.
        fun byMode(mode: Int) = ProviderFactory(Both("first"), Both("second"), ServiceLocator(ServiceLocator.State(ServiceLocator.Settings(mode))), 0).get()
        assertEquals(listOf("first", "second"), listOf(byMode(1), byMode(2)))
        // Mode 0 matches neither provider and ends in a NullPointerException.
        assertTrue(runCatching { byMode(0) }.exceptionOrNull() is NullPointerException)
        val source = object : ConfigSource {}
        val executor = Executors.newSingleThreadScheduledExecutor()
        val config = ComponentHolder(ConfigComponent(ConfigProvider("config")))
        // Selector 2 builds a Scheduler from the source and executor, with ExecutorRegistry as its
        // holder.
        val scheduler = ProviderFactory(config, { source }, { executor }, 2).get() as Scheduler
        assertEquals(listOf(source, executor, ExecutorRegistry), listOf(scheduler.configSource, scheduler.executor, scheduler.holder))
        val noConfig = ComponentHolder(ConfigComponent(ConfigProvider(null)))
        // A config provider that returns null makes the build throw.
        assertTrue(runCatching { ProviderFactory(noConfig, { source }, { executor }, 2).get() }.exceptionOrNull() is NullPointerException)
        // Stops the executor thread so it does not outlive the test.
        executor.shutdown()
    }

    @Test
    fun connectRegistersTheSourceUntilItCompletesAndRunsTheCallback() {
        val connector = ServiceConnector()
        val connection = CompletionSource()
        val ran = CountDownLatch(1)
        val callback = object : QueuedTask(null) { override fun connect() = ran.countDown() }
        // run() registers the connection source as pending and invokes the callback's connect.
        ServiceConnectTask(connector, CompletionSource(), connection, callback).run()
        assertEquals(setOf(connection), connector.pendingSources)
        // connect may run on another thread, so the latch waits up to five seconds.
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        connection.setResult("connected")
        // Completing the source removes it from the pending set.
        assertTrue(connector.pendingSources.isEmpty())
        val failing = CompletionSource()
        object : QueuedTask(failing) { override fun connect() = throw IllegalStateException("down") }.run()
        // An exception thrown by connect becomes the error of the task's source.
        assertEquals("down", failing.task.error?.message)
    }

    private class Tracker : StateTracker<Any?>() {
        val calls = ArrayList<String>()
        override fun readState(): Any? = false
        override fun startTracking() { calls.add("start") }
        override fun stopTracking() { calls.add("stop") }
    }

    @Test
    fun trackCoroutineSendsCurrentStateThenChangesAndStopsWithLastCollector() = runBlocking {
        val tracker = Tracker()
        val controller = object : StateController<Any?>(tracker) {
            // The constraint holds only when the tracked value is true; its block reason is 7.
            override fun isConstrained(value: Any?) = value == true
            override fun blockReason() = 7
        }
        val states = callbackFlow<ConstraintState> { trackCoroutine(controller) }
            .onEach { if (it == ConstraintState.Met) tracker.listeners.toList().forEach { l -> l.onStateChanged(true) } }
            .take(2).toList()
        // trackCoroutine first sends the current state (false, so Met), then NotMet(7) after the
        // flip.
        assertEquals(listOf(ConstraintState.Met, ConstraintState.NotMet(7)), states)
        // take(2) ends collection, and that stops tracking.
        assertEquals(listOf("start", "stop"), tracker.calls)
    }

    private class BlockFlow(val body: suspend FlowCollector<Int>.() -> Unit) : AbstractFlow<Int>(), FlowFunction<Int> {
        override suspend fun block(collector: FlowCollector<Int>) = collector.body()
    }

    @Test
    fun abstractFlowCollectsItsBlockAndRefusesEmitAfterRelease() = runBlocking {
        var leaked: FlowCollector<Int>? = null
        assertEquals(listOf(1, 2), BlockFlow { emit(1); emit(2); leaked = this }.toList())
        // Emitting through a collector kept after collection throws IllegalStateException.
        assertTrue(runCatching { leaked!!.emit(3) }.exceptionOrNull() is IllegalStateException)
    }
}
