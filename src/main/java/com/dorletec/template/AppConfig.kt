package com.dorletec.template

import android.content.Context
import org.json.JSONObject

/** The app's settings, read from assets/app_config.json. */
class AppConfig(json: JSONObject) {
    @JvmField
    val exitConfirmationEnabled = json.optBoolean("exitConfirmation", false)

    @JvmField
    val primaryActionEnabled = json.optBoolean("primaryAction", false)

    @JvmField
    val secondaryActionEnabled = json.optBoolean("secondaryAction", false)

    val privacyPolicyHtml: String = json.optString("privacyPolicyHtml", "")

    /** Ad units of the app-open rewarded ad and the banners; empty turns the ad off. */
    @JvmField
    val appOpenRewardedAdUnit: String = json.optString("appOpenRewardedAdUnit", "")

    @JvmField
    val bannerAdUnit: String = json.optString("bannerAdUnit", "")

    companion object {
        @JvmStatic
        fun load(context: Context) = AppConfig(JSONObject(context.assets.open("app_config.json").bufferedReader().use { it.readText() }))
    }
}
