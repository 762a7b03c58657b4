package com.dorletec.template

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import example.push.PushServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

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

/**
 * Hosts whose https URLs go to http://127.0.0.1:port, at the JVM's URL layer (installed once per
 * JVM, so the map lives in the system properties); any other https host is unknown.
 */
@Suppress("UNCHECKED_CAST")
val routes = System.getProperties().computeIfAbsent("test.routes") {
    ConcurrentHashMap<String, Int>().also { map ->
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection =
                    URL("http", "127.0.0.1", map[u.host] ?: throw UnknownHostException(u.host), u.file).openConnection()
            }
        }
    }
} as MutableMap<String, Int>

/** A loopback server that answers every request with [status], [type] and [body]; its port. */
fun serve(status: Int, type: String = "application/octet-stream", body: ByteArray = ByteArray(0)): Int =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") {
            it.responseHeaders.add("Content-Type", type)
            it.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        start()
    }.address.port

fun png(width: Int, height: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

private val standIn by lazy { PushServer(0) }

/** The push and stats stand-in, emptied, with both hosts routed to it. */
fun pushStandIn(): PushServer = standIn.apply {
    profiles.clear()
    events.clear()
    routes["push.example"] = port()
    routes["stats.example"] = port()
}

/** Waits up to five seconds for [value] to give something, running what is posted to the main thread. */
fun <T> await(value: () -> T?): T {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}
