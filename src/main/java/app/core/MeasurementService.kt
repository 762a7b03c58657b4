package app.core

fun interface MeasurementService {
    fun onActivityDestroyed(activity: WrappedObject<*>, timestamp: Long)
}

class WrappedObject<T>(@JvmField val value: T)
