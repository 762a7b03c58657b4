/*
 * Records events as JSON and sends them to a metrics endpoint, keeping unsent ones in shared
 * preferences for a later try. recordEvent builds the payload with a per-install id, then enqueue
 * adds it to the stored queue and sends every queued event through postEvent. enqueue is
 * synchronized, so calls from the caller's thread and from background threads cannot interleave
 * their read-modify-write of the stored queue.
 */
package app.core

import android.content.Context
import android.os.Build
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.jvm.Throws

internal object PushStats {
    /** POST one metrics object. True for any status from 200 to 499 except 429;
     *  false otherwise or when the request fails, so the event stays queued. */
    @JvmStatic
    fun postEvent(json: JSONObject): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL("https://stats.example/push/event").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.doOutput = true
            conn.setRequestProperty("content-type", "application/json")
            conn.outputStream.use { it.write(json.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the status line.
            val code = conn.responseCode
            code in 200..499 && code != 429
        } catch (e: Exception) {
            Log.w("PushStats", "push stats deferred: ${e.javaClass.simpleName}")
            false
        } finally {
            conn?.disconnect()
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun recordEvent(context: Context, sendId: String, event: String, button: Int, flags: Int) {
        var button = button
        // Bit 8 drops the button, bit 0x10 sends from a background thread.
        if ((flags and 8) != 0) {
            button = -1
        }
        // Without bit 0x10 the event is sent on the calling thread, network I/O included. For
        // example, flags 0x18 drops the button and posts from a new thread.
        val immediate = (flags and 0x10) == 0

        // An empty sendId ends the call before anything is stored or sent, so the flag handling
        // above has no side effects.
        if (sendId.isEmpty()) return
        val app = context.applicationContext
        val json = JSONObject()
        json.put("sendId", sendId)
        json.put("package", app.packageName)
        json.put("event", event)
        val prefs = app.getSharedPreferences("amp_push_stats", Context.MODE_PRIVATE)
        var iid = prefs.getString("iid", null)
        // The install id is created once and reused by every later event from this install.
        if (iid == null) {
            iid = UUID.randomUUID().toString()
            prefs.edit().putString("iid", iid).apply()
        }
        json.put("iid", iid)
        json.put("sdk", Build.VERSION.SDK_INT)
        // Negative buttons, including the -1 set by bit 8, leave the field out.
        if (button >= 0) {
            json.put("button", button)
        }
        if (immediate) {
            enqueue(app, json)
        } else {
            Thread({ enqueue(app, json) }, "push-stats").start()
        }
    }

    /** Adds the event to the stored queue, sends every queued event and keeps
     *  the failed ones (at most the last 40) for the next attempt. */
    @Synchronized
    fun enqueue(context: Context, json: JSONObject) {
        val prefs = context.getSharedPreferences("amp_push_stats", Context.MODE_PRIVATE)
        val queue: JSONArray = try {
            JSONArray(prefs.getString("queue", "[]"))
        } catch (e: Exception) {
            JSONArray()
        }
        queue.put(json)
        val retry = JSONArray()
        for (i in 0..<queue.length()) {
            val q = queue.optJSONObject(i) ?: continue
            if (!postEvent(q)) retry.put(q)
        }
        val trimmed = JSONArray()
        // Keeps the newest 40 failures. With 45 failures, skip is 5 and indexes 5 to 44 are kept.
        val skip = Math.max(0, retry.length() - 40)
        for (i in skip..<retry.length()) {
            trimmed.put(retry.get(i))
        }
        prefs.edit().putString("queue", trimmed.toString()).apply()
    }
}
