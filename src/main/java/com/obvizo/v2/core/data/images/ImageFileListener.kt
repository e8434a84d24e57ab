/*
 * Told of an image file load's start, then its success or failure, with the response.
 */
package com.obvizo.v2.core.data.images

import com.obvizo.v2.core.data.images.models.GBImageResponse

interface ImageFileListener {
    fun onImageFileLoadStarted()
    fun onImageFileLoadSuccess(response: GBImageResponse)
    fun onImageFileLoadFailed(response: GBImageResponse)
}
