package app.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dorletec.template.IntentFactory
import com.dorletec.template.WebViewActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import org.json.JSONObject
import java.io.File

/**
 * Work for the UI thread: code 6 keeps the loaded app-open rewarded ad and shows it when the page
 * already asked for it; code 2 opens a downloaded file in another app and tells the page.
 */
class ActivityAction private constructor(
    private val activity: WebViewActivity,
    @JvmField val code: Int,
    private val file: File?,
    private val name: String?,
    private val mime: String?,
    private val detail: String?,
) : Runnable {
    @JvmField
    var loadedAd: RewardedAd? = null

    constructor(activity: WebViewActivity, code: Int) : this(activity, code, null, null, null, null)

    constructor(activity: WebViewActivity, file: File, name: String, mime: String, detail: String, code: Int) :
        this(activity, code, file, name, mime, detail)

    override fun run() {
        if (code == 6) {
            activity.appOpenRewardedAd = loadedAd
            if (activity.appOpenRewardedPending) activity.showAppOpenRewardedAd()
            return
        }
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file!!)
        try {
            activity.startActivity(IntentFactory.buildViewIntent(uri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No app on this phone opens $name", Toast.LENGTH_LONG).show()
        }
        activity.answer(detail, null, JSONObject().put("name", name).put("mimeType", mime))
    }
}
