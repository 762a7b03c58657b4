/*
 * Downloads a URL off the UI thread into the app cache and hands the outcome back to the activity
 * on the UI thread. FetchTask sends the WebView's cookies and user agent, saves the body under a
 * name built from the headers, then posts an ActivityAction with the file or, on any exception, an
 * ActivityErrorAction. FetchLauncher only queues a BackgroundAction on the activity's background
 * executor, and CalendarTask forwards its call and argument to CalendarPlugin.z.
 */
package app.core

import android.util.Log
import android.webkit.CookieManager
import com.capacitorjs.plugins.calendar.CalendarPlugin
import com.getcapacitor.PluginCall
import com.dorletec.template.FileTypes
import com.dorletec.template.WebViewActivity
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class FetchTask(private val url: String, private val activity: WebViewActivity, private val detail: String) : () -> Unit {
	override fun invoke() {
		var c: HttpURLConnection? = null
		try {
			c = URL(url).openConnection() as HttpURLConnection
			c.instanceFollowRedirects = true
			CookieManager.getInstance().getCookie(url)?.let {
				c.setRequestProperty("Cookie", it)
			}
			// Request headers must be set before getHeaderField, because that call opens the
			// connection and HttpURLConnection rejects request properties afterwards.
			c.setRequestProperty("User-Agent", activity.webView.settings.userAgentString)
			val name = FileTypes.fileName(
				WebViewActivity.guessFileName(url, c.getHeaderField("Content-Disposition"), c.contentType),
				c.contentType
			)
			// A fresh random subdirectory keeps two downloads with the same file name from
			// overwriting each other.
			val outDir =
				File(File(activity.cacheDir, "opened"), UUID.randomUUID().toString())
			outDir.mkdirs()
			val outFile = File(outDir, name)
			c.inputStream.use { input ->
				FileOutputStream(outFile).use { output ->
					input.copyTo(output)
				}
			}
			val mime = FileTypes.mimeType(name, c.contentType)
			activity.runOnUiThread(
				ActivityAction(
					activity,
					outFile,
					name,
					mime,
					detail,
					2
				)
			)
		} catch (e: Exception) {
			Log.w("WebViewActivity", "fetch for $detail failed: ${e.message}")
			activity.runOnUiThread(
				ActivityErrorAction(
					activity,
					e,
					1
				)
			)
		} finally {
			// Runs on success and failure alike, and is skipped when openConnection itself threw.
			c?.disconnect()
		}
	}
}

class FetchLauncher(private val activity: WebViewActivity, private val url: String, private val detail: String) : () -> Unit {
	override fun invoke() {
		activity.backgroundExecutor().execute(BackgroundAction(activity, url, detail, 7))
	}
}

class CalendarTask(private val plugin: CalendarPlugin, private val call: PluginCall, private val argument: String) : () -> Any? {
	override fun invoke(): Any? {
		return CalendarPlugin.z(plugin, call, argument)
	}
}
