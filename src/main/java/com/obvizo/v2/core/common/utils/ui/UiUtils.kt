package com.obvizo.v2.core.common.utils.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

import com.obvizo.v2.data.SettingsConstants.ButtonStyle

object UiUtils {

    /** Part of the way a colour is moved towards white or black */
    private const val COLOR_SHADE_FACTOR = 0.2f

    /**
     * Creates the background shape of a button of the given style
     */
    fun generateShape(context: Context, style: ButtonStyle): GradientDrawable {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        if (style == ButtonStyle.SQUARE_ROUNDED_NORMAL) {
            shape.cornerRadius = convertDpToPixel(6f, context).toFloat()
        }
        return shape
    }

    fun convertDpToPixel(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    fun getLightenColor(color: Int): Int = blendColor(color, 255)

    fun getDarkenColor(color: Int): Int = blendColor(color, 0)

    private fun blendColor(color: Int, target: Int): Int {
        fun blend(component: Int) = (component + (target - component) * COLOR_SHADE_FACTOR).toInt()
        return Color.argb(Color.alpha(color), blend(Color.red(color)), blend(Color.green(color)), blend(Color.blue(color)))
    }

    /**
     * Scales the bitmap to fit in width x height, keeping its ratio
     */
    fun resizeScaledBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val ratio = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
    }
}
