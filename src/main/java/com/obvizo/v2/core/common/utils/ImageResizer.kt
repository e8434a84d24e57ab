package com.obvizo.v2.core.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageResizer {

    /**
     * Decodes the image sampled down by the largest power of two that keeps both sides at least reqWidth x reqHeight.
     * A width or height of 0 or less decodes the full size.
     */
    fun decodeSampledBitmapFromByteArray(data: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        if (reqWidth > 0 && reqHeight > 0) {
            // First decode the bounds only
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(data, 0, data.size, options)
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth &&
                options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2
            }
            options.inJustDecodeBounds = false
        }
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }
}
