package com.obvizo.v2.core.data.images.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.obvizo.chtari7.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ImageResizer
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.images.cache.ImageCacheManager
import com.bumptech.glide.gifdecoder.GifDecoder
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.views.AnimatedGifDrawable

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

import org.apache.commons.io.FileUtils

/**
 * Media helper class to decode GIF images using either the legacy or the new Animated Drawable Apis.
 */
class GBGifMediaHelper(view: ImageView?) {

    private val TAG = GBGifMediaHelper::class.java.simpleName
    /**
     * Held weakly so the helper never keeps the view alive. It stays null when constructed with a
     * null view, and every display or bitmap decode then does nothing.
     */
    private var mImageView: WeakReference<ImageView>? = null

    private var mImageBitmap: Bitmap? = null
    private var mOverlayBitmap: Bitmap? = null

    private var mGifDrawable: AnimatedGifDrawable? = null
    private var mAnimatedDrawable: Drawable? = null

    /**
     * Animation is on unless isAnimated(false) is called before decoding and displaying.
     */
    private var mIsAnimated: Boolean = true
    private var mShouldPauseOnClick: Boolean = false
    private var mAddAnimationPauseOverlay: Boolean = false

    companion object {
        fun initMediaHelper(view: ImageView?): GBGifMediaHelper {
            return GBGifMediaHelper(view)
        }
    }

    init {
        if (view != null)
            mImageView = WeakReference(view)
    }

    /**
     * Set whether the image should be animated.
     *
     * @param mIsAnimated if should animate or not, by true, false.
     * @return return the same instance of GBGifMediaHelper for chaining other methods.
     */
    fun isAnimated(mIsAnimated: Boolean) : GBGifMediaHelper {
        this.mIsAnimated = mIsAnimated
        return this
    }

    /**
     * Set the state of stopping the animation when the user clicks on the image.
     *
     * @param mShouldPauseOnClick by true, false.
     * @return return the same instance of GBGifMediaHelper for chaining other methods.
     */
    fun stopAnimationOnClick(mShouldPauseOnClick: Boolean) : GBGifMediaHelper {
        this.mShouldPauseOnClick = mShouldPauseOnClick
        return this
    }

    /**
     * Set the state of adding a pause icon as overlay on the gif when the user pauses the animation.
     *
     * @param mAddAnimationPauseOverlay by true, false.
     * @return return the same instance of GBGifMediaHelper for chaining other methods.
     */
    fun addOverlayOnAnimationPause(mAddAnimationPauseOverlay: Boolean) : GBGifMediaHelper {
        this.mAddAnimationPauseOverlay = mAddAnimationPauseOverlay
        return this
    }

    /**
     * Decode local image data to either a Bitmap or an Animatable Drawable
     * according to the current SDK version and whether the flag {@link GBGifMediaHelper#mIsAnimated} is enabled or not.
     * This method does not cache the decoded image.
     *
     * @param gbImageData the source object containing the original image to decode.
     * @return gbImageData the destination object returned with the decoded image data.
     */
    fun decodeImageData(gbImageData: GBImageData) : GBImageData {
        // With no bytes, the object comes back unchanged and nothing is decoded.
        if (gbImageData.mImageByteArray != null) {
            if (!mIsAnimated) {
                /**
                 * If the {@link GBGifMediaHelper#mIsAnimated} flag is disabled do not decode the
                 * bitmap as an animatable object.
                 */
                if (decodeBitmap(gbImageData.mImageByteArray!!) != null) {
                    // decodeBitmap returns null when the view is gone, so no bitmap is set in that
                    // case.
                    gbImageData.mBitmap = mImageBitmap
                }
            } else {
                var animatableImageDecoded = false

                // Only API 28 and up can fall back to a plain bitmap. Older versions always go
                // through the frame decoder.
                if (Utils.hasPie_API28()) {
                    /**
                     * Try to first decode the image as an animatable drawable object
                     * using the new Apis introduced by the recent android API.
                     */
                    if (decodeDrawable(gbImageData.mImageByteArray!!) != null) {
                        gbImageData.mAnimatedDrawable = mAnimatedDrawable
                        animatableImageDecoded = true
                    }

                    /**
                     * If the image can't be decoded as an animatable drawable (Cause it's not an animatable framed gif),
                     * then decode it as a plain bitmap.
                     */
                    if (!animatableImageDecoded) {
                        if (decodeBitmap(gbImageData.mImageByteArray!!) != null) {
                            gbImageData.mBitmap = mImageBitmap
                        }
                    }
                } else {
                    /**
                     * Use the legacy gif decoding algorithm on older versions (API < 28)
                     * since the AnimatedImageDrawable was introduced by API 28.
                     */
                    decodeGifDrawable(gbImageData.mImageByteArray!!)
                    // Always assigned on older APIs, even for a single-frame image, so mBitmap
                    // stays unset here.
                    gbImageData.mAnimatedDrawable = mGifDrawable
                }
            }
        }
        return gbImageData
    }

