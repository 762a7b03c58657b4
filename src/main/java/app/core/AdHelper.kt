package app.core

import com.dorletec.template.AppConfig
import com.dorletec.template.WebViewActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object AdHelper {
    /** Loads the app-open rewarded ad when [config] names its unit; [onLoaded] gets it, [events] its events. */
    @JvmStatic
    fun loadAds(activity: WebViewActivity, config: AppConfig?, onLoaded: ActivityAction, events: ActivityEventHandler) {
        val unit = config?.appOpenRewardedAdUnit
        if (unit.isNullOrEmpty()) return
        RewardedAd.load(activity, unit, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ad.setFullScreenContentCallback(events)
                onLoaded.loadedAd = ad
                activity.runOnUiThread(onLoaded)
            }

            override fun onAdFailedToLoad(error: AdError) =
                Logger.logFailure("app-open rewarded ad not loaded: ", error.message, "WebViewActivity")
        })
    }
}

/** Tells the page the full-screen ad's events. */
class ActivityEventHandler(private val activity: WebViewActivity, @JvmField val code: Int) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() = activity.sendEvent("adshown", null)

    override fun onAdDismissedFullScreenContent() = activity.sendEvent("addismissed", null)

    override fun onAdFailedToShowFullScreenContent(error: AdError) = activity.sendEvent("adfailed", error.message)
}
