package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Serves a 400x400 PNG at /…png, the test GIF at /…gif and 404 elsewhere on 127.0.0.1, counting requests by path */
class ImageTestServer {
    val requests = HashMap<String, Int>()
    /**
     * Encoded once when the server is made; PNG is lossless, so the quality of 100 has no effect
     * on it.
     */
    private val mPng = ByteArrayOutputStream().also {
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * Read from the test resources; construction fails if the file is absent. Public so GIF tests
     * can decode the same bytes.
     */
    val gif = javaClass.getResource("/two_frames.gif")!!.readBytes()
    /**
     * Port 0 lets the system pick a free port, read back in url(); a backlog of 0 uses the system
     * default.
     */
    private val mServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(requests) { requests[path] = (requests[path] ?: 0) + 1 }
            val body = if (path.endsWith(".png")) mPng else if (path.endsWith(".gif")) gif else null
            // A length of -1 sends no body, so unknown paths get a bare 404.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${mServer.address.port}$path"

    /** Loads the served path with useCache into the view and waits for the listener's answer */
    fun load(path: String, view: ImageView = laidOutView(), resize: Boolean = true): RecordingListener {
        val listener = RecordingListener()
        // The cache is always on here; resizing to the view is on unless resize is false.
        val loader = GBImageLoader.init().url(url(path)).displayInto(view).useCache().listener(listener)
        if (!resize) loader.noResize()
        loader.loadImage()
        awaitOnMainLooper { listener.response != null }
        return listener
    }

    fun stop() = mServer.stop(0)
}

/** Records what the loader tells its listener */
class RecordingListener : ImageFileListener {
    val events = ArrayList<String>()
    var response: GBImageResponse? = null

    override fun onImageFileLoadStarted() {
        events.add("started")
    }

    override fun onImageFileLoadSuccess(response: GBImageResponse) {
        events.add("success")
        this.response = response
    }

    override fun onImageFileLoadFailed(response: GBImageResponse) {
        events.add("failed")
        this.response = response
    }
}

/**
 * Laying out to 0,0,100,100 gives the view a 100x100 size without attaching it to a window.
 */
fun laidOutView(view: ImageView = ImageView(RuntimeEnvironment.getApplication())): ImageView =
    view.apply { layout(0, 0, 100, 100) }

/** Runs the main looper until the condition holds */
fun awaitOnMainLooper(condition: () -> Boolean) {
    // Waits at most 10 s; each round sleeps so the server and loader threads can progress, then
    // idles the main looper to run what they posted.
    val end = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // Fails the test if the condition still does not hold at the deadline.
    assertTrue(condition())
}
