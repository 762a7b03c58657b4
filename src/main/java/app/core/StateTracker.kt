package app.core

sealed class ConstraintState {
    object Met : ConstraintState()

    data class NotMet(val reason: Int) : ConstraintState()
}

fun interface StateListener<T> {
    fun onStateChanged(value: T)
}

/** Tracks one state for its listeners; the first listener starts the tracking, the last stops it. */
abstract class StateTracker<T> {
    @JvmField
    val lock = Any()

    @JvmField
    val listeners = LinkedHashSet<StateListener<T>>()

    @JvmField
    var currentState: T? = null

    abstract fun readState(): T

    abstract fun startTracking()

    abstract fun stopTracking()
}

abstract class StateController<T>(@JvmField val tracker: StateTracker<T>) {
    abstract fun isConstrained(value: T): Boolean

    abstract fun blockReason(): Int
}
