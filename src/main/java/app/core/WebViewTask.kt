/*
 * WebViewTask is a function object whose invoke runs one of three jobs, picked by a type code that
 * the chosen constructor sets: writing an NDEF message to a tag, downloading and decoding an
 * image, or opening a URI in another app. The payload field holds a Tag, a nullable String or a
 * Uri to match that code, and each job casts it back. Outcomes and errors are posted to the
 * activity through runOnUiThread with small task objects, while the work itself runs on whatever
 * thread calls invoke.
 */
package app.core

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.net.Uri
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.util.Log
import android.widget.Toast
import com.dorletec.template.IntentFactory
import com.dorletec.template.WebViewActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Background work started by [WebViewActivity]: writes an NDEF message to a tag,
 * loads a bitmap from a URL, or opens a URI in another app. Results are handed
 * back on the UI thread.
 */
internal class WebViewTask private constructor(
    private val type: Int,
    private val activity: WebViewActivity,
    private val payload: Any?,
    private val data: String,
    private val message: String,
) : () -> Any? {

    /** Opens [uri] with the given MIME type in another app. */
    constructor(activity: WebViewActivity, uri: Uri, data: String, message: String) :
        this(2, activity, uri, data, message)

    /** Writes the NDEF message described by the JSON in [data] to [tag]. */
    constructor(data: String, tag: Tag, activity: WebViewActivity, message: String) :
        this(0, activity, tag, data, message)

    /** Loads a bitmap from the URL in [data]. */
    constructor(
        data: String,
        bridge: WebViewActivity.JsBridge,
        activity: WebViewActivity,
        message: String,
        tag: String?,
    ) : this(1, activity, tag, data, message)

    /**
     * Codes come only from the constructors (0 for the tag, 1 for the image, 2 for the URI), so
     * each branch's cast of payload matches what was stored.
     */
    override fun invoke(): Any? = when (type) {
        0 -> writeTag()
        1 -> fetchBitmap()
        else -> openUri()
    }

    private fun writeTag() {
        val tag = payload as Tag
        try {
            // A message that cannot be built is rethrown as a SyntaxError before the tag is
            // connected, and the outer catch reports it like any other failure.
            val ndefMessage = try {
                NdefCodec.buildMessage(data)
            } catch (e: Exception) {
                throw WebViewActivity.JsException("SyntaxError", e.message ?: "Invalid NDEF message")
            }
            // The JSON is parsed again only for this flag, and overwriting is the default when the
            // key is absent.
            val overwrite = JSONObject(data).optBoolean("overwrite", true)
            val ndef = Ndef.get(tag)
            if (ndef == null) {
                // Not NDEF yet: format the tag with the message instead.
                val formatable = NdefFormatable.get(tag)
                    ?: throw WebViewActivity.JsException("NotSupportedError", "Tag does not support NDEF")
                formatable.connect()
                // Closing runs even when format throws, and any close error is swallowed so it
                // cannot hide the format result.
                try {
                    formatable.format(ndefMessage)
                } finally {
                    try {
                        formatable.close()
                    } catch (e: Exception) {
                    }
                }
                activity.runOnUiThread(ActivityRunnable(12, activity, message))
                return
            }
            ndef.connect()
            try {
                if (!ndef.isWritable) {
                    throw WebViewActivity.JsException("NotAllowedError", "Tag is read-only")
                }
                if (!overwrite) {
                    // Only empty records may be replaced when overwrite is off.
                    val existing = ndef.ndefMessage
                    // A tag with no message, or one whose records are all TNF_EMPTY, still accepts
                    // the write. A single text record makes it fail with NotAllowedError.
                    if (existing != null) {
                        for (record in existing.records) {
                            if (record.tnf != NdefRecord.TNF_EMPTY) {
                                throw WebViewActivity.JsException(
                                    "NotAllowedError",
                                    "The tag already holds NDEF records and overwrite is false"
                                )
                            }
                        }
                    }
                }
                // The size is checked before writing. For example, a maxSize of 137 bytes with a
                // 140-byte message fails here and leaves the tag unchanged.
                if (ndef.maxSize < ndefMessage.byteArrayLength) {
                    throw WebViewActivity.JsException(
                        "NotSupportedError",
                        "Tag too small (" + ndef.maxSize + " bytes available)"
                    )
                }
                ndef.writeNdefMessage(ndefMessage)
            } finally {
                try {
                    ndef.close()
                } catch (e: Exception) {
                }
            }
            // Success is posted only after the connection has been closed.
            activity.runOnUiThread(NfcResultTask(activity, message, 0))
        } catch (e: Exception) {
            Log.e("NFC", "Write failed", e)
            // The pair's second element is passed before its first in the NfcStatusTask arguments.
            val errorPayload = WebViewActivity.errorPair("Write failed", e)
            activity.runOnUiThread(NfcStatusTask(activity, errorPayload.second, message, errorPayload.first))
        }
    }

    private fun fetchBitmap() {
        val tag = payload as String?
        var img: Bitmap? = null
        // A blank URL skips the network. A bad URL, a timeout (4 seconds for connect and for read)
        // or an image that cannot be decoded all turn into null through getOrNull, so the result
        // task is always posted, possibly without an image.
        if (data.isNotBlank()) {
            img = runCatching {
                val conn = URL(data).openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 4000
                    conn.readTimeout = 4000
                    val bytes = conn.inputStream.use { s -> s.readBytes() }
                    WebViewActivity.decodeBitmap(512, bytes)
                } finally {
                    conn.disconnect()
                }
            }.getOrNull()
        }
        activity.runOnUiThread(ImageResultTask(activity, message, tag, img, 2))
    }

    private fun openUri() {
        val uri = payload as Uri
        try {
            // Only the case where no app can handle the intent is caught, and the user then sees a
            // long toast naming message.
            activity.startActivity(IntentFactory.buildViewIntent(uri, data))
        } catch (e: ActivityNotFoundException) {
            activity.runOnUiThread {
                Toast.makeText(activity, "No app on this phone opens " + message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
