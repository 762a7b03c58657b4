/*
 * Drives the JavaScript interface named Native on a started WebViewActivity. It covers NFC writes,
 * picture loading, opening URIs, downloads, compass readings and push tags. Replies come back as
 * scripts evaluated in the web view. The reply helper waits for a script naming the request id or
 * event and parses its argument array. Local HTTP servers from serve stand in for remote URLs.
 */
package com.dorletec.template

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Looper
import android.util.Base64
import app.core.WebViewTask
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh activity and bridge.
     */
    private val activity = startActivity()
    private val bridge = shadowOf(activity.webView).getJavascriptInterface("Native") as WebViewActivity.JsBridge

    /** The arguments of the page's latest onNativeResult/onNativeEvent call once it names [part]. */
    private fun reply(part: String): JSONArray = await { shadowOf(activity.webView).lastEvaluatedJavascript?.takeIf { part in it } }.let { JSONArray(it.substringAfter("apply(null, ").removeSuffix(")")) }

    @Test
    fun nfcWriteAnswersSyntaxErrorAndNotSupportedError() {
        // Declaring the NFC feature makes a default adapter available to the activity.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        // The write waits for a tag. The malformed JSON is reported only when one is discovered,
        // as a SyntaxError in the reply's second element.
        bridge.writeNfc("{records", "n1")
        adapter.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag())
        assertEquals("SyntaxError", reply("n1").getJSONObject(1).getString("name"))
        // Valid JSON still fails on the mock tag with NotSupportedError.
        bridge.writeNfc("""{"records":[{"recordType":"text","data":"hi"}]}""", "n2")
        adapter.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag())
        assertEquals("NotSupportedError", reply("n2").getJSONObject(1).getString("name"))
    }

    @Test
    fun pictureArrivesScaledAndABadUrlAnswersNull() {
        bridge.loadPicture("http://127.0.0.1:${serve(200, "image/png", png(1024, 256))}/p.png", "hero", "p1")
        // The third reply element carries the tag and the picture as a data URL.
        val picture = reply("p1").getJSONObject(2)
        assertEquals("hero", picture.getString("tag"))
        val bytes = Base64.decode(picture.getString("picture").substringAfter(","), Base64.DEFAULT)
        // The 1024-pixel-wide source arrives 512 pixels wide.
        assertEquals(512, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
        bridge.loadPicture("no such url", "hero", "p2")
        // A URL that cannot be fetched answers with a null picture instead of an error.
        assertTrue(reply("p2").getJSONObject(2).isNull("picture"))
    }

    @Test
    fun openWithNoAppShowsTheToast() {
        // Starting an activity now fails when nothing resolves the intent, so the no-app path
        // runs.
        shadowOf(activity.application).checkActivities(true)
        bridge.openUri("geo:0,0", "", "the map")
        assertEquals("No app on this phone opens the map", ShadowToast.getTextOfLatestToast())
        // The task runs on a background thread. The toast may be posted later, so the test waits
        // for it.
        Thread { WebViewTask(activity, Uri.parse("geo:1,1"), "", "the atlas").invoke() }.apply { start(); join() }
        await { ShadowToast.getTextOfLatestToast().takeIf { it.endsWith("the atlas") } }
    }

    @Test
    fun downloadLandsInTheCacheAndOpensOrReportsFailure() {
        val port = serve(200, "application/pdf", "%PDF-1.4".toByteArray())
        bridge.download("http://127.0.0.1:$port/files/report", "d1")
        assertEquals("application/pdf", reply("d1").getJSONObject(2).getString("mimeType"))
        // The file lands under cache/opened, named from the URL path with an extension that
        // matches the PDF type.
        val file = File(activity.cacheDir, "opened").walk().single { it.isFile }
        assertEquals(listOf("report.pdf", "%PDF-1.4"), listOf(file.name, file.readText()))
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(view.action, view.type))
        // The viewer gets a content URI, not a file path.
        assertEquals("content", view.data!!.scheme)
        bridge.download("http://127.0.0.1:${serve(404)}/gone.pdf", "d2")
        // A 404 answers with a downloadfailed event and a toast.
        reply("downloadfailed")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"))
    }

    @Test
    fun compassHandsThePageTheAzimuthUntilPaused() {
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        // Both sensors must exist in the manager before watching starts.
        for (type in listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) sensors.addSensor(ShadowSensor.newInstance(type))
        bridge.watchHeading(true)
        for ((type, values) in listOf(Sensor.TYPE_ACCELEROMETER to floatArrayOf(0f, 0f, 9.81f), Sensor.TYPE_MAGNETIC_FIELD to floatArrayOf(-20f, 0f, -40f))) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build())
        }
        // Lets the main looper run 200 ms of delayed work so the heading reaches the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(90.0, reply("heading").getJSONObject(1).getDouble("azimuth"), 0.5)
        activity.onPause()
        // Pausing the activity unregisters every sensor listener.
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun pushTagsAreStoredAndAnInvalidKeyIsRefused() {
        assertTrue(bridge.setPushTags("""{"plan":"gold"}"""))
        // A key containing a space is refused, and the stored tags keep the earlier value.
        assertFalse(bridge.setPushTags("""{"bad key":"x"}"""))
        assertEquals("""{"plan":"gold"}""", bridge.pushTags)
    }
}
