/*
 * Robolectric tests that drive WebViewActivity through its WebView shadow, menu clicks and
 * dialogs. Each test starts a fresh activity with startActivity(). Page content is read with
 * fetch(), which asks the WebView client's shouldInterceptRequest directly. Each config-dependent
 * test swaps in an AppConfig after setup, then repeats the action to check the other branch.
 */
package com.dorletec.template

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun startPageLoadsFromTheBundle() {
        val webView = startActivity().webView
        assertEquals(WebViewActivity.START_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.fetch(WebViewActivity.START_URL)!!.contains("<title>Template</title>"))
        // A path absent from the bundle gives no response at all (null), not an empty body.
        assertNull(webView.fetch("https://appassets.androidplatform.net/assets/www/missing.js"))
    }

    @Test
    fun exitFinishesAtOnceOrAfterConfirmation() {
        // Only exitConfirmation is set here. The second activity keeps its default config, which
        // asks for confirmation first.
        val direct = startActivity().apply { config = AppConfig(JSONObject("""{"exitConfirmation":false}""")) }
        shadowOf(direct).clickMenuItem(2)
        assertTrue(direct.isFinishing)
        val confirmed = startActivity()
        shadowOf(confirmed).clickMenuItem(2)
        assertFalse(confirmed.isFinishing)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs whatever the positive button posted to the main thread before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed.isFinishing)
    }

    @Test
    fun privacyDialogShowsConfiguredHtmlAndNothingWhenEmpty() {
        val activity = startActivity()
        shadowOf(activity).clickMenuItem(3)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        val page = shadowOf(shadowOf(dialog).view as WebView).lastLoadDataWithBaseURL
        assertTrue(page.data.contains(activity.config.privacyPolicyHtml))
        // With an empty config, the second click must show no dialog, so the latest dialog is
        // still the first one.
        activity.config = AppConfig(JSONObject("{}"))
        shadowOf(activity).clickMenuItem(3)
        assertSame(dialog, ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun pickedFolderReachesTheFileCallbackAndCancelGivesNull() {
        val activity = startActivity()
        val received = ArrayList<List<Uri>?>()
        val chrome = shadowOf(activity.webView).webChromeClient
        val folder = Uri.parse("content://tree/docs")
        // OK delivers the picked folder as a one-element list. Cancel delivers null even though
        // its result Intent also carries the folder Uri.
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            chrome.onShowFileChooser(activity.webView, ValueCallback { received.add(it?.toList()) }, null)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
            shadowOf(activity).receiveResult(started.intent, result, Intent().setData(folder))
        }
        assertEquals(listOf(listOf(folder), null), received)
        // After each result, the activity drops its stored callback.
        assertSame(null, activity.filePathCallback)
    }
}
