/*
 * Reads the rotation from a photo's EXIF orientation tag and rotates bitmaps by a matrix.
 * readPictureDegree and rotateBitmap only forward to the other two methods.
 */
package com.toolkit.util.common

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

object BitmapUtils {
    /** The rotation in degrees that the photo's EXIF orientation asks for, 0 without one. */
    fun getExifOrientation(path: String?): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // The filter smooths the result; at 90 or 270 degrees the returned width and height are
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun readPictureDegree(path: String?) = getExifOrientation(path)
    fun rotateBitmap(bitmap: Bitmap, degrees: Int) = rotate(bitmap, degrees)
}