    /**
     * Decode local image data to either a Bitmap or an Animatable Drawable
     * according to the current SDK version and whether the flag {@link GBGifMediaHelper#mIsAnimated} is enabled or not.
     * This method caches the decoded animated image.
     *
     * @param gbImageData the source object containing the original image to decode.
     * @param fileName used as a cache key to save the decoded image data in cache.
     * @return gbImageData the destination object returned with the decoded image data.
     */
    fun decodeImageData(gbImageData: GBImageData, fileName: String) : GBImageData {
        /**
         * Check if there's an already decoded and saved image in cache.
         */
        val animatedGifDrawable = ImageCacheManager.getLoadedGifFromCache(fileName)

        // A cache hit skips decoding, and mIsAnimated plays no part in what is returned.
        if (animatedGifDrawable != null) {
            /**
             * If a decoded gif image is found, there's no need to decode it again, use it directly.
             */
            gbImageData.mAnimatedDrawable = animatedGifDrawable
        } else {
            /**
             * The image seems to be saved for the first time,
             * decode the byte array.
             */
            decodeImageData(gbImageData)

            // Only animated results are cached. Plain bitmaps are decoded again on every call.
            if (gbImageData.mAnimatedDrawable != null) {
                /**
                 * Save the decoded image so the app doesn't need to decode the gif again.
                 */
                ImageCacheManager.saveLoadedGifInCache(fileName, gbImageData.mAnimatedDrawable!!)
            }
        }
        return gbImageData
    }

    /**
     * Display a GIF (Bitmap or an Animatable Drawable)
     * if the image data is successfully decoded.
     *
     * @param imageData the decoded imageData object.
     */
    fun displayGIF(imageData: GBImageData) {
        if (mImageView?.get() == null)
            return

        // Order matters: a bitmap wins when animation is off, or when no animated drawable was
        // produced. If both are null, the drawable branches below clear the view.
        if (!mIsAnimated && imageData.mBitmap != null) {
            mImageView!!.get()!!.setImageBitmap(imageData.mBitmap)
        } else if (imageData.mAnimatedDrawable == null && imageData.mBitmap != null) {
            mImageView!!.get()!!.setImageBitmap(imageData.mBitmap)
        }
        else if (Utils.hasPie_API28()) {
            mImageView!!.get()!!.setImageDrawable(imageData.mAnimatedDrawable)

            // Start the animation
            if (mIsAnimated) {
                if (mShouldPauseOnClick) {
                    // The listener is attached only when animation is on and pause-on-click was
                    // requested.
                    mImageView!!.get()!!.setOnClickListener(imageViewOnclickListener)
                }

                (mImageView!!.get()!!.drawable as AnimatedImageDrawable?)?.start()
            }
        } else {
            mImageView!!.get()!!.setImageDrawable(imageData.mAnimatedDrawable)

            // Start the animation
            if (mIsAnimated) {
                if (mShouldPauseOnClick) {
                    mImageView!!.get()!!.setOnClickListener(imageViewOnclickListener)
                }

                (mImageView!!.get()!!.drawable as AnimatedGifDrawable).start()
            }
        }
    }

    /**
     * Precondition: the view is still present and holds the drawable type that matches the API
     * level. It is only reached from the click listener.
     */
    private fun stopGIFAnimation() {
        if (Utils.hasPie_API28()) {
            (mImageView!!.get()!!.drawable as AnimatedImageDrawable).stop()
        } else {
            (mImageView!!.get()!!.drawable as AnimatedGifDrawable).stop()
        }

        if (mAddAnimationPauseOverlay) {
            if (mImageView!!.get() is GBImageView) {
                // Decoded and scaled once, to the view's size at the first pause. Later pauses
                // reuse the same bitmap even if the view has been resized.
                if (mOverlayBitmap == null) {
                    mOverlayBitmap = BitmapFactory.decodeResource(GBApplication.getAppResources(),
                            R.drawable.video_play_icon)
                    mOverlayBitmap = UiUtils.resizeScaledBitmap(mOverlayBitmap!!, mImageView!!.get()!!.width, mImageView!!.get()!!.height)
                }
                (mImageView!!.get() as GBImageView).addOverlayBitmap(mOverlayBitmap)
            } else {
                GBLog.e(TAG, "This view does not support animation pause icon overlay. Please use GBImageView instead")
            }
        }
    }

