package com.dorletec.template

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows:
 * `mvn -B test -Dtest=AppHost` (not part of the test run).
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val push = pushStandIn()
        val activity = startActivity()
        PushRegistrar.profileThread?.join()
        val url = shadowOf(activity.webView).lastLoadedUrl
        val title = Regex("<title>(.*?)</title>").find(activity.webView.fetch(url).orEmpty())?.groupValues?.get(1)
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        println("Window: ${activity.title}")
        println("Page:   $url")
        println("Title:  $title")
        println("Push:   " + push.profiles.values.joinToString { "registered ${it.getString("package")} with token ${it.getString("token")}" })
        println("Menu:   " + (0 until menu.size()).joinToString(" | ") { "${menu.getItem(it).title}" })
    }
}
