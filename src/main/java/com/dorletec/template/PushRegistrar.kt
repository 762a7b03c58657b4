package com.dorletec.template

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

/**
 * Registers this device's push address with the push server and keeps its topic
 * subscription and client tags.
 */
object PushRegistrar {

    // ---- Rich-push client tags ----
    // Tag keys must match KEY_PATTERN, values are at most 128 characters long,
    // and a device holds at most 50 tags.
    val VALUE_PATTERN: Pattern = Pattern.compile("^[\\w@.:+\\-]{1,128}$")
    val KEY_PATTERN: Pattern = Pattern.compile("^[A-Za-z0-9_]{1,32}$")

    /** Subscribes this device to its package topic and clears the "left_topic" flag. */
    fun subscribeTopic(context: Context) {
        // Clear the flag so the topic can be left again later.
        context.getSharedPreferences("amp_push_reg", Context.MODE_PRIVATE)
            .edit().putBoolean("left_topic", false).apply()
        try {
            // The catch only sees errors raised while starting the call. A failure reported later
            // through the task is logged by the listener; the next registration tries again.
            val topic = AppMintMessagingService.topicFor(context.packageName)
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) Log.w("AppMintPush", "push subscribe failed: ${task.exception?.message}")
                }
        } catch (ex: Exception) {
            Log.w("AppMintPush", "push subscribe failed: ${ex.message}")
        }
    }

    /**
     * Leaves this device's package topic unless the "left_topic" flag says it already did;
     * a successful leave sets the flag. Only subscribeTopic clears it again.
     */
    fun resubscribeTopic(context: Context) {
        val prefs = context.getSharedPreferences("amp_push_reg", Context.MODE_PRIVATE)
        // A set flag means a leave already succeeded, so no unsubscribe call is made per
        // registration. A failed leave keeps the flag false, so the next call tries again.
        if (prefs.getBoolean("left_topic", false)) return
        val topic = AppMintMessagingService.topicFor(context.packageName)
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) prefs.edit().putBoolean("left_topic", true).apply()
            }
    }

    // Logs why FCM registration failed. A device that has hit Android's per-device cap on FCM
    // registrations is reported plainly instead of logging the raw cause chain.
    fun logRegistrationFailure(e: Exception?) {
        // Walks e, its cause, and so on down to null. A null e gives an empty reason.
        val reason = generateSequence<Throwable>(e) { it.cause }
            .joinToString(" / ") { it.toString() }
        // Searches the whole joined chain, so an FCM error wrapped in another exception, such as
        // the ExecutionException from Tasks.await, is still recognised.
        if (reason.contains("TOO_MANY_REGISTRATIONS")) {
            Log.w("AppMintPush", "push registration refused: this DEVICE hit Android's FCM " +
                "registration cap (~100 apps). Push cannot arrive here until slots free up — " +
                "uninstall test apps, or clear a test app's DATA (a reboot does not help). " +
                "Nothing is wrong with this app or its server; it retries on every launch.")
        } else {
            Log.w("AppMintPush", "push registration failed: $reason")
        }
    }

    /**
     * Written under profileLock. Volatile makes the latest worker visible to reads made
     * outside that lock.
     */
    @Volatile
    var profileThread: Thread? = null

    /**
     * Guards profileThread and profileRequested. registerProfile holds another lock across its
     * post, so a caller of startProfileThread never waits on the network.
     */
    private val profileLock = Any()
    private var profileRequested = false

    /** Posts the device profile; returns the HTTP status, or 0 on a network error. */
    fun postProfile(body: JSONObject): Int {
        var connection: HttpURLConnection? = null
        try {
            connection = URL("https://push.example/push/device")
                .openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // Connect and each read are bounded separately. A stalled server ends as status 0
            // through the catch.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.doOutput = true
            connection.setRequestProperty("content-type", "application/json")
            // Kotlin's toByteArray encodes UTF-8, matching the JSON body.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Any HTTP status, 4xx and 5xx included, is returned here. Only an I/O failure yields
            // 0.
            return connection.responseCode
        }
        catch (ex: Exception) {
            Log.w("AppMintPush", "push address deferred: ${ex.javaClass.simpleName}")
            return 0
        }
        finally {
            connection?.disconnect()
        }
    }

    /** Reads the stored client tags. */
    fun getTags(context: Context): Map<String, String> {
        return try {
            val raw = context.applicationContext.getSharedPreferences("amp_push_reg", Context.MODE_PRIVATE)
                .getString("tags", "{}") ?: "{}"
            val obj = JSONObject(raw)
            val result = mutableMapOf<String, String>()
            for (key in obj.keys()) {
                result[key] = obj.optString(key)
            }
            result
        }
        catch (ignored: Exception) {
            // a corrupt tag store reads as empty
            emptyMap()
        }
    }

    /**
     * Locks this object, so two registrations (the worker's and onNewToken's) never interleave
     * their reads and writes of "profile" and "at".
     */
    @Synchronized
    fun registerProfile(context: Context, token: String, force: Boolean) {
        val prefs = context.getSharedPreferences("amp_push_reg", Context.MODE_PRIVATE)
        val manager = NotificationManagerCompat.from(context)
        val notif = manager.areNotificationsEnabled()
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }
        catch (ignored: Exception) {
            ""
        }
        val user = prefs.getString("user", "") ?: ""
        val tags = prefs.getString("tags", "{}") ?: "{}"
        val lang = Locale.getDefault().language ?: ""
        // Current offset in minutes, daylight saving included. UTC+5:30 gives 19800000 / 60000 =
        // 330.
        val tzOff = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        // A plain joined string, not a digest, e.g. "tok|true|1.2||{}|en|60". Any changed field,
        // such as a rotated token or notifications switched off, makes it differ and forces a
        // post.
        val hash = listOf(token, notif, version, user, tags, lang, tzOff).joinToString("|")
        // An unchanged profile registered within the last 24h is not posted again unless forced.
        val fresh = System.currentTimeMillis() - prefs.getLong("at", 0L) < 24 * 60 * 60 * 1000L
        // A missing "at" reads as 0, so a profile never posted is always stale.
        if (!force && prefs.getString("profile", null) == hash && fresh) {
            resubscribeTopic(context)
            return
        }
        val payload = JSONObject()
        payload.put("package", context.packageName)
        // Stable per-install id.
        val stats = context.getSharedPreferences("amp_push_stats", Context.MODE_PRIVATE)
        // Kept in its own prefs file, so clearing "amp_push_reg" keeps the same id.
        val iid = stats.getString("iid", null)
            ?: UUID.randomUUID().toString().also { stats.edit().putString("iid", it).apply() }
        payload.put("iid", iid)
        payload.put("token", token)
        payload.put("sdk", Build.VERSION.SDK_INT)
        payload.put("appVersion", version)
        payload.put("notif", notif)
        payload.put("user", user)
        // Parsed so tags are sent as a nested JSON object rather than a string.
        payload.put("tags", JSONObject(tags))
        payload.put("lang", lang)
        payload.put("tzOff", tzOff)
        val status = postProfile(payload)
        // Only 200 counts. Any other code, including other 2xx and the 0 from a network error,
        // takes the failure path.
        if (status == 200) {
            // Hash and time are stored together, so the 24h skip compares against a profile the
            // server accepted.
            prefs.edit().putString("profile", hash).putLong("at", System.currentTimeMillis()).apply()
            Log.w("AppMintPush", "push address registered")
            // With the address registered, the topic is left. The "left_topic" flag limits this to
            // one successful leave.
            resubscribeTopic(context)
        }
        else {
            Log.w("AppMintPush", "push address not registered (http $status)")
            // Clear the cache so the next attempt registers again, and fall back to the topic.
            prefs.edit().remove("profile").apply()
            // subscribeTopic clears "left_topic", so a later successful registration leaves the
            // topic again.
            subscribeTopic(context)
        }
    }

    /**
     * Runs a profile upsert on one background worker; a worker that is still alive runs it again
     * once its current upsert ends.
     */
    fun startProfileThread(context: Context) {
        // The worker holds only the application context, never the caller's.
        val appContext = context.applicationContext
        synchronized(profileLock) {
            profileRequested = true
            val thread = profileThread
            if (thread == null || !thread.isAlive) {
                profileThread = Thread({
                    try {
                        // Blocks this worker until FCM returns the token. A failure surfaces as an
                        // exception and is logged by logRegistrationFailure.
                        val token = Tasks.await(FirebaseMessaging.getInstance().token)
                        while (takeProfileRequest()) registerProfile(appContext, token, force = false)
                    } catch (ex: Exception) {
                        logRegistrationFailure(ex)
                    }
                }, "push-profile").apply {
                    start()
                }
            }
        }
    }

    /** Takes the pending request; with none, the worker is done and the next call starts another. */
    private fun takeProfileRequest(): Boolean = synchronized(profileLock) {
        profileRequested.also { if (!it) profileThread = null; profileRequested = false }
    }

    /**
     * Merges tag updates (an empty value removes the tag) and re-posts the profile in the
     * background. Returns false on an invalid key, an overlong value or more than 50 tags.
     */
    fun updateTags(context: Context, updates: Map<String, String>): Boolean {
        val merged = getTags(context).toMutableMap()
        for ((key, value) in updates) {
            // One bad entry rejects the whole call. Nothing is saved, because merged is only
            // written below.
            if (!KEY_PATTERN.matcher(key).matches() || value.length > 128) return false
            // Removing a key that isn't stored does nothing.
            if (value.isEmpty()) merged.remove(key) else merged[key] = value
        }
        // Counted after merging, so one call may remove tags and add others as long as the result
        // has at most 50.
        if (merged.size > 50) return false
        context.applicationContext.getSharedPreferences("amp_push_reg", Context.MODE_PRIVATE)
            .edit().putString("tags", JSONObject(merged).toString()).apply()
        // The new tags string changes the profile hash.
        startProfileThread(context)
        return true
    }
}
