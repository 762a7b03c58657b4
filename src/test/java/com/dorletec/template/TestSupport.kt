package com.dorletec.template

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A GET request for [url], as the WebView hands it to its client. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** What the WebView's client answers for [url], as text. */
fun WebView.fetch(url: String): String? =
    shadowOf(this).webViewClient.shouldInterceptRequest(this, request(url))?.data?.bufferedReader()?.readText()

fun startActivity(): WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
