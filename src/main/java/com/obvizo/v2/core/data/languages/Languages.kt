package com.obvizo.v2.core.data.languages

import com.obvizo.chtari7.R
import com.obvizo.v2.GBApplication

/**
 * The texts of the app, in the device's language
 */
object Languages {

    fun getSigninWithApple(): String = GBApplication.getAppResources().getString(R.string.signin_with_apple)
}
