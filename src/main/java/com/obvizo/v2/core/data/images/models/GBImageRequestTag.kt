package com.obvizo.v2.core.data.images.models

import kotlinx.coroutines.Job

/**
 * Set as the tag of the ImageView an image is loading into: the loading's job and the URL it loads
 */
class GBImageRequestTag(val mJob: Job, val mUrl: String?)
