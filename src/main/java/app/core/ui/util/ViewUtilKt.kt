/*
 * View helpers: finishing an activity and then running an optional callback, a click listener
 * typed to the receiver view, and tiling rotated text over a copy of a bitmap while recycling the
 * source.
 */
package app.core.ui.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import app.core.common.util.sp

fun Activity.finishActivity(onFinish: (() -> Unit)?) {
    // The callback runs right after finish() is requested, before the activity is actually
    // destroyed.
    finish()
    if (onFinish != null) {
        onFinish()
    }
}
fun <T: View> T.setOnClick(block: (T) -> Unit) {
    setOnClickListener {block(it as T)}
}

fun addWatermark(
    context: Context,
    mbitmap: Bitmap,
    text: String
): Bitmap {
    val width: Int = mbitmap.width
    val height: Int = mbitmap.height
    val config: Bitmap.Config = mbitmap.config
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = context.resources.getColor(R.color.warm_grey_three)
    paint.textSize = 14f.sp
    paint.isAntiAlias = true
    // Canvas needs a mutable bitmap, so drawing goes onto a mutable copy.
    val bitmap = mbitmap.copy(config, true)
    val canvas = Canvas(bitmap)
    canvas.save()
    canvas.rotate(-30f)
    val textWidth = paint.measureText(text)
    val width2 = textWidth * 2
    // Rows start at step and advance by step + gap; a 1000-pixel height gives rows at 100, 280,
    // 460 and so on.
    val step = height / 10
    val gap = 80
    var row = 0
    if (height > width) {
        var i = step
        while (i <= height) {
            // every other row starts one text width further right
            var x = -width + row % 2 * textWidth
            // Zero-width text would never advance x, so nothing is drawn in that case.
            while (textWidth > 0 && x < width) {
                canvas.drawText(text, x, i.toFloat(), paint)
                x += width2
            }
            i += step + gap
            row++
        }
    } else {
        var i = step
        while (i <= width) {
            // every other row starts one text width further right
            var x = -width + row % 2 * textWidth
            while (textWidth > 0 && x < width) {
                canvas.drawText(text, x, i.toFloat(), paint)
                x += width2
            }
            i += step + gap
            row++
        }
    }
    // The source bitmap is freed here, so callers must use only the returned copy.
    mbitmap.recycle()
    canvas.restore()
    return bitmap
}
