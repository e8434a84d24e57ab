/*
 * Keeps serialized objects and compressed bitmaps as files in one folder. Each file is named by
 * the SHA-256 hex of its key, so saving under the same key overwrites.
 */
package com.obvizo.v2.core.common.utils

import android.graphics.Bitmap

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.security.MessageDigest

/**
 * Files kept in a folder of the app's sandbox; keys (URLs, paths) are mapped to safe file names
 */
class DiskCache(path: String) {

    private val mDir = File(path)

    /**
     * Creates the folder on first use. The 32-byte digest gives a 64-character lowercase name for
     * any key.
     */
    private fun fileFor(key: String): File {
        mDir.mkdirs()
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        return File(mDir, digest.joinToString("") { "%02x".format(it) })
    }

    /**
     * Any exception, such as a missing file or an unreadable stream, yields null.
     */
    fun getObject(key: String): Any? {
        return try {
            ObjectInputStream(fileFor(key).inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            // missing or unreadable
            null
        }
    }

    fun saveObject(obj: Serializable, key: String) {
        ObjectOutputStream(fileFor(key).outputStream()).use { it.writeObject(obj) }
    }

    /**
     * Returns null when nothing was saved under the path. A width or height of 0 or less decodes
     * the full size.
     */
    fun getBitmap(path: String, width: Int, height: Int): Bitmap? {
        val file = fileFor(path)
        if (!file.exists()) return null
        return ImageResizer.decodeSampledBitmapFromByteArray(file.readBytes(), width, height)
    }

    fun saveBitmap(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat) {
        fileFor(path).outputStream().use { bitmap.compress(format, 100, it) }
    }
}
