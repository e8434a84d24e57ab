package com.obvizo.v2.core.data.images.plugins

/**
 * A plugin that holds the plugin chain until its work is done and it calls executeNextImagePlugin()
 */
abstract class AbsSynchronizedImagePlugin : AbsBaseImagePlugin() {

    private var mCaller: OnNextImagePluginInterface? = null

    fun setCaller(caller: OnNextImagePluginInterface) {
        mCaller = caller
    }

    protected fun executeNextImagePlugin() {
        mCaller?.executeNextImagePlugin()
    }
}
