/*
 * Suspends until the platform health service answers an aggregation query, turning the query's
 * time range, data origins and metrics into a platform request.
 */
package app.core

import android.health.connect.AggregateRecordsRequest
import android.health.connect.AggregateRecordsResponse
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun PlatformHealthClient.aggregateCoroutine(request: AggregationQuery): AggregateRecordsResponse<Any> = suspendCancellableCoroutine<AggregateRecordsResponse<Any>> { continuation ->
  val builder = AggregateRecordsRequest.Builder<Any>(PlatformConverters.toTimeRangeFilter(request.timeRange))
  for (origin in request.dataOrigins) {
    builder.addDataOriginsFilter(OriginConverters.toPlatformOrigin(origin))
  }
  // Only metrics the platform supports are requested
  val supportedMetrics = request.metrics.filter { MetricSupport.isSupported(it) }
  for (metric in supportedMetrics) {
    builder.addAggregationType(PlatformConverters.toAggregationType(metric))
  }
  val platformRequest = builder.build()
  // The ContinuationReceiver wrapping the continuation resumes this call when the service replies
  // on the given executor.
  healthConnectManager.aggregate(platformRequest, executor, ContinuationReceiver(continuation))
}
