/*
 * Loads an image from a URL into an optional ImageView by passing through a list of plugins in
 * three phases: before the HTTP request, before display, and after display. loadImage resets the
 * view and starts the first phase. When a phase's plugins are done, finishPluginExecution either
 * reuses image data already present or checks ImageCacheManager, and on a miss starts an
 * ImageFileDownloader whose callbacks feed handleRetrievedImageData. The view's tag holds a
 * GBImageRequestTag with the requested URL, and drawing is skipped when that tag no longer
 * matches. Synchronized plugins pause the loop until they call executeNextImagePlugin.
 */
package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.network.HttpResult
import com.obvizo.v2.core.data.images.cache.ImageCacheManager
import com.obvizo.v2.core.data.images.helpers.GBGifMediaHelper
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.models.GBImageDiskData
import com.obvizo.v2.core.data.images.models.GBImageRequestTag
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.images.network.ImageFileDownloader
import com.obvizo.v2.core.data.images.plugins.AbsBaseImagePlugin
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin
import com.obvizo.v2.core.data.images.plugins.OnNextImagePluginInterface
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import org.apache.commons.io.FilenameUtils

/**
 * Helper to load and display images.
 * ImageCacheManager provides the cached image data when available.
 * Can display Gif if given file format is compatible(.jpg,.png,.jpeg,.gif)
 *
 * Usage:
 *
 *
 * Step 1 Create an instance with the method init()
 *
 * ex : val loader = GBImageLoader.init();
 *
 * Step 2 Call loader method
 *  url()                  : Url of the image
 *  displayInto()          : ImageView to display the image into
 *  useCache()             : use the cache when downloading the image
 *  noResize()             : do not resize the image according to the ImageView dimensions
 *  defaultBitmap() : Default bitmap to display while loading or when no url is given
 *  listener()        : Listener to the image load
 *
 *  ...
 *
 *  Example :
 *  loader.url("https://images.example/image.png").displayInto(imageView).useCache()
 *
 *  Step 3 Call the Load method*
 *  loader.loadImage()
 *
 */

