/*
 * Exercises pieces that need Android classes, all under Robolectric. The tests cover
 * activity-destroy reporting, per-format signal generation, singleton objects and factories, and
 * Health Connect converters. They also check the receiver that resumes a coroutine continuation.
 * Each test builds its object directly and checks what reaches the given callbacks.
 */
package app.core

import android.app.Activity
import android.graphics.Bitmap
import android.health.connect.HealthConnectException
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.datatypes.StepsRecord
import com.capacitorjs.plugins.calendar.CalendarPlugin
import com.getcapacitor.PluginCall
import com.onesignal.core.internal.config.ConfigModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class WiringAndroidTest {
    @Test
    fun destroyedActivityReachesTheServiceWithItsTime() {
        val seen = ArrayList<Pair<Any?, Long>>()
        // Runnable::run delivers callbacks on the calling thread, so seen is filled by the time
        // destroy() returns. Building the client is all the test does before destroying the
        // activity.
        MeasurementClient(RuntimeEnvironment.getApplication(), { activity, time -> seen.add(activity.value to time) }, Runnable::run)
        val before = System.currentTimeMillis()
        val controller = Robolectric.buildActivity(Activity::class.java).setup().destroy()
        assertSame(controller.get(), seen.single().first)
        // The reported time is wall-clock milliseconds taken during the destroy.
        assertTrue(seen.single().second in before..System.currentTimeMillis())
    }

    @Test
    fun generatorNamesTheSignalPerFormatAndHandsOnTheQuery() {
        // The builder is set before any signal is generated.
        val generator = ScarSignalGenerator().apply { builder = RequestBuilder() }
        val signals = ArrayList<Pair<String, String>>()
        // Formats are visited in enum order: interstitial, rewarded, banner. Any error callback
        // fails the test.
        for (format in AdFormatEnum.values()) {
            generator.generateSignalForFormat(RuntimeEnvironment.getApplication(), format, { n, s -> signals.add(n to s) }, { _, m -> fail(m) })
        }
        assertEquals(listOf("gmaScarBiddingInterstitialSignal", "gmaScarBiddingRewardedSignal", "gmaScarBiddingBannerSignal"), signals.map { it.first })
        // Each query starts with the format's lowercase name before the first colon.
        assertEquals(listOf("interstitial", "rewarded", "banner"), signals.map { it.second.substringBefore(':') })
    }

    @Test
    fun encodersLoadModelFactoryBuildsAndCalendarTaskHandsOn() {
        // The INSTANCE static field reached by reflection is the same object as the Kotlin
        // singleton.
        assertSame(BindingSerializer.INSTANCE, Class.forName("app.core.BindingSerializer").getField("INSTANCE").get(null))
        assertSame(TypeAdapterRegistrar.INSTANCE, Class.forName("app.core.TypeAdapterRegistrar").getField("INSTANCE").get(null))
        assertTrue(ModelFactory(0).invoke() is ConfigModel)
        // Selector 9 yields a bitmap 1 pixel wide; selector 0 yields a ConfigModel.
        assertEquals(1, (ModelFactory(9).invoke() as Bitmap).width)
        // The task returns the string it was given.
        assertEquals("event", CalendarTask(CalendarPlugin(), PluginCall(), "event").invoke())
    }

    @Test
    fun healthConvertersAndReceiver() {
        val start = Instant.ofEpochSecond(100)
        // A closed Instant range becomes a TimeInstantRangeFilter with the same endpoints.
        val filter = PlatformConverters.toTimeRangeFilter(start..start.plusSeconds(60)) as TimeInstantRangeFilter
        assertEquals(listOf(start, start.plusSeconds(60)), listOf(filter.startTime, filter.endTime))
        assertSame(StepsRecord.STEPS_COUNT_TOTAL, PlatformConverters.toAggregationType("steps"))
        assertFalse(MetricSupport.isSupported("sleep"))
        assertEquals("com.example.fit", OriginConverters.toPlatformOrigin("com.example.fit").packageName)
        val results = ArrayList<Result<Int>>()
        // onResult resumes with a success. onError resumes with a failure that keeps the
        // exception's message.
        val receiver = ContinuationReceiver(Continuation<Int>(EmptyCoroutineContext) { results.add(it) })
        receiver.onResult(5)
        ContinuationReceiver(Continuation<Int>(EmptyCoroutineContext) { results.add(it) }).onError(HealthConnectException(1, "denied"))
        assertEquals(5, results[0].getOrNull())
        assertEquals("denied", results[1].exceptionOrNull()?.message)
    }
}
