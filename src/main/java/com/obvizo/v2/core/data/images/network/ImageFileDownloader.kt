/*
 * run() starts download() on the IO dispatcher. The GBImageData it was given is filled in place,
 * saved through ImageCacheManager and then handed back on the main looper. setJob only takes
 * effect before run, since the launch reads mJob then. A non-2xx status or an IOException reports
 * failure.
 */
package com.obvizo.v2.core.data.images.network

import android.os.Handler
import android.os.Looper

import com.obvizo.v2.core.common.utils.ImageResizer
import com.obvizo.v2.core.common.utils.network.HttpResult
import com.obvizo.v2.core.data.images.cache.ImageCacheManager
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.models.GBImageDiskData.FileFormat
import com.obvizo.v2.core.data.images.models.GBImageResponse

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Downloads an image file off the main thread, decodes it, saves it in the cache
 * and gives the result back to the listener on the main thread.
 */
class ImageFileDownloader(private val mUrl: String,
                          private val mImageData: GBImageData,
                          private val mListener: OnImageDataListener,
                          private val mUseCache: Boolean,
                          private val mDoResize: Boolean) {

    interface OnImageDataListener {
        fun onImageDataDownloadSuccess(imageData: GBImageData?, response: GBImageResponse?)
        fun onImageDataDownloadFailed(response: GBImageResponse?)
    }

    /**
     * A Job set through setJob makes the download a child of the caller's job.
     */
    private var mJob: Job = Job()

    fun setJob(job: Job) {
        mJob = job
    }

    fun run() {
        CoroutineScope(Dispatchers.IO + mJob).launch {
            val response = GBImageResponse()
            val httpResult = HttpResult().apply { requestUrl = mUrl }
            response.httpResponse = httpResult
            // Only IOException is caught here; any other exception leaves the coroutine before a
            // callback is posted.
            val success = try {
                download(httpResult)
            } catch (e: IOException) {
                false
            }
            // Both callbacks run on the main thread. Success passes the same mImageData instance
            // that download filled.
            Handler(Looper.getMainLooper()).post {
                if (success) {
                    mListener.onImageDataDownloadSuccess(mImageData, response)
                } else {
                    mListener.onImageDataDownloadFailed(response)
                }
            }
        }
    }

    private fun download(httpResult: HttpResult): Boolean {
        val connection = URL(mUrl).openConnection() as HttpURLConnection
        try {
            // The code is recorded before the check, so a failed response still reports its
            // status, such as 404.
            httpResult.responseCode = connection.responseCode
            if (httpResult.responseCode !in 200..299) {
                return false
            }
            val body = connection.inputStream.use { it.readBytes() }
            // A BASE64 body is stored as text; every other format keeps the raw bytes.
            if (mImageData.mFileFormat == FileFormat.BASE64) {
                mImageData.mBase64Data = String(body)
            } else {
                mImageData.mImageByteArray = body
            }
            if (mImageData.mFileFormat == FileFormat.PNG || mImageData.mFileFormat == FileFormat.JPEG) {
                // A size of -1 decodes the full image
                val width = if (mDoResize) mImageData.mViewWidth else -1
                val height = if (mDoResize) mImageData.mViewHeight else -1
                // With resizing, a 1000x800 image for a 200x200 view samples at 4 (8 would leave
                // 125 px), giving 250x200.
                mImageData.mBitmap = ImageResizer.decodeSampledBitmapFromByteArray(body, width, height)
            }
            // Header fields include a null key for the status line, which is filtered out.
            mImageData.mHeaders = HashMap(connection.headerFields.filterKeys { it != null }
                .mapValues { it.value.joinToString(",") })
        } finally {
            // The connection is closed on every path, including the early return and exceptions.
            connection.disconnect()
        }

        // The cache is written only on success, on the IO thread, before the main-thread callback
        // is posted.
        ImageCacheManager.saveImageDataInCache(mUrl, mImageData, mUseCache, mDoResize)
        return true
    }
}
