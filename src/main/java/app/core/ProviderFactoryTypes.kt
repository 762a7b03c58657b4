package app.core

import java.util.concurrent.ScheduledExecutorService

fun interface Supplier {
    fun get(): Any?
}

interface Provider : Supplier

fun interface Factory {
    fun create(): Any?
}

interface SetSupplier : Supplier {
    override fun get(): Set<*>
}

/** Hands out the app state whose settings choose the factory. */
class ServiceLocator(val state: State) : Supplier {
    override fun get() = state

    class State(@JvmField val settings: Settings)

    class Settings(@JvmField val mode: Int)
}

interface AdStorage

interface StorageLoader

interface ConfigSource

interface ExecutorHolder

object ExecutorRegistry : ExecutorHolder

class AdStorageImpl(val adStorage: AdStorage, val set: Set<*>, val loader: StorageLoader)

/** The component → provider → config chain. */
class ComponentHolder(@JvmField val component: Any?) : Supplier {
    override fun get() = component
}

class ConfigComponent(@JvmField val provider: Any?)

class ConfigProvider(@JvmField val config: Any?)

class Counter(@JvmField val count: Int)

class Scheduler(val configSource: ConfigSource, val executor: ScheduledExecutorService, val holder: ExecutorHolder)

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}
