package com.obvizo.v2.core.data.images.cache

import android.util.LruCache

import com.obvizo.v2.core.data.images.models.GBImageData

/**
 * Memory cache of image data, sized as a part of the VM's memory and counted in bytes
 */
class GBImageCache(params: ImageCacheParams) {

    class ImageCacheParams {
        /** Part of the VM's max memory given to the cache */
        var memCacheSizePercent = 0.1f
    }

    private val mMemoryCache = object : LruCache<String, GBImageData>(
        (Runtime.getRuntime().maxMemory() * params.memCacheSizePercent).toInt()) {
        override fun sizeOf(key: String, value: GBImageData): Int {
            return maxOf(1, (value.mBitmap?.byteCount ?: 0) + (value.mImageByteArray?.size ?: 0))
        }
    }

    /**
     * Only the images stored in memory (resized ones) are looked up there
     */
    fun getImageDataFromCache(key: String, viewWidth: Int, viewHeight: Int, storeInMemory: Boolean): GBImageData? {
        return if (storeInMemory) mMemoryCache.get(key) else null
    }

    fun addImageDataToCache(key: String, data: GBImageData, storeInMemory: Boolean) {
        if (storeInMemory) {
            mMemoryCache.put(key, data)
        }
    }
}
