/*
 * Prepares the parts of a push notification: colors chosen from the message style and the system
 * night mode, cropped and rounded bitmaps, an end-time label, and a channel id that
 * createChannelIfMissing turns into a channel on Android O and later. Images are fetched over
 * https with a 5 MiB body cap, decoded at a power-of-two sample size, and come back as null on any
 * failure, so the notification is built without them. The same base must be passed to channelIdFor
 * and createChannelIfMissing, because the channel's name and importance are chosen by matching the
 * exact suffixed id.
 */
package com.dorletec.template

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.Log
import android.util.TypedValue
import util.ColorMath
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.util.Date

object PushNotificationHelper {

    // ---- Notification styling ----
    // Contrast fallback: the accent color is only used as contrast color when it stays
    // legible (at least 3:1) against the notification background.
    class PushColors(
        val primaryColor: Int?,
        val secondaryColor: Int?,
        val backgroundColor: Int,
        val contrastColor: Int?,
    )

    /** Legible = at least 3:1 against the light or dark background; else the contrast color is null. */
    fun resolveColors(service: AppMintMessagingService, message: PushMessage): PushColors {
        /**
         * A message without an accent gets a fixed opaque default, so every later step has a color
         * to work with.
         */
        val accent = message.accentColor() ?: 0xFF1A73E8.toInt()
        if (message.style() == "banner") {
            // Banner style fills the background with the accent and uses ColorMath.onColor(accent)
            // as both secondary and contrast color.
            val onAccent = ColorMath.onColor(accent)
            return PushColors(accent, onAccent, accent, onAccent)
        }
        val darkBg = (service.resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        /**
         * The ratio is measured against this night-mode surface color, not against
         * backgroundColor, which holds the accent.
         */
        val fallbackContrast = if (darkBg) 0xFF202124.toInt() else 0xFFFFFFFF.toInt()
        /**
         * Lighter luminance over darker, each plus 0.05. For example, luminance 0.3 against white
         * gives 1.05 / 0.35 = 3.0, which just passes the 3.0 test below.
         */
        val contrastRatio = { color: Int ->
            val l1 = ColorMath.luminance(color)
            val l2 = ColorMath.luminance(fallbackContrast)
            (maxOf(l1, l2) + 0.05) / (minOf(l1, l2) + 0.05)
        }
        // Non-banner styles leave primary and secondary unset.
        return PushColors(
            null, null, accent, accent.takeIf { contrastRatio(it) >= 3.0 },
        )
    }

    /**
     * Returns a frame whose width/height equals aspect, cut from the center of src. For example,
     * 1000x400 at aspect 2 first gives h = 500, which is too tall, so h = 400 and w = 800, and the
     * shift is (-100, 0).
     */
    fun roundCorners(src: Bitmap, aspect: Float, radius: Float): Bitmap {
        var w = src.width
        var h = (src.width / aspect).toInt()
        if (h > src.height) {
            // source is wider than the target ratio: fit by height instead
            h = src.height
            w = (h * aspect).toInt()
        }
        // The floor of 1 keeps createBitmap from getting a zero size when a very wide aspect meets
        // a tiny source.
        w = maxOf(w, 1)
        h = maxOf(h, 1)

        val dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val shader: Shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // center-crop the source into the target frame
        val mat = Matrix()
        // Shifting by half of each side's excess lines up the centers of the source and the frame;
        // CLAMP only shows when the 1-pixel floor makes the frame larger than the source.
        mat.setTranslate(-(src.width - w) / 2f, -(src.height - h) / 2f)
        shader.setLocalMatrix(mat)
        paint.setShader(shader)
        val dstCanvas = Canvas(dst)
        val dstRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        dstCanvas.drawRoundRect(dstRect, radius, radius, paint)
        return dst
    }

    /**
     * A square of the shorter side with radius half that side gives a circle; for example, 300x200
     * becomes 200x200 with radius 100.
     */
    fun toCircle(src: Bitmap): Bitmap =
        roundCorners(src, 1f, minOf(src.width, src.height) / 2f)

    /** Builds "until <time>" while the end time is ahead, else "Happening now". */
    fun describeEndTime(message: PushMessage, nowMs: Long): String {
        val end = message.endsAt
        // An end equal to now, or already past, reads as "Happening now". The time uses the
        // default locale and time zone.
        return if (end > nowMs) {
            "until " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(end))
        }
        else {
            "Happening now"
        }
    }

    /** One channel per quiet/sound combination. */
    fun channelIdFor(message: PushMessage, base: String): String = when {
        // Each quiet/sound pair maps to its own suffix; createChannelIfMissing matches these exact
        // strings.
        !message.isQuiet() && message.hasSound() -> base
        !message.isQuiet() -> base + "_nosound"
        message.hasSound() -> base + "_quiet"
        else -> base + "_quiet_nosound"
    }

