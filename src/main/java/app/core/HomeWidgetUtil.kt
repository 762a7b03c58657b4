package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.dorletec.template.AssetLoader
import com.dorletec.template.HomeWidgetRefreshWorker
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Helpers for the home screen widgets: the on-disk image cache, bundle and network
 * reads for widget images, and scheduling of the background refresh.
 */
internal object HomeWidgetUtil {

    private const val TAG = "HomeWidget"
    private const val IMG_DIR = "appmint_widget_img"
    private const val REFRESH_WORK = "appmint_widget_refresh"
    private const val PROTO_HTTPS = "https://"
    private const val ASSET_PATH = "https://appassets.androidplatform.net/assets/"
    private const val WIDGET_IMAGE_MAX_BYTES = 8 * 1024 * 1024

    /** Layout names a widget may use. */
    @JvmField
    val WIDGET_TYPES: Set<String> = setOf("card", "list", "progress")

    /** Keys of a widget config. */
    @JvmField
    val CONFIG_KEYS: List<String> = listOf(
        "layout", "subtitle", "items", "progress", "bgImage",
        "buttons", "refreshUrl", "refreshMinutes"
    )

    // ---- image cache ----

    /** The cached picture for [url], or null if it is blank or not cached yet. */
    @JvmStatic
    fun loadCachedBitmap(ctx: Context, url: String): Bitmap? {
        // A blank URL never has a cache file, so it is answered without touching the disk.
        if (url.isBlank()) return null
        val file = cacheFile(ctx, url)
        // A file that exists but does not decode also yields null here.
        return if (file.isFile) BitmapFactory.decodeFile(file.path) else null
    }

