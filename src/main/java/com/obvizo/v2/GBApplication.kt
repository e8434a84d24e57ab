package com.obvizo.v2

import android.app.Application
import android.content.Context
import android.content.res.Resources

import java.io.File

/**
 * The application class, created by Android from the manifest; gives the app's context to the non-UI classes
 */
class GBApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    companion object {
        private lateinit var mInstance: GBApplication

        fun getAppContext(): Context = mInstance

        fun getAppResources(): Resources = mInstance.resources

        /** The app's private files folder, ending with a separator */
        fun getSandboxDirPrefix(): String = mInstance.filesDir.absolutePath + File.separator
    }
}
