package app.core

import android.graphics.Bitmap
import android.util.Base64
import android.widget.Toast
import com.dorletec.template.WebViewActivity
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/** Tells the page that the NFC write named by [callId] wrote the tag. */
class NfcResultTask(private val activity: WebViewActivity, private val callId: String, @JvmField val code: Int) : Runnable {
    override fun run() = activity.answer(callId, null, "written")
}

/** Tells the page that the NFC write named by [callId] formatted the tag with the message. */
class ActivityRunnable(@JvmField val code: Int, private val activity: WebViewActivity, private val callId: String) : Runnable {
    override fun run() = activity.answer(callId, null, "formatted")
}

/** Tells the page that the NFC write named by [callId] failed, with the error's name and message. */
class NfcStatusTask(
    private val activity: WebViewActivity,
    private val errorMessage: String,
    private val callId: String,
    private val errorName: String,
) : Runnable {
    override fun run() = activity.reject(callId, errorName, errorMessage)
}

/** Gives the page the picture of the call [callId] as a data: URL, or null, with the page's [tag]. */
class ImageResultTask(
    private val activity: WebViewActivity,
    private val callId: String,
    private val tag: String?,
    private val bitmap: Bitmap?,
    @JvmField val code: Int,
) : Runnable {
    override fun run() {
        val url = bitmap?.let {
            val png = ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
            "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        }
        activity.answer(callId, null, JSONObject().put("tag", tag).put("picture", url ?: JSONObject.NULL))
    }
}

/** Tells the page and the user that a download failed. */
class ActivityErrorAction(private val activity: WebViewActivity, private val error: Exception, @JvmField val code: Int) : Runnable {
    override fun run() {
        Toast.makeText(activity, "Download failed: " + error.message, Toast.LENGTH_LONG).show()
        activity.sendEvent("downloadfailed", error.message)
    }
}

/** Downloads [url] on the background thread it runs on. */
class BackgroundAction(
    private val activity: WebViewActivity,
    private val url: String,
    private val detail: String,
    @JvmField val code: Int,
) : Runnable {
    override fun run() {
        FetchTask(url, activity, detail).invoke()
    }
}
