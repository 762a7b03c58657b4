/*
 * Feeds built sensor events straight to OrientationSensor under Robolectric. It checks that no
 * azimuth exists until both gravity and magnetic readings arrive, and what heading accuracy
 * follows.
 */
package app.core

import android.hardware.Sensor
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class OrientationSensorTest {
    /**
     * Every event reports accuracy 3.
     */
    private fun event(type: Int, vararg values: Float) = SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(type)).setValues(values).setAccuracy(3).build()

    @Test
    fun accelerometerAndMagnetometerGiveAzimuth() {
        val sensor = OrientationSensor(RuntimeEnvironment.getApplication())
        sensor.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f))
        // With gravity alone, the azimuth stays null.
        assertEquals(null, sensor.azimuth)
        // Lying flat, north along the device's -x axis: the top points east.
        sensor.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f))
        assertEquals(90f, sensor.azimuth!!, 0.5f)
        // With accuracy 3 on both events, the heading accuracy is expected to be 10.
        assertEquals(10f, sensor.headingAccuracy)
    }
}
