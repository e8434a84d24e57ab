/*
 * Drives GBImageLoader end to end against a local ImageTestServer on Robolectric and records what
 * reaches the listener, the view and the plugins. Each test gets its own server, stopped after it,
 * so request counts start at zero. Most loads go through ImageTestServer.load, which turns on the
 * cache and waits on the main looper for the listener's answer. Tests that need plugins or no view
 * build the loader themselves and wait the same way.
 */
package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.images.plugins.AbsBaseImagePlugin
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBImageLoaderTest {

    private val mServer = ImageTestServer()

    @After
    fun tearDown() = mServer.stop()

    /**
     * Defaults to a fresh 100x100 view and resizing, as the served PNGs are 400x400.
     */
    private fun load(path: String, view: ImageView = laidOutView(), resize: Boolean = true) =
        mServer.load(path, view, resize)

    private fun shownBitmap(view: ImageView) = (view.drawable as BitmapDrawable).bitmap

    @Test
    fun loadsResizedToTheViewUnlessNoResize() {
        val view = laidOutView()
        val listener = load("/resized.png", view)
        assertEquals(listOf("started", "success"), listener.events)
        assertFalse(listener.response!!.fromCache)
        // The 400 px PNG is shown at the view's 100 px, so resizing shrank it by 4; with noResize
        // it keeps 400.
        assertEquals(100, shownBitmap(view).width)
        assertEquals(100, shownBitmap(view).height)

        load("/full.png", view, resize = false)
        assertEquals(400, shownBitmap(view).width)
    }

    @Test
    fun httpErrorReachesTheListener() {
        val view = laidOutView()
        // The server answers 404 for any path not ending in .png or .gif, so the listener gets
        // failed with that code and nothing is displayed.
        val listener = load("/missing.jpg", view)
        assertEquals(listOf("started", "failed"), listener.events)
        assertEquals(404, listener.response!!.httpResponse!!.responseCode)
        assertNull(view.drawable)
    }

    @Test
    fun noUrlShowsTheDefaultBitmap() {
        val view = laidOutView()
        val default = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Checked right after loadImage() without running the main looper, so the default bitmap
        // must be set at once, and as the same instance.
        GBImageLoader.init().url(null).displayInto(view).defaultBitmap(default).loadImage()
        assertSame(default, shownBitmap(view))
    }

    @Test
    fun loadsForTheListenerWithoutAView() {
        val listener = RecordingListener()
        // No view is given, so the only result is the response; a GIF comes back as an animated
        // drawable.
        GBImageLoader.init().url(mServer.url("/viewless.gif")).listener(listener).loadImage()
        awaitOnMainLooper { listener.response != null }
        assertEquals(listOf("started", "success"), listener.events)
        assertNotNull(listener.response!!.imageData!!.mAnimatedDrawable)
    }

    @Test
    fun secondLoadComesFromMemoryOrDiskCache() {
        // A resized load and a noResize load each make one request; the second load into a fresh
        // view must hit a cache, report only success with no started, and still display.
        for ((path, resize) in listOf("/memory.png" to true, "/disk.png" to false)) {
            load(path, resize = resize)
            val view = laidOutView()
            val second = load(path, view, resize)
            // The path is the failure message, telling which case broke.
            assertTrue(path, second.response!!.fromCache)
            assertEquals(listOf("success"), second.events)
            assertNotNull(view.drawable)
            assertEquals(1, mServer.requests[path])
        }
    }

    /**
     * Logs each hook with its name and whether the view held a drawable at that moment; display is
     * what the before-display hook returns.
     */
    private class RecordingPlugin(val name: String, val events: MutableList<String>, val display: Boolean = true) :
        AbsBaseImagePlugin() {
        override fun runPluginBeforeHTTPRequest(url: String?, imageLiveData: MutableLiveData<GBImageData>) {
            events.add("$name:request")
        }

        override fun runPluginBeforeDisplay(imageLiveData: MutableLiveData<GBImageData>, response: GBImageResponse?,
                                            imageView: ImageView?): Boolean {
            events.add("$name:display(${imageView?.drawable != null})")
            return display
        }

        override fun runPluginAfterDisplay(imageLiveData: MutableLiveData<GBImageData>, response: GBImageResponse?,
                                           imageView: ImageView?) {
            events.add("$name:after(${imageView?.drawable != null})")
        }
    }

    /** Holds the chain at each step until handOn() */
    private class HoldingPlugin : AbsSynchronizedImagePlugin() {
        fun handOn() = executeNextImagePlugin()
    }

    @Test
    fun pluginsRunInOrderAndASynchronizedOneHoldsTheChain() {
        val events = ArrayList<String>()
        val holding = HoldingPlugin()
        val listener = RecordingListener()
        val view = laidOutView()
        GBImageLoader.init().url(mServer.url("/plugins.png")).displayInto(view).listener(listener)
            .addImagePlugin(holding).addImagePlugin(RecordingPlugin("plain", events)).loadImage()

        // The holding plugin is first, so nothing runs until it hands on; it must be released once
        // per stage: before the request, before display and after display.
        assertEquals(listOf<String>(), events)
        holding.handOn()
        assertEquals(listOf("plain:request"), events)
        // The request is made and the listener answered while the chain waits again before
        // display, so the plain plugin logs nothing new.
        awaitOnMainLooper { listener.response != null }
        assertEquals(1, mServer.requests["/plugins.png"])
        assertEquals(listOf("plain:request"), events)
        holding.handOn()
        // The plain plugin sees an empty view before display and returns true, so the loader then
        // shows the image, which its after hook sees.
        assertEquals(listOf("plain:request", "plain:display(false)"), events)
        assertNotNull(view.drawable)
        holding.handOn()
        assertEquals(listOf("plain:request", "plain:display(false)", "plain:after(true)"), events)
    }

    @Test
    fun pluginReturningFalseKeepsTheLoaderFromDisplaying() {
        val events = ArrayList<String>()
        val listener = RecordingListener()
        val view = laidOutView()
        GBImageLoader.init().url(mServer.url("/overridden.png")).displayInto(view).listener(listener)
            .addImagePlugin(RecordingPlugin("override", events, display = false)).loadImage()
        awaitOnMainLooper { listener.response != null }
        // Returning false before display leaves the view empty, and the after hook still runs and
        // sees no drawable.
        assertEquals(listOf("override:request", "override:display(false)", "override:after(false)"), events)
        assertNull(view.drawable)
    }
}
