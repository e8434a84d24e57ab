package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that can draw a bitmap (e.g. a play icon) centered over its image
 */
class GBImageView : ImageView {

    private var mOverlayBitmap: Bitmap? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun addOverlayBitmap(bitmap: Bitmap?) {
        mOverlayBitmap = bitmap
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mOverlayBitmap?.let {
            canvas.drawBitmap(it, (width - it.width) / 2f, (height - it.height) / 2f, null)
        }
    }
}
