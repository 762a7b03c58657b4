package com.dorletec.template

import app.core.WebViewActivityListener

class ActivityBridge(@JvmField val host: WebViewActivity, @JvmField val listener: WebViewActivityListener)
