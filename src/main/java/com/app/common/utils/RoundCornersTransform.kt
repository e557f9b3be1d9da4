/*
 * Draws the source through a clamped bitmap shader into a pooled bitmap of the same size. It first
 * paints a rounded rectangle, then paints over the corners that should stay square. The radius and
 * the corner flags also feed the disk cache key, so each setting is cached separately.
 */
package com.app.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** A Glide transformation that rounds the chosen corners of a picture by [radius] pixels. */
class RoundCornersTransform(context: Context, private val radius: Float) : BitmapTransformation() {
    /**
     * The order is left-top, right-top, left-bottom, right-bottom, matching the indices read in
     * transform.
     */
    private var corners = booleanArrayOf(true, true, true, true)

    fun setCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        corners = booleanArrayOf(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width.toFloat()
        val h = toTransform.height.toFloat()
        // outWidth and outHeight are not used; the output keeps the source's size.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The shader supplies the source pixel at each point, so the rounded rectangle shows the
        // picture itself with its corners cut off.
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Square the corners that stay unrounded.
        if (!corners[0]) canvas.drawRect(0f, 0f, radius, radius, paint)
        // With radius 20 on a 100 by 80 picture, this square spans x 80 to 100 and y 0 to 20,
        // filling the cut corner back in with the picture's pixels.
        if (!corners[1]) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (!corners[2]) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (!corners[3]) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    /**
     * joinToString gives, for example, "true, false, true, true", so transforms that differ only
     * in their flags get different keys.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update(("RoundCornersTransform$radius" + corners.joinToString()).toByteArray())
}
