/*
 * Holds a request's URL and its HTTP status, 0 until set.
 */
package com.obvizo.v2.core.common.utils.network

class HttpResult {
    var requestUrl: String? = null
    var responseCode: Int = 0
}
