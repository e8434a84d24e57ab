package com.obvizo.v2.core.data.images.views

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable

import com.obvizo.v2.GBApplication

/**
 * The frames of a GIF decoded by the legacy decoder (before API 28), played as an animation
 */
class AnimatedGifDrawable : AnimationDrawable() {

    fun addBitmapFrame(bitmap: Bitmap, delay: Int) {
        addFrame(BitmapDrawable(GBApplication.getAppResources(), bitmap), delay)
    }
}
