/*
 * Runs the app's components in a Robolectric test and prints what they produce. It styles an Apple
 * login button dark and prints its label, then sets a font colour on an edit text and prints the
 * text colour. It then loads the image at the "url" system property into a laid-out image view
 * through the caching loader. It waits for the listener and prints the drawable's size, whether
 * the response came from cache and whether it animates.
 */
package com.obvizo.v2

import android.graphics.drawable.Animatable
import android.os.Looper
import com.obvizo.v2.core.common.views.GBAppleLoginButton
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.ImageFileListener
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants.AppleButtonStyle
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * What a screen of the app does with these components, run in the GBApplication that Robolectric starts:
 * mvn -q -Pexample test -Durl=<image URL>
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val context = GBApplication.getAppContext()

        val button = GBAppleLoginButton(context)
        button.initUI(AppleButtonStyle.DARK, true)
        println("button text: ${button.text}")

        val editText = GBMatEditText(context)
        editText.settingsFont = GBSettingsFont(JSONObject("""{"color":"#336699"}"""))
        // Masking with 0xFFFFFF drops the alpha byte so six hex digits print; a colour of
        // 0xFF336699 prints as #336699.
        println("edit text colour: #%06X".format(editText.editText.currentTextColor and 0xFFFFFF))

        val imageView = GBImageView(context)
        // Laying out gives the view a 200x200 size before the load starts.
        imageView.layout(0, 0, 200, 200)
        var failure: String? = null
        var loadResponse: GBImageResponse? = null
        GBImageLoader.init().url(System.getProperty("url")).displayInto(imageView).useCache()
            .listener(object : ImageFileListener {
                override fun onImageFileLoadStarted() {}

                override fun onImageFileLoadSuccess(response: GBImageResponse) {
                    loadResponse = response
                }

                override fun onImageFileLoadFailed(response: GBImageResponse) {
                    failure = "image load failed with HTTP ${response.httpResponse?.responseCode}"
                }
            }).loadImage()
        val end = System.currentTimeMillis() + 30000
        // The loop stops on success, on failure or after 30 seconds. Results posted to the main
        // looper run only when this thread idles it, so the sleep-and-idle steps are what let the
        // callbacks fire.
        while (loadResponse == null && failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A reported failure prints its message; otherwise the load timed out.
        if (loadResponse == null) {
            println(failure ?: "image load timed out")
            return
        }
        val drawable = imageView.drawable
        println("image size: ${drawable.intrinsicWidth}x${drawable.intrinsicHeight}")
        // A local var that a lambda changes can't be smart-cast, so the safe call is needed even
        // after the null check.
        println("from cache: ${loadResponse?.fromCache}")
        println("animates: ${(drawable as? Animatable)?.isRunning == true}")
    }
}
