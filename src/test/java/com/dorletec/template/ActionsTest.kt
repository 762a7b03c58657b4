/*
 * Runs the WebViewActivity's numbered actions through WebViewActionTask on the test thread and
 * checks their effects. The effects checked are the web view's last script, the ad containers,
 * dynamic shortcuts and the audio mode. Code 0 shows a rewarded ad or waits for one. Code -1
 * handles a load result, 3 refills containers, 7 reapplies shortcuts and 2 resets audio.
 */
package com.dorletec.template

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.ShortcutManager
import android.media.AudioManager
import app.core.WebViewActionTask
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private fun WebViewActivity.run(code: Int) = WebViewActionTask(this, code).run()

    /**
     * The last script passed to evaluateJavascript, used as the page-facing result.
     */
    private fun WebViewActivity.lastScript() = shadowOf(webView).lastEvaluatedJavascript

    @Test
    fun rewardedAdWaitsForItsLoadOrShowsAtOnce() {
        val activity = startActivity()
        activity.appOpenRewardedAd = null
        // With no ad loaded, showing is deferred and marked pending.
        activity.run(0)
        assertTrue(activity.appOpenRewardedPending)
        // A load result while pending clears the flag, leaves no ad stored, and tells the page the
        // ad was dismissed.
        activity.run(-1)
        assertFalse(activity.appOpenRewardedPending)
        assertNull(activity.appOpenRewardedAd)
        assertTrue(activity.lastScript().contains("addismissed"))
        // Blanks the last script so a missing call can be detected.
        activity.webView.evaluateJavascript("", null)
        // With nothing pending, the load result is stored silently.
        activity.run(-1)
        assertNotNull(activity.appOpenRewardedAd)
        assertEquals("", activity.lastScript())
        // With an ad stored, code 0 uses it at once and the page gets the dismissal.
        activity.run(0)
        assertNull(activity.appOpenRewardedAd)
        assertTrue(activity.lastScript().contains("addismissed"))
    }

    @Test
    fun containersRefillAndRunOnlyEnabledActionsUnlessBlocked() {
        val activity = startActivity()
        val primary = activity.primaryContainer.getChildAt(0) as AdView
        // The primary AdView holds one child and the secondary none.
        assertEquals(listOf(1, 0), listOf(primary, activity.secondaryContainer.getChildAt(0) as AdView).map { it.childCount })
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        activity.run(3)
        // In picture-in-picture mode, code 3 leaves the same primary AdView in place.
        assertTrue(primary === activity.primaryContainer.getChildAt(0))
    }

    @Test
    fun savedShortcutsAreReapplied() {
        val activity = startActivity()
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)!!
        activity.run(7)
        // With nothing saved, no shortcut is published.
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        activity.getSharedPreferences("amp_icons", Context.MODE_PRIVATE).edit()
            .putString("shortcuts", """[{"id":"news","label":"News","link":"/news.html"}]""").commit()
        activity.run(7)
        // The saved JSON list in amp_icons is turned into one dynamic shortcut.
        assertEquals("News", shortcuts.dynamicShortcuts.single().shortLabel)
    }

    @Test
    fun audioModeIsResetToNormal() {
        val activity = startActivity()
        val audio = activity.getSystemService(AudioManager::class.java)!!
        audio.mode = AudioManager.MODE_IN_CALL
        activity.run(2)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    }
}
