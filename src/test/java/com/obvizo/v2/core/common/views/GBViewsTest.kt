/*
 * Checks on Robolectric how the Apple login button and the material edit text style themselves.
 * The Apple button is built from a style and checked through its state-list background, icon,
 * label and text; a null style must leave a preset background in place. The edit text is given
 * GBSettingsFont values to check its colour list and text size. It is also fed raw ACTION_UP
 * events to check which taps count as clicks.
 */
package com.obvizo.v2.core.common.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import com.obvizo.chtari7.R
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants.AppleButtonStyle
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GBViewsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Picks the first state entry that matches the given single state and casts it to a
     * GradientDrawable; state 0 is no real attribute, so it only matches an entry that needs no
     * state, which is the unpressed fill.
     */
    private fun fill(drawable: StateListDrawable, state: Int): GradientDrawable =
        drawable.getStateDrawable(drawable.findStateDrawableIndex(intArrayOf(state))) as GradientDrawable

    private fun assertAppleButton(style: AppleButtonStyle, fillColor: Int, contentColor: Int) {
        val button = GBAppleLoginButton(context)
        button.initUI(style, true)

        val background = button.background as StateListDrawable
        val normal = fill(background, 0)
        assertEquals(fillColor, normal.color!!.defaultColor)
        assertEquals(contentColor, shadowOf(normal).strokeColor)
        // The stroke is expected to be one dp truncated to whole pixels, e.g. 1 px at density 1.0.
        assertEquals(context.resources.displayMetrics.density.toInt(), shadowOf(normal).strokeWidth)
        // The pressed fill need only differ from the normal one; its exact shade is not checked.
        assertNotEquals(fillColor, fill(background, android.R.attr.state_pressed).color!!.defaultColor)
        assertNotNull(button.iconView.drawable)
        assertEquals("Sign in with Apple", button.text)
        assertEquals(contentColor, button.textView.currentTextColor)
        assertTrue(button.textView.typeface.isBold)
    }

    @Test
    fun appleButtonIsStyledDarkOrLight() {
        assertAppleButton(AppleButtonStyle.DARK, Color.BLACK, Color.WHITE)
        assertAppleButton(AppleButtonStyle.LIGHT, Color.WHITE, Color.BLACK)
    }

    @Test
    fun appleButtonWithoutStyleKeepsItsBackground() {
        val button = GBAppleLoginButton(context)
        val background = ColorDrawable(Color.RED)
        button.background = background
        // A null style and false must leave the background set above as the very same object while
        // still giving the label.
        button.initUI(null, false)
        assertSame(background, button.background)
        assertEquals("Sign in with Apple", button.text)
    }

    @Test
    fun settingsFontSetsColorsAndTextSize() {
        val textSize = context.resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat()
        val editText = GBMatEditText(context)

        // With a selectedColor the text colours become a stateful list whose default is the plain
        // colour.
        editText.settingsFont = GBSettingsFont(JSONObject("""{"color":"#112233","selectedColor":"#445566"}"""))
        val colors = editText.editText.textColors
        assertTrue(colors.isStateful)
        assertEquals(Color.parseColor("#112233"), colors.defaultColor)
        assertEquals(textSize, editText.editText.textSize)
        assertEquals(textSize, editText.hintView.textSize)

        // Without selectedColor GBSettingsFont yields 0, and the edit text then gets a single,
        // non-stateful colour.
        editText.settingsFont = GBSettingsFont(JSONObject("""{"color":"#112233"}"""))
        assertFalse(editText.editText.textColors.isStateful)
        assertEquals(Color.parseColor("#112233"), editText.editText.currentTextColor)
    }

    @Test
    fun shortTapIsAClick() {
        val editText = GBMatEditText(context)
        var clicks = 0
        editText.setOnClickListener { clicks++ }

        // Both events are ACTION_UP with a down time of 0, so the event time is the press length:
        // 150 ms is intercepted and clicks once, while 500 ms is let through without a click.
        assertTrue(editText.onInterceptTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        assertFalse(editText.onInterceptTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        assertEquals(1, clicks)
    }
}
