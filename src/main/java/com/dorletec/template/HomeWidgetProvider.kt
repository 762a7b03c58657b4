package com.dorletec.template

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import app.core.HomeWidgetUtil
import org.json.JSONObject

/** The home screen widget: draws the config the page set (layouts card, list and progress). */
class HomeWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetManager.updateAppWidget(appWidgetIds, views(context, loadConfig(context)))
    }

    companion object {
        private val ITEMS = intArrayOf(R.id.widget_item0, R.id.widget_item1, R.id.widget_item2)
        private val IMAGES = intArrayOf(R.id.widget_item0_image, R.id.widget_item1_image, R.id.widget_item2_image)
        private val TITLES = intArrayOf(R.id.widget_item0_title, R.id.widget_item1_title, R.id.widget_item2_title)
        private val BUTTONS = intArrayOf(R.id.widget_button0, R.id.widget_button1)

        private fun prefs(context: Context) = context.getSharedPreferences("amp_widget", Context.MODE_PRIVATE)

        @JvmStatic
        fun loadConfig(context: Context): JSONObject? = prefs(context).getString("config", null)?.let { JSONObject(it) }

        /** Saves the config's CONFIG_KEYS and returns what was saved. */
        @JvmStatic
        fun saveConfig(context: Context, config: JSONObject): JSONObject {
            val kept = JSONObject()
            for (key in HomeWidgetUtil.CONFIG_KEYS) if (config.has(key)) kept.put(key, config.get(key))
            prefs(context).edit().putString("config", kept.toString()).apply()
            return kept
        }

        @JvmStatic
        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, HomeWidgetProvider::class.java))
            if (ids.isNotEmpty()) manager.updateAppWidget(ids, views(context, loadConfig(context)))
        }

        private fun views(context: Context, config: JSONObject?): RemoteViews {
            val cfg = config ?: JSONObject()
            val layout = cfg.optString("layout", "card")
            val views = RemoteViews(context.packageName, when (layout) {
                "list" -> R.layout.widget_list
                "progress" -> R.layout.widget_progress
                else -> R.layout.widget_card
            })
            views.setOnClickPendingIntent(R.id.widget_root, open(context, null, 0))
            views.setTextViewText(R.id.widget_subtitle, cfg.optString("subtitle"))
            HomeWidgetUtil.loadCachedBitmap(context, cfg.optString("bgImage", ""))?.let { views.setImageViewBitmap(R.id.widget_bg, it) }
            val items = cfg.optJSONArray("items")
            for (i in 0 until if (layout == "list") 3 else if (layout == "progress") 0 else 1) {
                val item = items?.optJSONObject(i)
                views.setViewVisibility(ITEMS[i], if (item == null) View.GONE else View.VISIBLE)
                if (item == null) continue
                views.setTextViewText(TITLES[i], item.optString("title"))
                HomeWidgetUtil.loadCachedBitmap(context, item.optString("image", ""))?.let { views.setImageViewBitmap(IMAGES[i], it) }
            }
            if (layout == "progress") views.setProgressBar(R.id.widget_progress, 100, cfg.optInt("progress", 0).coerceIn(0, 100), false)
            val buttons = cfg.optJSONArray("buttons")
            for (i in BUTTONS.indices) {
                val button = buttons?.optJSONObject(i)
                views.setViewVisibility(BUTTONS[i], if (button == null) View.GONE else View.VISIBLE)
                if (button == null) continue
                views.setTextViewText(BUTTONS[i], button.optString("label"))
                views.setOnClickPendingIntent(BUTTONS[i], open(context, HomeWidgetUtil.normalizePath(button.optString("path"), "/index.html"), i + 1))
            }
            return views
        }

        /** Opens the app, on the bundled page at [path] when there is one. */
        private fun open(context: Context, path: String?, requestCode: Int): PendingIntent {
            val intent = Intent(context, WebViewActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (path != null) intent.putExtra(WebViewActivity.EXTRA_LINK, path)
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
