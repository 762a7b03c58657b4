package app.core

import android.app.Dialog
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorletec.template.WebViewActivity

/** The result of a builder that only acts. */
object VoidResult

object Checks {
    /** Throws for the missing value [name]. */
    @JvmStatic
    fun fail(name: String): Nothing = throw IllegalStateException("$name is not loaded")
}

class ValueHolder {
    @JvmField
    var value: Any? = null
}

object Texts {
    @JvmStatic
    fun concat(first: String, second: String, third: String) = first + second + third
}

/** Opens a tapped link of the privacy policy outside the dialog held in [dialogHolder], and closes it. */
class PrivacyPolicyWebViewClient(private val dialogHolder: ValueHolder, private val host: WebViewActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        runCatching { host.startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
        (dialogHolder.value as? Dialog)?.dismiss()
        return true
    }
}

class CallbackHelper(@JvmField val host: WebViewActivity, @JvmField val callback: WebViewActivityCallback)

class WebViewActivityCallback(@JvmField val host: WebViewActivity, @JvmField val code: Int)

class WebViewActivityListener(@JvmField val host: WebViewActivity, @JvmField val code: Int)