    private fun decodeDrawable(imageByteArray: ByteArray): Drawable? {
        var tempFile: File? = null
        try {
            if (Utils.hasPie_API28()) {
                // ImageDecoder is given a file source here, so the bytes are first written to the
                // cache directory. The file is deleted on every path that leaves this method
                // normally.
                tempFile = File.createTempFile("temp", ".tmp", GBApplication.getAppContext().cacheDir)
                FileUtils.writeByteArrayToFile(tempFile, imageByteArray)
                val source = ImageDecoder.createSource(tempFile)
                mAnimatedDrawable = ImageDecoder.decodeDrawable(source)
                // A non-animated image decodes to another Drawable type. This returns null, so the
                // caller falls back to a plain bitmap, and the temp file is removed below.
                if (mAnimatedDrawable is AnimatedImageDrawable) {
                    tempFile.delete()
                    return mAnimatedDrawable
                }
            }
        } catch (e: IOException) {
            // Not decodable as an animated drawable; the temp file is removed below
        }

        tempFile?.delete()
        return null
    }

    private fun decodeGifDrawable(imageByteArray: ByteArray): AnimatedGifDrawable {
        mGifDrawable = AnimatedGifDrawable()

        // Supplies the bitmaps the decoder renders the frames into
        val gifDecoder = GifDecoder(object : GifDecoder.BitmapProvider {
            override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap {
                return Bitmap.createBitmap(width, height, config)
            }

            // Left empty because every frame bitmap stays owned by the drawable and must not be
            // recycled.
            override fun release(bitmap: Bitmap) {
            }
        })
        gifDecoder.read(imageByteArray)

        // A positive loop count makes the drawable stop after its loops; any other value leaves it
        // repeating.
        mGifDrawable!!.isOneShot = gifDecoder.loopCount > 0
        mGifDrawable!!.setVisible(true, true)

        // advance() must run before nextFrame so that frame i is rendered with its own delay.
        // Every frame is a separate bitmap kept in memory. For example, 30 frames of 200x200 at 4
        // bytes per pixel take 30 × 160,000 = 4.8 MB.
        for (i in 0 until gifDecoder.frameCount) {
            gifDecoder.advance()
            mGifDrawable!!.addBitmapFrame(gifDecoder.nextFrame, gifDecoder.getDelay(i))
        }

        return mGifDrawable!!
    }

    private fun decodeBitmap(imageByteArray: ByteArray): Bitmap? {
        if (mImageView?.get() == null)
            return null

        // The view's current width and height are the sampling target. Before layout, both are
        // zero.
        mImageBitmap = ImageResizer.decodeSampledBitmapFromByteArray(imageByteArray, mImageView!!.get()!!.width, mImageView!!.get()!!.height)
        return mImageBitmap
    }

    /**
     * Each click toggles the animation. A running drawable is stopped, which may add the pause
     * overlay, and a stopped one is restarted. Drawables of any other type are ignored.
     */
    private var imageViewOnclickListener = View.OnClickListener {
        if (Utils.hasPie_API28()) {
            if (mImageView!!.get()!!.drawable != null && mImageView!!.get()!!.drawable is AnimatedImageDrawable) {
                val animatedImageDrawable = mImageView!!.get()!!.drawable as AnimatedImageDrawable
                if (animatedImageDrawable.isRunning) {
                    stopGIFAnimation()
                } else {
                    animatedImageDrawable.start()
                }
            }
        } else {
            if (mImageView!!.get()!!.drawable != null && mImageView!!.get()!!.drawable is AnimatedGifDrawable) {
                val animatedImageDrawable = mImageView!!.get()!!.drawable as AnimatedGifDrawable
                if (animatedImageDrawable.isRunning) {
                    stopGIFAnimation()
                } else {
                    animatedImageDrawable.start()
                }
            }
        }
    }
}
