/*
 * Passes debug and error messages straight to Android's Log.
 */
package com.obvizo.v2.core.common.utils

import android.util.Log

object GBLog {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
