/*
 * Sent to listeners: cache origin, HTTP result and image data.
 */
package com.obvizo.v2.core.data.images.models

import com.obvizo.v2.core.common.utils.network.HttpResult

class GBImageResponse {
    var fromCache: Boolean = false
    var httpResponse: HttpResult? = null
    var imageData: GBImageData? = null
}
