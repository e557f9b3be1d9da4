package com.toolkit.util.common

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.xd.camera.happypatty.R
import java.io.File
import java.io.FileOutputStream

/** Where the app keeps its photos, and the file path of a photo's Uri. */
object PathUtils {
    @Suppress("DEPRECATION")
    fun getRootDir(): File = Environment.getExternalStorageDirectory()

    fun getStorageDir() = getRootDir()

    /** The file path of a file: Uri, or of a content: Uri through its DATA column. */
    fun getRealPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    fun getPathFromUri(context: Context, uri: Uri?) = getRealPath(context, uri)

    /** Writes [bitmap] as a PNG into the app's album folder and returns its path. */
    fun saveBitmap(bitmap: Bitmap, context: Context): String {
        val dir = File(getRootDir(), context.getString(R.string.app_name))
        dir.mkdirs()
        val file = File.createTempFile(System.currentTimeMillis().toString() + "_", ".png", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
