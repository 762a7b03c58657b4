/*
 * Tests the home widget set up through the bridge's setWidget. It checks how the card is drawn,
 * how the image cache is pruned, and which layouts are refused. It also checks the periodic
 * refresh work and the refresh worker. setWidget saves the config, fetches pictures into the
 * appmint_widget_img folder and schedules or cancels the unique refresh work. The worker reloads
 * the config from refreshUrl.
 */
package com.dorletec.template

import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge = shadowOf(startActivity().webView).getJavascriptInterface("Native") as WebViewActivity.JsBridge
    private val cache = File(app.filesDir, "appmint_widget_img")

    /**
     * Every WorkInfo under the unique name used for widget refresh.
     */
    private fun refreshWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("appmint_widget_refresh").get()

    @Test
    fun cardDrawsBundledAndHttpsPicturesAndCacheDropsUnnamedOnes() {
        // Requests to host img.test go to a local server serving a 300x200 PNG.
        routes["img.test"] = serve(200, "image/png", png(300, 200))
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(HomeWidgetProvider::class.java, R.layout.widget_card)
        assertTrue(bridge.setWidget("""{"layout":"card","subtitle":"Today","bgImage":"https://img.test/bg.png",
            "items":[{"title":"News","image":"icon.png"}],"buttons":[{"label":"Open","path":"news.html"}]}"""))
        // Waits until both the bundled item image and the background are cached.
        await { cache.list()?.takeIf { it.size == 2 } }
        // The update reapplies the views in place on the background thread: the button is drawn last.
        val view = await { widgets.getViewFor(id).takeIf { it.findViewById<TextView>(R.id.widget_button0)!!.text == "Open" } }
        assertEquals("Today", view.findViewById<TextView>(R.id.widget_subtitle)!!.text)
        assertTrue(view.findViewById<ImageView>(R.id.widget_item0_image)!!.drawable is BitmapDrawable)
        assertTrue(view.findViewById<ImageView>(R.id.widget_bg)!!.drawable is BitmapDrawable)
        // The new config names only the item image, so the background image is dropped from the
        // cache.
        assertTrue(bridge.setWidget("""{"layout":"list","items":[{"title":"News","image":"icon.png"}]}"""))
        await { cache.list()?.takeIf { it.size == 1 } }
    }

    @Test
    fun unknownLayoutIsRefused() {
        assertFalse(bridge.setWidget("""{"layout":"grid"}"""))
        // A refused config is not saved, so nothing loads.
        assertNull(HomeWidgetProvider.loadConfig(app))
    }

    @Test
    fun refreshUrlSchedulesThePeriodicWorkAndItsRemovalCancelsIt() {
        assertTrue(bridge.setWidget("""{"layout":"card","refreshUrl":"https://widget.test/w.json"}"""))
        // A refreshUrl enqueues the unique refresh work.
        assertEquals(WorkInfo.State.ENQUEUED, refreshWork().single().state)
        assertTrue(bridge.setWidget("""{"layout":"card"}"""))
        // Removing refreshUrl cancels the same work.
        assertEquals(WorkInfo.State.CANCELLED, refreshWork().single().state)
    }

    @Test
    fun workerReplacesTheConfigAndRetriesOnAServerError() {
        fun refresh(status: Int): WorkInfo {
            routes["widget.test"] = serve(status, "application/json", """{"layout":"list","subtitle":"New"}""".toByteArray())
            val request = OneTimeWorkRequest.from(HomeWidgetRefreshWorker::class.java)
            WorkManager.getInstance(app).enqueue(request)
            // Waits until the worker has run at least once and is no longer running.
            return await { WorkManager.getInstance(app).getWorkInfoById(request.id).get()?.takeIf { it.runAttemptCount > 0 && it.state != WorkInfo.State.RUNNING } }
        }
        HomeWidgetProvider.saveConfig(app, org.json.JSONObject("""{"layout":"card","refreshUrl":"https://widget.test/w.json"}"""))
        // A 500 leaves the work enqueued for a retry, and the saved config is unchanged.
        assertEquals(WorkInfo.State.ENQUEUED, refresh(500).state)
        assertEquals("card", HomeWidgetProvider.loadConfig(app)!!.getString("layout"))
        // A 200 succeeds, and the fetched JSON replaces the config.
        assertEquals(WorkInfo.State.SUCCEEDED, refresh(200).state)
        assertEquals("New", HomeWidgetProvider.loadConfig(app)!!.getString("subtitle"))
    }
}
