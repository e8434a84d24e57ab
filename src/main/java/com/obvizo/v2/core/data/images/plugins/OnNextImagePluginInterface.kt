/*
 * Lets a held image plugin release the chain to the next plugin.
 */
package com.obvizo.v2.core.data.images.plugins

interface OnNextImagePluginInterface {
    fun executeNextImagePlugin()
}