class GBImageLoader() :
    ImageFileDownloader.OnImageDataListener, OnNextImagePluginInterface {

    /** URL of the image file */
    private var mFileUrl: String? = null
    /**
     * Gets the start, success and failure callbacks; it is set to null after a success or failure,
     * so one load reports its outcome at most once.
     */
    private var mImageFileListener: ImageFileListener? = null
    /**
     * Held weakly so the loader does not keep the view alive; every use goes through get() and has
     * to cope with a null result.
     */
    private var mImageView: WeakReference<ImageView>? = null
    /**
     * Set when a plugin's runPluginBeforeDisplay returns false; finishPluginExecution then leaves
     * the drawing to the plugins and does not call displayImage.
     */
    private var mPluginImageOverrideDisplay = false
    /**
     * When true, the end of the BEFORE_HTTP_REQUEST phase goes straight to the display-phase
     * plugins, with no cache lookup, no download and no call to displayImage.
     */
    private var mShouldOnlyRunPlugins = false

    /**
     * Plugins receive this LiveData itself rather than its value, so they can replace the image
     * data that later steps read; setting value must happen on the main thread.
     */
    private val mImageLiveData = MutableLiveData<GBImageData>()
    /**
     * The response given to plugins and to the listener; it is replaced by a fresh one on a cache
     * hit, or by the downloader's response.
     */
    private var mGBResponse: GBImageResponse? = GBImageResponse()
    private val mImageLoaderParams = ImageLoaderParams()

    /**
     * Plugins run in the order they were added, in every phase.
     */
    private val mPlugins = ArrayList<AbsBaseImagePlugin>()
    /**
     * Together with mPluginExecutionState, this is the point where the loop resumes after a
     * synchronized plugin calls back.
     */
    private var mCurrentImagePluginIndex = 0
    private var mPluginExecutionState =
        PluginExecutionState.BEFORE_HTTP_REQUEST

    /**
     * The phases advance only in the declared order, and AFTER_DISPLAY is the last one.
     */
    enum class PluginExecutionState {
        BEFORE_HTTP_REQUEST, BEFORE_IMAGE_DISPLAY, AFTER_DISPLAY
    }

    /**
     * mDontAnimate, mStopAnimationOnClick and mShowPauseOverlay are vals that are always false, so
     * GIFs are always animated, with no pause overlay and no stop on click.
     */
    private class ImageLoaderParams {
        internal var mDefaultBitmap: Bitmap? = null
        internal var mDoResize = true
        internal var mUseCache = false
        internal val mDontAnimate = false
        internal val mStopAnimationOnClick = false
        internal val mShowPauseOverlay = false
    }

    fun loadImage() {
        /* clears any previous image before loading */
        mImageView?.get()?.apply {
            setImageDrawable(null)
            visibility = View.VISIBLE
        }
        // With no usable URL, the tag is cleared so no earlier request can draw into the view, and
        // only the default bitmap, if one is set, is shown.
        if (!Utils.isStringNonNull(mFileUrl)) {
            mImageView?.get()?.apply {
                tag = null
                if (mImageLoaderParams.mDefaultBitmap != null)
                    displayDefaultBitmap()
            }
        } else {
            // Starts the phase chain from the first plugin; the rest of the load continues from
            // finishPluginExecution.
            mCurrentImagePluginIndex = 0
            mPluginExecutionState = PluginExecutionState.BEFORE_HTTP_REQUEST
            executeImagePlugins()
        }
    }

    /**
     * Without a view, the cache is queried with -1 x -1 as the target size.
     */
    private fun initImageLoading() {
        val imageData =
            if (mImageView?.get() != null) {
                ImageCacheManager.getImageDataFromCache(
                    mFileUrl!!,
                    mImageView!!.get()!!.width,
                    mImageView!!.get()!!.height,
                    mImageLoaderParams.mDoResize
                )
            } else {
                ImageCacheManager.getImageDataFromCache(
                    mFileUrl!!,
                    -1,
                    -1,
                    mImageLoaderParams.mDoResize
                )
            }

        mImageLiveData.value = imageData

        // The same Job is stored in the view tag and given to the downloader, which ties the tag
        // to this one request.
        val job = Job()

        // The tag is written before anything is drawn, so shouldDisplayImage matches this URL; a
        // later load into the same view overwrites it, and this load's result is then dropped.
        mImageView?.get()?.apply {
            tag = GBImageRequestTag(job, mFileUrl)
        }

        // check if data was already retrieved from cache
        if (mImageLiveData.value != null && (mImageLiveData.value!!.mImageByteArray != null || mImageLiveData.value!!.mBitmap != null || mImageLiveData.value!!.mBase64Data != null)) {
            // already available display
            mGBResponse = GBImageResponse()
            // On a cache hit, the response is a synthetic HttpResult that carries only the request
            // URL.
            mGBResponse!!.fromCache = true
            mGBResponse!!.httpResponse = HttpResult().apply {
                requestUrl = mFileUrl
            }

            // The image is shown first, then the listener is told with fromCache = true, and no
            // download starts.
            handleRetrievedImageData(mImageLiveData.value!!, mGBResponse)
            loadSuccessCallback(true, mImageLiveData.value, mGBResponse)
            return
        }

        // The started callback fires only on a cache miss.
        loadStartedCallback()

        // Loading into ImageView started, so set default
        if (mImageLoaderParams.mDefaultBitmap != null)
            // The default bitmap runs through the display and after-display plugins while the
            // download is still pending.
            displayDefaultBitmap()

        // Fresh data with the guessed format and the view size replaces the default data; the
        // downloader fills this object.
        mImageLiveData.value = initImageData(mFileUrl)

        val downloader = ImageFileDownloader(
            mFileUrl!!,
            mImageLiveData.value!!,
            this,
            mImageLoaderParams.mUseCache,
            mImageLoaderParams.mDoResize
        ).apply {
            setJob(job)
        }
        // The result comes back through onImageDataDownloadSuccess or onImageDataDownloadFailed.
        downloader.run()
    }


    private fun initImageData(url: String?): GBImageData {
        val imageDataTmp = GBImageData()
        setImageDataFileFormat(url, imageDataTmp)

        mImageView?.get()?.apply {
            imageDataTmp.setViewDimensions(width, height)
        } ?: imageDataTmp.setViewDimensions(-1, -1)

        return imageDataTmp
    }

    /**
     * The checks are substring and case-sensitive. For example, "a/pic.png" gives PNG, a name with
     * no extension gives PNG, "photo.JPG" gives BASE64 because "JPG" does not contain "jpg", and a
     * null name leaves the format unchanged.
     */
    private fun setImageDataFileFormat(name: String?, imageData: GBImageData) {
        val ext = FilenameUtils.getExtension(name)

        ext?.let {
            if (it == "") {
                imageData.mFileFormat = GBImageDiskData.FileFormat.PNG
            } else if (it.contains("png")) {
                imageData.mFileFormat =
                    GBImageDiskData.FileFormat.PNG
            } else if (it.contains("jpg") || it.contains("jpeg")) {
                imageData.mFileFormat =
                    GBImageDiskData.FileFormat.JPEG
            } else if (it.contains("gif")) {
                imageData.mFileFormat =
                    GBImageDiskData.FileFormat.GIF
            } else {
                imageData.mFileFormat =
                    GBImageDiskData.FileFormat.BASE64
            }
        }
    }

    /**
     * GIF data is decoded before the view and tag checks, so decoding happens even when nothing
     * will be shown.
     */
    private fun handleRetrievedImageData(
        imageData: GBImageData,
        response: GBImageResponse?
    ) {
        mImageLiveData.value = imageData
        mGBResponse = response

        if (mImageLiveData.value!!.mFileFormat === GBImageDiskData.FileFormat.GIF) {
            val gifHelper = GBGifMediaHelper.initMediaHelper(mImageView?.get())

            gifHelper.apply {
                isAnimated(!mImageLoaderParams.mDontAnimate)
                decodeImageData(mImageLiveData.value!!, mFileUrl!!)
            }
            mImageLiveData.value = imageData
        }

        if (mImageView?.get() == null)
            return

        if (!shouldDisplayImage(mImageView!!.get(), mFileUrl)) {
            // The view stays visible but is not changed, because a newer request owns it.
            mImageView!!.get()!!.visibility = View.VISIBLE
            return
        }

        // The display plugins now run on the retrieved data, and they may replace or suppress it
        // before displayImage.
        mPluginExecutionState =
            PluginExecutionState.BEFORE_IMAGE_DISPLAY
        mCurrentImagePluginIndex = 0

        executeImagePlugins()
    }

    private fun displayImage(
        imageView: ImageView?,
        imageData: GBImageData?
    ) {
        if (imageView == null || imageData == null)
            return

        /*If display as default bitmap, just display it*/
        if (imageData.mIsDefaultData) {
            imageView.setImageBitmap(imageData.mBitmap)
            return
        }

        if (!shouldDisplayImage(imageView, mFileUrl)) {
            imageView.visibility = View.VISIBLE
            return
        }

        // Clearing the tag marks the request as done; any later display for this view fails
        // shouldDisplayImage until a new load sets a tag.
        imageView.tag = null

        when (imageData.mFileFormat) {
            GBImageDiskData.FileFormat.GIF -> {
                // Uses the stored view and the LiveData value rather than the parameters; in the
                // one caller, the view is the same.
                val gifHelper = GBGifMediaHelper.initMediaHelper(mImageView!!.get())
                gifHelper.apply {
                    isAnimated(!mImageLoaderParams.mDontAnimate)
                    addOverlayOnAnimationPause(mImageLoaderParams.mShowPauseOverlay)
                    stopAnimationOnClick(mImageLoaderParams.mStopAnimationOnClick)
                    displayGIF(mImageLiveData.value!!)
                }
            }
            GBImageDiskData.FileFormat.JPEG -> if (imageData.mBitmap != null) {
                imageView.setImageBitmap(imageData.mBitmap)
            }
            GBImageDiskData.FileFormat.PNG -> if (imageData.mBitmap != null) {
                imageView.setImageBitmap(imageData.mBitmap)
            }
            // BASE64 data is not drawn by this method.
            GBImageDiskData.FileFormat.BASE64 -> { /*no op*/ }
            else -> if (imageData.mBitmap != null) {
                imageView.setImageBitmap(imageData.mBitmap)
            }
        }
    }

    private fun displayDefaultBitmap() {
        val defaultData = GBImageData()
        defaultData.mBitmap = mImageLoaderParams.mDefaultBitmap
        // The mIsDefaultData flag lets displayImage draw this bitmap without checking the request
        // tag.
        defaultData.mIsDefaultData = true
        mImageLiveData.value = defaultData
        mPluginExecutionState =
            PluginExecutionState.BEFORE_IMAGE_DISPLAY
        mCurrentImagePluginIndex = 0

        executeImagePlugins()
    }

    /**
     * Example: a tag with the URL "u1" and a url argument of "u2" gives false, a missing tag or a
     * tag of another type gives false, and the same non-null URL gives true.
     */
    private fun shouldDisplayImage(imageView: ImageView?, url: String?): Boolean {
        return (imageView?.tag as? GBImageRequestTag).let {
            it?.mUrl != null && it.mUrl == url
        }
    }

    /**
     * Plain plugins run in turn, and the loop moves on by itself. A synchronized plugin gets this
     * loader as its caller, runs, and then the loop returns without moving on;
     * executeNextImagePlugin later moves the index forward and re-enters the loop. Once the index
     * passes the last plugin, the phase ends.
     */
    private fun executeImagePlugins() {
        while (mCurrentImagePluginIndex < mPlugins.size) {
            val plugin = mPlugins[mCurrentImagePluginIndex]
            if (plugin is AbsSynchronizedImagePlugin) {
                plugin.setCaller(this)
                when (mPluginExecutionState) {
                    PluginExecutionState.BEFORE_HTTP_REQUEST -> plugin.runPluginBeforeHTTPRequest(
                        mFileUrl, mImageLiveData
                    )
                    PluginExecutionState.BEFORE_IMAGE_DISPLAY -> if (!plugin.runPluginBeforeDisplay(
                            mImageLiveData,
                            mGBResponse,
                            mImageView?.get()
                        )
                    ) {
                        // One plugin returning false is enough to suppress the built-in display
                        // for this load.
                        mPluginImageOverrideDisplay = true
                    }
                    PluginExecutionState.AFTER_DISPLAY -> plugin.runPluginAfterDisplay(
                        mImageLiveData,
                        mGBResponse,
                        mImageView?.get()
                    )
                }

                return // The execution will be continued when next is called
            }

            when (mPluginExecutionState) {
                PluginExecutionState.BEFORE_HTTP_REQUEST -> plugin.runPluginBeforeHTTPRequest(
                    mFileUrl, mImageLiveData
                )
                PluginExecutionState.BEFORE_IMAGE_DISPLAY -> if (!plugin.runPluginBeforeDisplay(
                        mImageLiveData,
                        mGBResponse,
                        mImageView?.get()
                    )
                ) {
                    mPluginImageOverrideDisplay = true
                }
                PluginExecutionState.AFTER_DISPLAY -> plugin.runPluginAfterDisplay(
                    mImageLiveData,
                    mGBResponse,
                    mImageView?.get()
                )
            }

            ++mCurrentImagePluginIndex
        }

        finishPluginExecution()
    }

    /**
     * Moves to the next phase and starts it again from plugin 0; finishing AFTER_DISPLAY falls
     * into the empty branch, which ends the chain.
     */
    private fun finishPluginExecution() {
        when (mPluginExecutionState) {
            PluginExecutionState.BEFORE_HTTP_REQUEST -> {
                mPluginExecutionState =
                    PluginExecutionState.BEFORE_IMAGE_DISPLAY
                if (mShouldOnlyRunPlugins) { // If there is no download to do just run plugin
                    mCurrentImagePluginIndex = 0
                    executeImagePlugins()
                } else if (mImageLiveData.value != null) { // Image data already available
                    handleRetrievedImageData(mImageLiveData.value!!, mGBResponse)
                } else { // Need to start the loading of the Image
                    initImageLoading()
                }
            }
            PluginExecutionState.BEFORE_IMAGE_DISPLAY -> {
                mPluginExecutionState =
                    PluginExecutionState.AFTER_DISPLAY
                // The image is drawn between the BEFORE_IMAGE_DISPLAY and AFTER_DISPLAY plugin
                // runs, so after-display plugins see the view already filled.
                if (!mShouldOnlyRunPlugins && !mPluginImageOverrideDisplay) {
                    mImageView?.get()?.apply {
                        displayImage(this, mImageLiveData.value)
                    }
                }

                mCurrentImagePluginIndex = 0
                executeImagePlugins()
            }
            else -> {
            }
        }
    }

    override fun onImageDataDownloadSuccess(
        imageData: GBImageData?,
        response: GBImageResponse?
    ) {
        // A null imageData throws here, because it is forced non-null.
        handleRetrievedImageData(imageData!!, response)
        loadSuccessCallback(false, imageData, response)
    }

    override fun onImageDataDownloadFailed(response: GBImageResponse?) {
        loadFailedCallback(response)
    }

    /**
     * Copies the data and the cache flag into the response before handing it over; if a listener
     * is set, gbImageData is non-null and gbResponse is null, the forced unwrap throws.
     */
    private fun loadSuccessCallback(
        fromCache: Boolean,
        gbImageData: GBImageData?,
        gbResponse: GBImageResponse?
    ) {
        if (mImageFileListener != null && gbImageData != null) {
            gbResponse?.apply {
                imageData = gbImageData
                this.fromCache = fromCache
            }
            mImageFileListener?.onImageFileLoadSuccess(gbResponse!!)
        }

        mImageFileListener = null
    }

    private fun loadFailedCallback(gbResponse: GBImageResponse?) {
        if (mImageFileListener != null && gbResponse != null) {
            mImageFileListener?.onImageFileLoadFailed(gbResponse)
        }

        mImageFileListener = null
    }

    /**
     * This does not clear the listener, so the later success or failure still reaches it.
     */
    private fun loadStartedCallback() {
        mImageFileListener?.onImageFileLoadStarted()
    }

    fun url(url: String?): GBImageLoader {
        mFileUrl = url
        return this
    }

    /**
     * Only a weak reference is kept, so a collected view simply means nothing is drawn.
     */
    fun displayInto(imageView: ImageView): GBImageLoader {
        mImageView = WeakReference(imageView)
        return this
    }

    fun useCache(): GBImageLoader {
        mImageLoaderParams.mUseCache = true
        return this
    }

    /**
     * The resize flag is passed to both the cache lookup and the downloader.
     */
    fun noResize(): GBImageLoader {
        mImageLoaderParams.mDoResize = false
        return this
    }

    fun listener(imageFileListener: ImageFileListener): GBImageLoader {
        mImageFileListener = imageFileListener
        return this
    }

    fun defaultBitmap(defaultBitmap: Bitmap?): GBImageLoader {
        mImageLoaderParams.mDefaultBitmap = defaultBitmap
        return this
    }

    /**
     * A plugin added twice runs twice in each phase.
     */
    fun addImagePlugin(plugin: AbsBaseImagePlugin): GBImageLoader {
        mPlugins.add(plugin)
        return this
    }

    /**
     * Resumes the loop in the current phase after a synchronized plugin finishes; calling it at
     * any other time moves the index forward anyway.
     */
    override fun executeNextImagePlugin() {
        ++mCurrentImagePluginIndex
        executeImagePlugins()
    }

    companion object {
        /**
         * Each call returns a new instance with its own state, plugins and listener.
         */
        fun init(): GBImageLoader = GBImageLoader()
    }
}
