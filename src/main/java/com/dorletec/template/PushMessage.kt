package com.dorletec.template

import android.graphics.Color
import org.json.JSONArray

/** A push as its data map carries it. */
class PushMessage(data: Map<String, String>) {
    class Button(val label: String, val link: String)

    val sendId = data["sendId"].orEmpty()
    val title = data["title"].orEmpty()
    val body = data["body"].orEmpty()
    val link = data["link"].orEmpty()
    val iconUrl = data["icon"].orEmpty()
    val imageUrl = data["image"].orEmpty()
    /** When the event ends, in ms since the epoch; 0 when it has no end. */
    val endsAt = data["endsAt"]?.toLongOrNull() ?: 0L
    private val color = data["color"]
    private val style = data["style"].orEmpty()
    private val quiet = data["quiet"] == "true"
    private val sound = data["sound"] != "false"
    val buttons: List<Button> = runCatching {
        val array = JSONArray(data["buttons"] ?: "[]")
        (0 until array.length()).map { array.getJSONObject(it).run { Button(getString("label"), optString("link", link)) } }
    }.getOrDefault(emptyList())

    fun accentColor(): Int? = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    fun style() = style

    fun isQuiet() = quiet

    fun hasSound() = sound
}
