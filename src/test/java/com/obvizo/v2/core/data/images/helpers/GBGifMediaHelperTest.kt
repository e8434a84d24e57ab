/*
 * Checks GBGifMediaHelper's GIF handling on Robolectric: display through the loader, the legacy
 * frame decoder, bytes that are no image, and pause on click. Loads go through ImageTestServer.
 * The other tests wrap the served GIF bytes in GBImageData and call decodeImageData, then
 * displayGIF, directly.
 */
package com.obvizo.v2.core.data.images.helpers

import android.graphics.drawable.AnimatedImageDrawable
import android.os.Build
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.images.ImageTestServer
import com.obvizo.v2.core.data.images.laidOutView
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.views.AnimatedGifDrawable
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GBGifMediaHelperTest {

    private val mServer = ImageTestServer()

    @After
    fun tearDown() = mServer.stop()

    private fun gifData() = GBImageData().apply { mImageByteArray = mServer.gif }

    @Test
    fun gifLoadsAnimatedAndItsDecodedDrawableIsReused() {
        // The same path is loaded twice with the cache on into two views; the second must get the
        // very same running AnimatedImageDrawable.
        val drawables = (1..2).map {
            val view = laidOutView()
            mServer.load("/anim.gif", view)
            view.drawable as AnimatedImageDrawable
        }
        assertTrue(drawables[0].isRunning)
        assertSame(drawables[0], drawables[1])
    }

    @Test
    fun beforePieTheGifDecoderMakesTheFrames() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 27 to take the pre-28 decoder path and put back in finally, so later
        // tests see the real level; the test GIF yields 2 frames.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        try {
            val data = GBGifMediaHelper.initMediaHelper(laidOutView()).decodeImageData(gifData())
            assertEquals(2, (data.mAnimatedDrawable as AnimatedGifDrawable).numberOfFrames)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun bytesThatAreNoImageShowNothing() {
        val view = laidOutView()
        val helper = GBGifMediaHelper.initMediaHelper(view)
        // Bytes that are no image must leave the view empty without throwing.
        helper.displayGIF(helper.decodeImageData(GBImageData().apply { mImageByteArray = "not a gif".toByteArray() }))
        assertNull(view.drawable)
    }

    @Test
    fun clickPausesWithTheOverlayAndResumes() {
        // A GBImageView is needed for the overlay; laidOutView returns ImageView, so it is cast
        // back.
        val view = laidOutView(GBImageView(RuntimeEnvironment.getApplication())) as GBImageView
        val helper = GBGifMediaHelper.initMediaHelper(view).stopAnimationOnClick(true).addOverlayOnAnimationPause(true)
        helper.displayGIF(helper.decodeImageData(gifData()))
        val drawable = view.drawable as AnimatedImageDrawable
        assertTrue(drawable.isRunning)

        // The first click pauses and sets the private overlay bitmap, read by reflection; the
        // second resumes.
        view.performClick()
        assertFalse(drawable.isRunning)
        assertNotNull(ReflectionHelpers.getField(view, "mOverlayBitmap"))
        view.performClick()
        assertTrue(drawable.isRunning)
    }
}