    /** Cache file for [url]: the SHA-1 of the URL in hex, with a `.png` ending. */
    @JvmStatic
    fun cacheFile(ctx: Context, url: String): File {
        val dir = File(ctx.filesDir, IMG_DIR).apply { mkdirs() }
        // The same URL always maps to the same 40-hex-character name, so the prefetch and eviction
        // loops agree on file names without any index.
        val name = MessageDigest.getInstance("SHA-1")
            .digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) } + ".png"
        return File(dir, name)
    }

    /** Every image URL a widget references, so prefetch and eviction cannot disagree. */
    @JvmStatic
    fun collectImageUrls(cfg: JSONObject?): List<String> {
        if (cfg == null) return emptyList()
        val out = ArrayList<String>()
        val bgImage = cfg.optString("bgImage", "")
        if (bgImage.isNotBlank()) out.add(bgImage)
        val items = cfg.optJSONArray("items")
        if (items != null) {
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                val image = item.optString("image", "")
                if (image.isNotBlank()) out.add(image)
            }
        }
        return out
    }

    /**
     * Fetch each referenced image and keep it on disk as PNG, then drop the files no
     * longer referenced by this config. Failures are logged and skipped: a missing
     * picture must never stop the widget from updating.
     */
    @JvmStatic
    fun cacheWidgetImages(ctx: Context, cfg: JSONObject?) {
        val background = cfg?.optString("bgImage", "") ?: ""
        for (url in collectImageUrls(cfg)) {
            val file = cacheFile(ctx, url)
            // Anything over https:// is re-read, so a changed picture under the same URL
            // still updates the widget. Relative bundle paths and data: URLs are read once.
            if (file.isFile && file.length() > 0 && !url.startsWith(PROTO_HTTPS, ignoreCase = true)) {
                continue
            }
            // A fetch that throws and one that returns null are both skipped, so the loop moves on
            // to the next URL.
            val bytes = try {
                fetchImageBytes(ctx, url)
            } catch (e: Exception) {
                Log.w(TAG, "widget image not loaded ($url): " + e.message)
                null
            } ?: continue
            // The background image gets a larger edge than item images.
            val bitmap = decodeScaled(bytes, if (url == background) 720 else 128)
            if (bitmap == null) {
                Log.w(TAG, "widget image is not a picture: $url")
                continue
            }
            try {
                // The PNG goes to a .tmp file first so a reader of the cache file never decodes a
                // half-written image. A .tmp left behind is not in the keep set below, so the next
                // run deletes it.
                val tmp = File(file.parentFile, file.name + ".tmp")
                FileOutputStream(tmp).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                tmp.renameTo(file)
            } catch (e: Exception) {
                Log.w(TAG, "widget image not stored: " + e.message)
            }
        }
        // Drop cached files that this config no longer references.
        val keep = collectImageUrls(cfg).map { cacheFile(ctx, it).name }.toHashSet()
        // With a null config the keep set is empty and every cached file is deleted.
        File(ctx.filesDir, IMG_DIR).apply { mkdirs() }.listFiles()?.forEach {
            if (it.name !in keep) it.delete()
        }
    }

    /** Bytes of one widget image from a data: URL, the app bundle or https; null if refused or missing. */
    private fun fetchImageBytes(ctx: Context, url: String): ByteArray? {
        return when {
            // Malformed base64 throws here, and the caller logs it and skips the image.
            url.startsWith("data:image/", ignoreCase = true) && url.contains(";base64,") ->
                Base64.decode(url.substringAfter(";base64,"), Base64.DEFAULT)
            // Shipped with the app: no network, no allowlist needed.
            url.startsWith(PROTO_HTTPS, ignoreCase = true) &&
                url.startsWith(ASSET_PATH, ignoreCase = true) ->
                // Drop the query/fragment so `logo.png?v=2` resolves to the asset
                // it names rather than a file that can never exist.
                readBundleBytes(ctx, url.substring(ASSET_PATH.length).substringBefore('?').substringBefore('#'))
            // The only network path the widget has.
            url.startsWith(PROTO_HTTPS, ignoreCase = true) ->
                downloadBytes(WIDGET_IMAGE_MAX_BYTES, url, null)
            // Relative paths resolve against the bundle's www folder. Strip query/fragment
            // first or the file name can never match.
            url.indexOf("://") < 0 ->
                readBundleBytes(ctx, "www/" + url.removePrefix("./").removePrefix("/")
                    .substringBefore('?').substringBefore('#'))
            else -> {
                // Any other scheme (content://, file://, ...) is refused.
                Log.w(TAG, "widget image refused (only https, bundle or data:): $url")
                null
            }
        }
    }

    /** Reads a file from the app bundle; null if it is not there. */
    @JvmStatic
    @Throws(IOException::class)
    fun readBundleBytes(context: Context, relativePath: String): ByteArray? {
        val loader = AssetLoader(context)
        val resp = loader.shouldInterceptRequest(relativePath) ?: return null
        return resp.data?.use { it.readBytes() }
    }

    /**
     * GET [url] and return the body. Fails on a non-2xx status or once the body
     * grows past [maxBytes].
     */
    @JvmStatic
    @Throws(IOException::class)
    fun downloadBytes(maxBytes: Int, url: String, accept: String?): ByteArray {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.instanceFollowRedirects = true
            if (accept != null) {
                conn.setRequestProperty("Accept", accept)
            }
            // Reading the response code sends the request, so the timeouts and the Accept header
            // must be set before it.
            val code = conn.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code")
            }
            val out = ByteArrayOutputStream()
            conn.inputStream.use { input ->
                val buf = ByteArray(16384)
                while (true) {
                    val read = input.read(buf)
                    if (read < 0) break
                    out.write(buf, 0, read)
                    // Checked after every chunk, so memory stays bounded by maxBytes plus one 16
                    // KB buffer.
                    if (out.size() > maxBytes) {
                        throw IOException("larger than $maxBytes bytes")
                    }
                }
            }
            return out.toByteArray()
        } finally {
            // Runs on the HTTP-error and size-limit paths too.
            conn.disconnect()
        }
    }

    /**
     * Downsamples while decoding, then scales so the longer edge is at most [maxEdge].
     */
    private fun decodeScaled(bytes: ByteArray, maxEdge: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // The bounds pass only reads the header. Bytes that are not an image leave the sizes
        // non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sample = 1
        // The power-of-two sample never takes the long edge below maxEdge. Example: 4000 px at
        // maxEdge 720 gives sample 4 and about 1000 px, which the exact scale below brings to 720.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2

        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: return null

        val longEdge = maxOf(decoded.width, decoded.height)
        if (longEdge <= maxEdge) return decoded
        // coerceAtLeast keeps a very thin image from scaling to a zero-pixel side.
        val scale = maxEdge.toFloat() / longEdge
        return Bitmap.createScaledBitmap(
            decoded,
            (decoded.width * scale).toInt().coerceAtLeast(1),
            (decoded.height * scale).toInt().coerceAtLeast(1),
            true
        )
    }

    /** Trimmed [path] with a leading slash, or [fallback] when it is empty. */
    @JvmStatic
    fun normalizePath(path: String?, fallback: String): String {
        // Example: " a/b " gives "/a/b". A null or whitespace-only path gives the fallback.
        val trimmed = path?.trim() ?: ""
        if (trimmed.isEmpty()) return fallback
        if (trimmed.startsWith("/")) return trimmed
        return "/$trimmed"
    }

    // ---- background refresh ----

    /**
     * Schedules the periodic widget refresh when the config names a `refreshUrl`
     * (at least every 30 minutes, default 60), and cancels it otherwise.
     */
    @JvmStatic
    fun scheduleRefresh(context: Context, cfg: JSONObject) {
        val workManager = try {
            WorkManager.getInstance(context)
        } catch (e: Exception) {
            Log.w(TAG, "WorkManager unavailable: " + e.message)
            // If WorkManager cannot be obtained, scheduling is skipped instead of crashing the
            // caller.
            return
        }
        val refreshUrl = cfg.optString("refreshUrl", "")
        if (refreshUrl.isBlank()) {
            // Removing refreshUrl from the config stops any refresh already scheduled.
            workManager.cancelUniqueWork(REFRESH_WORK)
            return
        }
        // Example: 10 gives 30, and a missing or non-numeric value gives 60.
        val minutes = maxOf(cfg.optInt("refreshMinutes", 60), 30).toLong()
        val request = PeriodicWorkRequest.Builder(HomeWidgetRefreshWorker::class.java, minutes, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // There is only one job under this name. UPDATE changes its interval and constraints
        // instead of queueing a second job.
        workManager.enqueueUniquePeriodicWork(REFRESH_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }
}
