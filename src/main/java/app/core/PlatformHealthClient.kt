package app.core

import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.TimeRangeFilter
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord
import android.health.connect.datatypes.AggregationType
import android.health.connect.datatypes.DataOrigin
import android.health.connect.datatypes.DistanceRecord
import android.health.connect.datatypes.HeartRateRecord
import android.health.connect.datatypes.StepsRecord
import android.os.OutcomeReceiver
import java.time.Instant
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The platform's Health Connect service and the executor its answers arrive on. */
class PlatformHealthClient(val healthConnectManager: HealthConnectManager, val executor: Executor)

/** Metric names (see [MetricSupport]), a time range and the package names of the data origins. */
class AggregationQuery(val metrics: Set<String>, val timeRange: ClosedRange<Instant>, val dataOrigins: Set<String>)

object MetricSupport {
    internal val METRICS: Map<String, AggregationType<*>> = mapOf(
        "steps" to StepsRecord.STEPS_COUNT_TOTAL,
        "distance" to DistanceRecord.DISTANCE_TOTAL,
        "activeCalories" to ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL,
        "heartRateAvg" to HeartRateRecord.BPM_AVG,
        "heartRateMin" to HeartRateRecord.BPM_MIN,
        "heartRateMax" to HeartRateRecord.BPM_MAX,
    )

    fun isSupported(metric: String) = metric in METRICS
}

object PlatformConverters {
    fun toTimeRangeFilter(range: ClosedRange<Instant>): TimeRangeFilter =
        TimeInstantRangeFilter.Builder().setStartTime(range.start).setEndTime(range.endInclusive).build()

    @Suppress("UNCHECKED_CAST")
    fun toAggregationType(metric: String): AggregationType<Any> =
        MetricSupport.METRICS[metric] as AggregationType<Any>? ?: throw IllegalArgumentException("Unsupported metric $metric")
}

object OriginConverters {
    fun toPlatformOrigin(packageName: String): DataOrigin = DataOrigin.Builder().setPackageName(packageName).build()
}

/** Resumes [continuation] with the platform's result or its error. */
class ContinuationReceiver<T>(private val continuation: Continuation<T>) : OutcomeReceiver<T, HealthConnectException> {
    override fun onResult(result: T) = continuation.resume(result)

    override fun onError(error: HealthConnectException) = continuation.resumeWithException(error)
}
