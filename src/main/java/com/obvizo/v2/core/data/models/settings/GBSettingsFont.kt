package com.obvizo.v2.core.data.models.settings

import android.graphics.Color

import org.json.JSONObject

/**
 * A font entry of the app's settings; a missing colour is black and a missing selected colour is 0 (none)
 */
class GBSettingsFont(font: JSONObject?) {

    val color: Int = parseColor(font, "color", Color.BLACK)
    val selectedColor: Int = parseColor(font, "selectedColor", 0)

    private fun parseColor(font: JSONObject?, key: String, defaultColor: Int): Int {
        return if (font != null && font.has(key)) Color.parseColor(font.getString(key)) else defaultColor
    }
}