    fun createChannelIfMissing(service: AppMintMessagingService, channelId: String, base: String, baseName: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left as it is, so a later change to its name or importance here
        // does not reach devices that already have it.
        if (manager.getNotificationChannel(channelId) != null) return
        // Any id without a known suffix, the bare base included, gets baseName, high importance
        // and sound.
        val (name, importance, silent) = when (channelId) {
            base + "_nosound" -> Triple("$baseName (no sound)", NotificationManager.IMPORTANCE_HIGH, true)
            base + "_quiet" -> Triple("Quiet ${baseName.lowercase()}", NotificationManager.IMPORTANCE_DEFAULT, false)
            base + "_quiet_nosound" -> Triple("Quiet ${baseName.lowercase()} (no sound)", NotificationManager.IMPORTANCE_LOW, true)
            else -> Triple(baseName, NotificationManager.IMPORTANCE_HIGH, false)
        }
        val channel = NotificationChannel(
            channelId, name, importance
        )
        if (silent) {
            channel.setSound(null, null)
            channel.enableVibration(false)
        }
        manager.createNotificationChannel(channel)
    }


    // ---- Image fetch (big picture / large icon) ----

    /**
     * Fetch an image for notification display, with a hard cap so a hostile or huge URL
     * can't OOM the process. Returns null on any failure — the notification ships without
     * the image rather than crashing.
     */
    fun downloadImage(maxSize: Int, url: String): Bitmap? {
        try {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000
                readTimeout = 8000
                instanceFollowRedirects = true
            }
            // The length is -1 when the server sends none; such a check passes and the streaming
            // cap below enforces the limit.
            if (connection.contentLengthLong > 5 * 1024 * 1024) {
                Log.w("AppMintPush", "push image skipped: ${connection.contentLengthLong} bytes exceeds cap")
                connection.disconnect()
                return null
            }
            connection.inputStream.use { input ->
                val buffer = ByteArrayOutputStream()
                val chunk = ByteArray(16 * 1024)
                var total = 0L
                var n: Int
                // read returns -1 at end of stream, which ends the loop; each chunk is counted
                // before it is kept.
                while (input.read(chunk).also { n = it } >= 0) {
                    total += n
                    if (total > 5 * 1024 * 1024) {
                        Log.w("AppMintPush", "push image skipped: body exceeds cap")
                        return null
                    }
                    buffer.write(chunk, 0, n)
                }
                // Decode-twice to cap memory: first pass for bounds, scaled second pass.
                val raw = buffer.toByteArray()
                // A body that BitmapFactory cannot decode yields null here.
                return decodeSampledBitmap(maxSize, raw)
            }
        }
        catch (ex: Exception) {
            Log.w("AppMintPush", "push image fetch failed: ${ex.message}")
            return null
        }
    }

    fun decodeSampledBitmap(maxSize: Int, bytes: ByteArray): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        // double the sample size until the next step would bring both sides below maxSize
        while (bounds.outWidth / (sample * 2) >= maxSize || bounds.outHeight / (sample * 2) >= maxSize) {
            sample *= 2
        }
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
    }

    /**
     * Either image may be null on its own.
     */
    class PushImages(val bigPicture: Bitmap?, val largeIcon: Bitmap?)

    /**
     * The two fetches run one after the other on the calling thread, each with up to 8 s connect
     * and 8 s read timeouts. Only https URLs are fetched, and the minimal style skips both.
     */
    fun loadImages(message: PushMessage): PushImages {
        val iconUrl = message.iconUrl
        val bigUrl = message.imageUrl
        return PushImages(
            if (bigUrl.startsWith("https://") && message.style() != "minimal") downloadImage(900, bigUrl) else null,
            if (iconUrl.startsWith("https://") && message.style() != "minimal") downloadImage(256, iconUrl) else null,
        )
    }

    /**
     * The result is truncated; for example, 24 dp at density 2.625 gives 63 px.
     */
    fun dpToPx(service: AppMintMessagingService, dp: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, service.resources.displayMetrics
    ).toInt()

    fun scaleDown(bmp: Bitmap, maxSize: Int): Bitmap {
        val biggest = maxOf(bmp.width, bmp.height)
        // This returns the same instance, not a copy, when the bitmap already fits or when maxSize
        // is not positive.
        if (biggest <= maxSize || maxSize <= 0) return bmp
        // Both sides share one ratio to keep the shape; for example, 1200x800 with maxSize 600
        // gives 0.5 and 600x400.
        val ratio = maxSize.toFloat() / biggest
        var w = (bmp.width * ratio).toInt()
        var h = (bmp.height * ratio).toInt()
        w = maxOf(w, 1)
        h = maxOf(h, 1)
        return Bitmap.createScaledBitmap(bmp, w, h, true)
    }
}
