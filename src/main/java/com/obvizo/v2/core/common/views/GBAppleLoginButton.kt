/*
 * Sets up an Apple sign-in button in one of two color schemes. initUI uses the style to choose the
 * fill, border and icon/text colors from two color resources. It hands the fill and border colors
 * to generateBackgroundDrawable, which builds a normal and a pressed rounded shape and puts them
 * in a StateListDrawable used as the background. After that, initUI always sets the localized
 * label in bold and caps the icon height. A null or unmatched style still sets the label and icon
 * height but keeps the existing background and icon styling.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import com.obvizo.chtari7.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.AppleButtonStyle
import com.obvizo.v2.data.SettingsConstants.ButtonStyle

/**
 * The Apple Signin button customized according to GB styles
 */
class GBAppleLoginButton : GBButtonIcon {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * DARK gives a dark fill with a light border and icon tint, and LIGHT gives the reverse, so
     * the content always contrasts with the fill. The styleButtonContent call sits inside each
     * branch, so the icon is restyled only when a background is built.
     */
    fun initUI(style: AppleButtonStyle?, bordered: Boolean) {
        val darkColor = resources.getColor(R.color.apple_signin_dark_color)
        val lightColor = resources.getColor(R.color.apple_signin_light_color)
        val drawable = style?.let {
            when (style) {
                AppleButtonStyle.DARK -> {
                    val drawable = generateBackgroundDrawable(it, darkColor, lightColor, bordered)
                    styleButtonContent(R.drawable.ic_apple_logo, lightColor)
                    drawable
                }
                AppleButtonStyle.LIGHT -> {
                    val drawable = generateBackgroundDrawable(it, lightColor, darkColor, bordered)
                    styleButtonContent(R.drawable.ic_apple_logo, darkColor)
                    drawable
                }
                else -> null
            }
        }
        // The icon height cap is applied whatever the style is, even when no background is built.
        iconView.maxHeight = resources.getDimensionPixelOffset(R.dimen.gbbuttonicon_max_height_login)

        // The background is replaced only when a drawable was built, so a null style keeps
        // whatever background the view already had.
        drawable?.let {
            background = it
        }
        text = Languages.getSigninWithApple()
        // Passing the current typeface keeps its family and only adds the bold style.
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }

    /**
     * fillColor colors both shapes, and strokeColor is used only when bordered is true, as a 1dp
     * stroke. The style only decides whether the pressed fill is lightened or darkened.
     */
    private fun generateBackgroundDrawable(style: AppleButtonStyle,
                                           fillColor: Int,
                                           strokeColor: Int,
                                           bordered: Boolean): StateListDrawable {
        fun onNormalDrawable(): GradientDrawable {
            val nDrawable = UiUtils.generateShape(context, ButtonStyle.SQUARE_ROUNDED_NORMAL)
            nDrawable.setColor(fillColor)
            if (bordered) {
                nDrawable.setStroke(UiUtils.convertDpToPixel(1f, context), strokeColor)
            }
            return nDrawable
        }

        fun onPressedDrawable(): GradientDrawable {
            val pDrawable = UiUtils.generateShape(context, ButtonStyle.SQUARE_ROUNDED_NORMAL)
            // A DARK button lightens its fill when pressed and any other style darkens it, so the
            // pressed state stays visible on both dark and light fills.
            val pressedColor = when (style) {
                AppleButtonStyle.DARK -> UiUtils.getLightenColor(fillColor)
                else -> UiUtils.getDarkenColor(fillColor)
            }
            pDrawable.setColor(pressedColor)
            if (bordered) {
                pDrawable.setStroke(UiUtils.convertDpToPixel(1f, context), strokeColor)
            }
            return pDrawable
        }

        val normalDrawable = onNormalDrawable()
        val pressedDrawable = onPressedDrawable()
        val drawContainer = StateListDrawable()
        // Changing states fades the outgoing drawable out over 100 ms instead of switching at
        // once.
        drawContainer.setExitFadeDuration(100)
        // StateListDrawable uses the first entry whose states match. Because activated comes
        // before pressed, an activated button keeps the normal shape while pressed. The empty
        // state set at the end matches any state, so it is the fallback.
        drawContainer.addState(intArrayOf(android.R.attr.state_activated), normalDrawable)
        drawContainer.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        drawContainer.addState(intArrayOf(), normalDrawable)
        return drawContainer
    }

}
