package com.obvizo.v2.core.data.images.plugins

import android.widget.ImageView
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.models.GBImageResponse

/**
 * A step that GBImageLoader runs before the HTTP request, before the display and after the display of an image
 */
abstract class AbsBaseImagePlugin {

    open fun runPluginBeforeHTTPRequest(url: String?, imageLiveData: MutableLiveData<GBImageData>) {}

    /**
     * @return false to keep the loader from displaying the image itself
     */
    open fun runPluginBeforeDisplay(imageLiveData: MutableLiveData<GBImageData>, response: GBImageResponse?,
                                    imageView: ImageView?): Boolean = true

    open fun runPluginAfterDisplay(imageLiveData: MutableLiveData<GBImageData>, response: GBImageResponse?,
                                   imageView: ImageView?) {}
}
