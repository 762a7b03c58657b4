/*
 * Turns accelerometer and magnetometer events into a compass heading. Each event stores the latest
 * reading for its own sensor, and once both readings exist they are combined into a rotation
 * matrix and the azimuth is recomputed. headingAccuracy maps the magnetometer's accuracy status to
 * an error in degrees, set from both events and accuracy callbacks.
 */
package app.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationSensor(context: Context) : SensorEventListener {
	
	val sensormanager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
	val accelerometer: Sensor? = sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
	val magnetometer: Sensor? = sensormanager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
	var magnetvalues: FloatArray? = null
	var accelvalues: FloatArray? = null
	@Volatile
	var azimuth: Float? = null
	
	@Volatile
	var headingAccuracy: Float? = null
	var pendingCount = 0
	override fun onSensorChanged(event: SensorEvent) {
		if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
			accelvalues = event.values
		}
		if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
			magnetvalues = event.values
			// High, medium and low map to 10, 20 and 30, and any other status, such as unreliable,
			// maps to 45.
			headingAccuracy = when (event.accuracy) {
				SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> 10f
				SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> 20f
				SensorManager.SENSOR_STATUS_ACCURACY_LOW -> 30f
				else -> 45f
			}
		}
		val accel = accelvalues ?: return
		val magnet = magnetvalues ?: return
		val r = FloatArray(9)
		val i = FloatArray(9)
		// When getRotationMatrix returns false, as near free fall, the previous azimuth is kept.
		if (!SensorManager.getRotationMatrix(r, i, accel, magnet)) {
			return
		}
		val orientation = FloatArray(3)
		SensorManager.getOrientation(r, orientation)
		// getOrientation gives -180 to 180 degrees after conversion, so adding 360 and taking the
		// remainder turns -90 into 270 and leaves 90 at 90.
		azimuth =
			(Math.toDegrees(orientation[0].toDouble()).toFloat() + 360f) % 360f
	}
	
	override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
		if (sensor.type != Sensor.TYPE_MAGNETIC_FIELD) {
			return
		}
		headingAccuracy = when (accuracy) {
			SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> 10f
			SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> 20f
			SensorManager.SENSOR_STATUS_ACCURACY_LOW -> 30f
			else -> 45f
		}
	}
	
}
