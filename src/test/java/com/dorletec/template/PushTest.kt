/*
 * Tests push handling against the pushStandIn server, which records registered profiles and stats
 * events. It covers notifications built from a message, including channel, picture and buttons. It
 * also covers the received and opened events and registering once with later tag updates. Further
 * tests check that slow registrations do not block tag updates, the topic fallback when
 * registration is refused, the stats queue limit and accent contrast. Hosts are mapped to local
 * ports through routes.
 */
package com.dorletec.template

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Looper
import app.core.PushStats
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = pushStandIn()

    /**
     * Waits for any registration thread, so its requests are finished before assertions.
     */
    private fun registration() = PushRegistrar.profileThread?.join()

    @Test
    fun pushShowsNotificationAndTapRecordsOpenedWithButton() {
        routes["img.test"] = serve(200, "image/png", png(1200, 600))
        val buttons = """[{"label":"Open","link":"/a.html"},{"label":"Later"}]"""
        Robolectric.setupService(AppMintMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(
            "sendId" to "s1", "title" to "Sale", "image" to "https://img.test/a.png", "quiet" to "true", "buttons" to buttons)))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The quiet flag selects the push_quiet channel.
        assertEquals("push_quiet", notification.channelId)
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        // Each button in the JSON becomes a notification action, in order.
        assertEquals(listOf("Open", "Later"), notification.actions.map { it.title.toString() })
        // Receiving the message posts one received event to the stats server.
        assertEquals("received", await { server.events.singleOrNull() }.getString("event"))
        Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(notification.actions[1].actionIntent).savedIntent).setup()
        // Opening the second action's intent records an opened event with button index 1.
        assertEquals(1, await { server.events.find { it.getString("event") == "opened" } }.getInt("button"))
    }

    @Test
    fun startRegistersOnceWithin24HoursAndTagsRepost() {
        startActivity()
        registration()
        // The first start registers a profile with the current messaging token.
        assertEquals(FirebaseMessaging.getInstance().token.result, server.profiles.values.single().getString("token"))
        server.profiles.clear()
        startActivity()
        registration()
        // A second start does not register again.
        assertTrue(server.profiles.isEmpty())
        // Updating tags triggers a new registration that carries them.
        assertTrue(PushRegistrar.updateTags(app, mapOf("plan" to "gold")))
        registration()
        assertEquals("gold", server.profiles.values.single().getJSONObject("tags").getString("plan"))
    }

    @Test
    fun tagsSetDuringASlowRegistrationDoNotWaitForItAndAreSentAfter() {
        val bodies = LinkedBlockingQueue<JSONObject>()
        val answer = CountDownLatch(1)
        routes["push.example"] = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Each request body is recorded, then held until the latch opens, to simulate a slow
            // registration.
            createContext("/") { bodies.put(JSONObject(it.requestBody.readBytes().decodeToString())); answer.await(); it.sendResponseHeaders(200, -1); it.close() }
            start()
        }.address.port
        PushRegistrar.startProfileThread(app)
        // The first registration body has no plan tag yet.
        assertFalse(bodies.poll(5, TimeUnit.SECONDS)!!.getJSONObject("tags").has("plan"))
        val calledAt = System.nanoTime()
        assertTrue(PushRegistrar.updateTags(app, mapOf("plan" to "gold")))
        // updateTags returns within a second while the registration is still blocked.
        assertTrue(System.nanoTime() - calledAt < TimeUnit.SECONDS.toNanos(1))
        answer.countDown()
        // Once the registration is answered, a further body carries the new tag.
        assertEquals("gold", bodies.poll(5, TimeUnit.SECONDS)!!.getJSONObject("tags").getString("plan"))
    }

    @Test
    fun refusedRegistrationFallsBackToTheTopicUntilASuccess() {
        val prefs = app.getSharedPreferences("amp_push_reg", Context.MODE_PRIVATE)
        val topic = AppMintMessagingService.topicFor(app.packageName)
        routes["push.example"] = serve(500)
        prefs.edit().putString("profile", "old").commit()
        // A 500 clears the saved profile and subscribes the app to its fallback topic.
        PushRegistrar.registerProfile(app, "token", false)
        assertNull(prefs.getString("profile", null))
        assertTrue(topic in FirebaseMessaging.getInstance().topics)
        routes["push.example"] = server.port()
        PushRegistrar.registerProfile(app, "token", false)
        // Runs pending main-thread work before checking the profile and topic.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(prefs.getString("profile", null))
        // A successful registration saves a profile and leaves the topic.
        assertFalse(topic in FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun failedEventsStayQueuedNewestFortyAndGoWithTheNext() {
        val prefs = app.getSharedPreferences("amp_push_stats", Context.MODE_PRIVATE)
        routes["stats.example"] = serve(500)
        prefs.edit().putString("queue", JSONArray((1..44).map { JSONObject().put("n", it) }).toString()).commit()
        // With the server failing, the 44 queued events plus the new one are cut to the newest 40,
        // numbers 6 to 45.
        PushStats.enqueue(app, JSONObject().put("n", 45))
        val queue = JSONArray(prefs.getString("queue", null))
        assertEquals(listOf(40, 6, 45), listOf(queue.length(), queue.getJSONObject(0).getInt("n"), queue.getJSONObject(39).getInt("n")))
        routes["stats.example"] = server.port()
        PushStats.enqueue(app, JSONObject().put("n", 46))
        // Once the server answers, the 40 queued events and the new one are sent together (41),
        // and the queue empties.
        assertEquals(41, server.events.size)
        assertEquals("[]", prefs.getString("queue", null))
    }

    @Test
    fun accentIsKeptOnlyAtThreeToOne() {
        val service = Robolectric.setupService(AppMintMessagingService::class.java)
        fun colors(color: String, style: String = "") = PushNotificationHelper.resolveColors(service, PushMessage(mapOf("color" to color, "style" to style)))
        // #FFEB3B is dropped as an accent.
        assertNull(colors("#FFEB3B").contrastColor)
        // #1A237E is kept as given.
        assertEquals(Color.parseColor("#1A237E"), colors("#1A237E").contrastColor)
        // With the banner style, the #FFEB3B accent gives black instead of nothing.
        assertEquals(Color.BLACK, colors("#FFEB3B", "banner").contrastColor)
    }
}
