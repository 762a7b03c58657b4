package app.core

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

abstract class SignalGeneratorBase {
    abstract fun generateSignal(context: Context, name: String, format: AdFormatEnum, listener: SignalListener, reporter: ErrorReporter)

    abstract fun generateSignalForFormat(context: Context, format: AdFormatEnum, listener: SignalListener, reporter: ErrorReporter)
}

class RequestBuilder {
    fun newAdRequestBuilder() = AdRequest.Builder()
}

enum class AdFormatEnum { INTERSTITIAL, REWARDED, BANNER }

fun interface SignalListener {
    fun onSignal(name: String, signal: String)
}

fun interface ErrorReporter {
    fun onError(name: String, message: String)
}

/** Gives [listener] the signal under its name, or reports the error. */
class SignalCallback(private val listener: SignalListener, val extra: Any?, private val reporter: ErrorReporter) {
    fun onSuccess(name: String, signal: String) = listener.onSignal(name, signal)

    fun onFailure(name: String, message: String) = reporter.onError(name, message)
}

/** The ads SDK's query callback, carrying the signal name and the callback to answer. */
class QueryCallbackHolder : QueryInfoGenerationCallback() {
    @JvmField
    var signalName: String = ""

    @JvmField
    var callback: SignalCallback? = null

    override fun onSuccess(queryInfo: QueryInfo) {
        callback?.onSuccess(signalName, queryInfo.query)
    }

    override fun onFailure(message: String) {
        callback?.onFailure(signalName, message)
    }
}
