/*
 * Holds the WebViewActivity it is given as a public JVM field and does nothing else.
 */
package com.dorletec.template.extras

import com.dorletec.template.WebViewActivity

class ActivityHelper(@JvmField val host: WebViewActivity)
