/*
 * Checks for non-empty strings and for devices on API 28 or later.
 */
package com.obvizo.v2.core.common.utils

import android.os.Build

object Utils {

    fun isStringNonNull(value: String?): Boolean = !value.isNullOrEmpty()

    fun hasPie_API28(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
