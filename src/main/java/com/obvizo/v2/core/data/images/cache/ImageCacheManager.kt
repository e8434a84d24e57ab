/*
 * Keeps image data in two tiers, a memory cache and a disk cache, plus a separate in-memory map of
 * loaded GIF drawables. Image data is stored under the key made from the file name plus
 * "/imagedata". A lookup checks memory first, then falls back to disk, and a disk hit is copied
 * into memory. A save always goes to memory and goes to disk only when asked. On disk the bitmap
 * is saved as its own file, and a metadata object records that file's path.
 */
package com.obvizo.v2.core.data.images.cache

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.DiskCache
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.models.GBImageDiskData

import java.util.HashMap
import java.util.UUID

object ImageCacheManager {

    private const val LOG_TAG = "ImageCacheManager"

    private var mMemCache: GBImageCache? = null
    private var mDiskCache: DiskCache? = null
    private var mLoadedGifs: HashMap<String, Drawable>? = null


    /**
     * This runs once, on the first access to the object. It creates both caches, passing 0.2 as
     * the memory cache's size percent, and places the disk cache in the "images" folder under the
     * sandbox prefix.
     */
    init {
        val cacheParams = GBImageCache.ImageCacheParams().apply {
            memCacheSizePercent = 0.2f
        }
        mMemCache = GBImageCache(cacheParams)
        mDiskCache = DiskCache(GBApplication.getSandboxDirPrefix() + "images")
        mLoadedGifs = hashMapOf()
    }

    /**
     * Returns null when neither tier holds the key. For "photo.png" the key is
     * "photo.png/imagedata". The view size is passed on to both tiers and is also used when the
     * bitmap is read back from disk.
     */
    fun getImageDataFromCache(fileName: String, viewWidth: Int, viewHeight: Int, storeInMemory: Boolean): GBImageData? {
        // The image data includes the bitmap and headers
        // retrieve it using the file name suffixed by imagedata
        val cacheKey = "$fileName/imagedata"

        var imageData: GBImageData? = null

        // first check memory cache
        imageData = mMemCache?.getImageDataFromCache(cacheKey, viewWidth, viewHeight, storeInMemory)

        // then check disk cache
        if (imageData == null && mDiskCache != null) {
            GBLog.d(LOG_TAG, "Image Data File  " + cacheKey + " not found in memory cache, try to load from disk cache ")

            val objFromCache = mDiskCache?.getObject(cacheKey)
            // A null result or an object of any other type counts as a miss and leaves imageData
            // null.
            if (objFromCache is GBImageDiskData) {
                // load image from disk
                imageData = GBImageData(objFromCache)
                imageData.setViewDimensions(viewWidth, viewHeight)
                // The bitmap is read only when the metadata records a path, so a saved entry
                // without a bitmap comes back with no bitmap set.
                if (imageData.getMBitmapPath() != null) {
                    imageData.setMBitmap(mDiskCache?.getBitmap(imageData.getMBitmapPath(), imageData.getMViewWidth(),
                        imageData.getMViewHeight()))
                }

                // Put in memory cache for later use
                mMemCache?.addImageDataToCache(cacheKey, imageData, storeInMemory)
            }
        }

        return imageData
    }

    /**
     * Nothing is written when the file format is null. PNG images are saved as PNG and any other
     * format as JPEG. Each save writes the bitmap under a new path, the key plus "/bitmap/" plus a
     * random UUID. That path is also set on the caller's data object.
     */
    private fun saveOnDiskCache(cacheKey: String, data: GBImageData?) {
        data?.getMFileFormat()?.let {
            if (mDiskCache != null) {
                // Disk cache stores separately the bitmap and the rest of the data
                if (data.getMBitmap() != null && data.getMFileFormat() != null) {
                    val format = if (data.getMFileFormat() === GBImageDiskData.FileFormat.PNG)
                        Bitmap.CompressFormat.PNG
                    else
                        Bitmap.CompressFormat.JPEG
                    data.setMBitmapPath(cacheKey + "/bitmap/" + UUID.randomUUID())
                    mDiskCache?.saveBitmap(data.getMBitmap(), data.getMBitmapPath(), format)
                }
                // The metadata keeps the bitmap path, format, byte array and headers, but not the
                // bitmap itself, which was already written separately.
                val dataOnDisk = GBImageDiskData().apply {

                    setMBitmapPath(data.getMBitmapPath())
                    setMFileFormat(data.getMFileFormat())
                    setMImageByteArray(data.getMImageByteArray())
                    setMHeaders(data.getMHeaders())
                }

                // save the data on disk
                mDiskCache?.saveObject(dataOnDisk, cacheKey)
            }
        }
    }

    /**
     * Null data is ignored. The memory tier is always updated, and the disk only when saveOnDisk
     * is true.
     */
    fun saveImageDataInCache(fileName: String, data: GBImageData?, saveOnDisk: Boolean, storeInMemory: Boolean) {
        if (data == null) return

        val cacheKey = "$fileName/imagedata"

        // save in memory cache
        mMemCache?.addImageDataToCache(cacheKey, data, storeInMemory)

        // save also on disk
        if (mDiskCache != null && saveOnDisk) {
            saveOnDiskCache(cacheKey, data)
        }
    }

    /**
     * GIFs are keyed by the bare file name, with no suffix, and live only in this map, apart from
     * both image tiers.
     */
    fun getLoadedGifFromCache(fileName: String): Drawable? {
        if (mLoadedGifs?.containsKey(fileName) == true) {
            return mLoadedGifs?.get(fileName)
        }
        return null
    }

    fun saveLoadedGifInCache(fileName: String, gifDrawable: Drawable) {
        // The map is recreated if it is missing, so saving still works even if the map is null.
        if (mLoadedGifs == null) {
            mLoadedGifs = hashMapOf()
        }
        mLoadedGifs?.put(fileName, gifDrawable)
    }
}
