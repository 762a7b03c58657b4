/*
 * Runs one activity step chosen by an integer code. Codes 0 to 7 each map to a fixed step on the
 * given WebViewActivity, and any other code loads ads. Each run reads or changes that activity's
 * fields and containers, so the task depends on the activity still being usable when it runs.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log
import android.view.ViewGroup
import com.dorletec.template.WebViewActivity

internal class WebViewActionTask(@field:JvmField val activity: WebViewActivity, @field:JvmField val action: Int) : Runnable {

    override fun run() {
        when (action) {
            // With no ad loaded yet, the pending flag and request time are recorded for whatever
            // handles the later load.
            0 -> if (activity.appOpenRewardedAd != null) {
                activity.showAppOpenRewardedAd()
            } else {
                activity.appOpenRewardedPending = true
                activity.appOpenRewardedRequestedAt = System.currentTimeMillis()
                Log.w("WebViewActivity", "App-open rewarded requested but ad not yet loaded; will show on load")
            }
            1 -> activity.applyState(0)
            2 -> try {
                val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // The mode is changed only when it differs from MODE_NORMAL, and failures are
                // logged, not thrown.
                if (am.getMode() != AudioManager.MODE_NORMAL) am.setMode(AudioManager.MODE_NORMAL)
            } catch (e: Exception) { Logger.logFailure("Failed to reset audio mode: ", e.message, "WebViewActivity") }
            // Skipped entirely while refresh is blocked. Otherwise each non-null container is
            // emptied and given a fresh view before the enabled actions run.
            3 -> if (!activity.isContainerRefreshBlocked()) {
                val primary: ViewGroup? = activity.primaryContainer
                if (primary != null) {
                    primary.removeAllViews()
                    primary.addView(activity.createContainerView())
                }
                val secondary: ViewGroup? = activity.secondaryContainer
                if (secondary != null) {
                    secondary.removeAllViews()
                    secondary.addView(activity.createContainerView())
                }
                if (activity.config.primaryActionEnabled) activity.runPrimaryAction()
                if (activity.config.secondaryActionEnabled) activity.runSecondaryAction()
            }
            4 -> activity.handlePendingTask()
            5 -> activity.handleScheduledTask()
            // Acts only in picture-in-picture. REORDER_TO_FRONT with SINGLE_TOP brings the
            // existing activity forward instead of stacking a new one, and the extra marks the
            // intent as an expand request.
            6 -> if (activity.isInPictureInPictureMode()) try {
                val expand = Intent(activity, WebViewActivity::class.java)
                expand.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                expand.putExtra("appmint_pip_expand", true)
                activity.startActivity(expand)
            } catch (e: Exception) {
                Logger.logFailure("could not leave picture-in-picture: ", e.message, "WebViewActivity")
            }
            7 -> {
                // Re-applies the shortcuts saved in preferences.
                val cached = activity.getSharedPreferences("amp_icons", Context.MODE_PRIVATE).getString("shortcuts", null)
                // Nothing happens when no shortcuts were saved.
                if (cached != null) activity.applyShortcuts(cached)
            }
            else -> {
                // Any code outside 0 to 7 loads ads, with fixed codes 6 and 1 for the action and
                // the event handler.
                val cfg = activity.config
                val activityAction = ActivityAction(activity, 6)
                val eventHandler = ActivityEventHandler(activity, 1)
                AdHelper.loadAds(activity, cfg, activityAction, eventHandler)
            }
        }
    }
}
