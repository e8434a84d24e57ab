/*
 * Wraps a material edit text so that it turns quick taps into clicks and takes its text colors
 * from settings. onInterceptTouchEvent watches touches headed for the children and fires
 * performClick on a short ACTION_UP. Setting settingsFont applies the font's colors and also
 * resets the text and hint sizes to a fixed dimension resource.
 */
package com.obvizo.v2.core.common.views.material.edittext

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

import com.obvizo.chtari7.R
import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

open class GBMatEditText : GBUIMatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * A release within 200 ms of the press counts as a click, and its result is returned as the
     * intercept decision. For example, down at 1000 ms and up at 1150 ms gives 150, so it clicks,
     * while an up at 1250 ms does not. Every other event returns false and goes on to the
     * children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_UP) {
                val eventDuration = ev.eventTime - ev.downTime
                if (eventDuration < 200) {
                    return performClick()
                }
            }
        }

        return false
    }

    /**
     * Used to apply the various styles (normal, highlight, bottom line..) that are defined in the Settings
     */
    var settingsFont: GBSettingsFont = GBSettingsFont(null)
        set(value) {
            field = value
            // A selectedColor of 0 means no separate selected color, so the plain color is used as
            // a single text color.
            if (value.selectedColor != 0) {
                val states = arrayOf(intArrayOf(android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_selected))
                // Each color pairs with the state set at the same index: the plain color for the
                // enabled, disabled and unchecked entries, and selectedColor for the checked and
                // selected entries.
                val colors = intArrayOf(value.color, value.color, value.color, value.selectedColor, value.selectedColor)
                val colorStates = ColorStateList(states, colors)
                editText.setTextColor(colorStates)
            } else {
                editText.setTextColor(value.color)
            }

            // The sizes come from a dimension resource, not from the settings font, and are
            // reapplied to both the text and the hint on every assignment.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat())
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat())
        }
}
