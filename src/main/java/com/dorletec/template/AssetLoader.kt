package com.dorletec.template

import android.content.Context
import android.webkit.WebResourceResponse
import java.io.FileNotFoundException
import java.net.URLConnection

/** Answers requests for files of the app's assets. */
class AssetLoader(private val context: Context) {
    /** The asset at [relativePath] with its MIME type, or null when there is none. */
    fun shouldInterceptRequest(relativePath: String): WebResourceResponse? {
        val stream = try {
            context.assets.open(relativePath)
        } catch (e: FileNotFoundException) {
            return null
        }
        return WebResourceResponse(mimeType(relativePath), "utf-8", stream)
    }

    private fun mimeType(path: String): String = when (path.substringAfterLast('.').lowercase()) {
        "js", "mjs" -> "text/javascript"
        "css" -> "text/css"
        "json" -> "application/json"
        "svg" -> "image/svg+xml"
        "wasm" -> "application/wasm"
        "webp" -> "image/webp"
        else -> URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
    }
}
