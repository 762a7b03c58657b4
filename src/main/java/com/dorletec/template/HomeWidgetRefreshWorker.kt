package com.dorletec.template

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.HomeWidgetUtil
import org.json.JSONObject

/** Replaces the widget config with the one at its `refreshUrl`; a failed download is retried. */
class HomeWidgetRefreshWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val url = HomeWidgetProvider.loadConfig(applicationContext)?.optString("refreshUrl", "").orEmpty()
        if (url.isBlank()) return Result.success()
        val config = try {
            JSONObject(String(HomeWidgetUtil.downloadBytes(1024 * 1024, url, "application/json"), Charsets.UTF_8))
        } catch (e: Exception) {
            Log.w("HomeWidget", "widget refresh failed: " + e.message)
            return Result.retry()
        }
        val saved = HomeWidgetProvider.saveConfig(applicationContext, config)
        HomeWidgetUtil.cacheWidgetImages(applicationContext, saved)
        HomeWidgetProvider.updateAll(applicationContext)
        return Result.success()
    }
}
