package app.core

fun interface MeasurementService {
    fun onActivityDestroyed(activity: WrappedObject<*>, timestamp: Long)
}

class WrappedObject<T>(@JvmField val value: T)

object Guard {
    @JvmStatic
    fun <T> notNull(value: T?): T = Preconditions.checkNotNull(value)
}
