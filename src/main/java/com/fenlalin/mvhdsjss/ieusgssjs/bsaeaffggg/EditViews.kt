/*
 * Loads a photo at a reduced sample size and draws it fitted and centred in the view through a
 * matrix, with a subclass overlay drawn on top. The same drawOverlay call paints the overlay onto
 * the screen and onto the exported cropBitmap, in the photo's pixel space. The subclasses add
 * centred text, a grid of stickers, or finger strokes kept in their own bitmap layer.
 */
package com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows a photo fitted into the view, with what the user adds drawn over it in the photo's own
 * pixels; [cropBitmap] is a copy of the photo with those additions, null without a photo.
 */
abstract class EditImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected var source: Bitmap? = null
    private val fit = Matrix()

    fun setImgUris(path: String) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This first pass reads only the dimensions, without allocating pixels.
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // The sample doubles until the longer side fits 2048: a 5000-pixel side gives 5000, then
        // 2500, then 1250, so the sample is 4.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        source = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        // Subclasses are told before the redraw, so a layer sized to the new photo exists when
        // onDraw runs; a failed decode leaves source null.
        onImageLoaded()
        invalidate()
    }

    protected open fun onImageLoaded() {}

    protected abstract fun drawOverlay(canvas: Canvas, image: Bitmap)

    val cropBitmap: Bitmap?
        get() {
            val image = source ?: return null
            val result = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawBitmap(image, 0f, 0f, null)
            // This is the same overlay call as in onDraw, but without the fit matrix, so the copy
            // is at full photo resolution.
            drawOverlay(canvas, image)
            return result
        }

    /** Maps a touch point of the view to the photo's pixels. */
    protected fun toImage(x: Float, y: Float): FloatArray {
        val inverse = Matrix()
        fit.invert(inverse)
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        return point
    }

    override fun onDraw(canvas: Canvas) {
        val image = source ?: return
        // Recomputed on every draw from the current view size. CENTER keeps the aspect ratio and
        // centres the photo.
        fit.setRectToRect(
            RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        canvas.save()
        canvas.concat(fit)
        canvas.drawBitmap(image, 0f, 0f, null)
        drawOverlay(canvas, image)
        canvas.restore()
    }
}

/** The text (mode 1) and watermark (mode 4) view: one line of text centred on the photo. */
class CropView(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
    private var editType = 1
    private var text: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    fun setEditType(type: Int) {
        editType = type
    }

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun clearText() {
        text = null
        invalidate()
    }

    fun setTextColor(color: String) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        paint.color = Color.parseColor(color)
        invalidate()
    }

    fun clearAll() {
        text = null
        // With source null, onDraw draws nothing and cropBitmap returns null.
        source = null
        invalidate()
    }

    override fun drawOverlay(canvas: Canvas, image: Bitmap) {
        val line = text ?: return
        // Scales the text with the photo: a 1200-pixel-wide photo gets 100-pixel text.
        paint.textSize = image.width / 12f
        // The y value is the baseline, so the text sits just above the vertical centre.
        canvas.drawText(line, image.width / 2f, image.height / 2f, paint)
    }
}

/** The sticker view: up to [MAX] stickers laid out over the photo. */
class StickerView(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
    private val stickers = mutableListOf<Bitmap>()

    /** Adds the sticker image [resId]; false once [MAX] are placed. */
    fun addSticker(resId: Int): Boolean {
        if (stickers.size >= MAX) return false
        stickers.add(BitmapFactory.decodeResource(resources, resId))
        invalidate()
        return true
    }

    fun clearStickers() {
        stickers.clear()
        invalidate()
    }

    override fun drawOverlay(canvas: Canvas, image: Bitmap) {
        // Five stickers per row, each a fifth of the width. Sticker 7 goes to column 2 of row 1,
        // whose top is height / 2, because row 0 ends at the centre.
        val size = image.width / 5f
        stickers.forEachIndexed { i, sticker ->
            val left = (i % 5) * size
            val top = image.height / 2f - size + (i / 5) * size
            canvas.drawBitmap(sticker, null, RectF(left, top, left + size, top + size), null)
        }
    }

    companion object {
        const val MAX = 10
    }
}

/** The paint view: strokes drawn with a finger, and an eraser that clears them. */
class DrawPaintView(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
    private var layer: Bitmap? = null
    private var path: Path? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 10f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun onImageLoaded() {
        // The layer matches the photo's pixel size, so strokes stay aligned with the photo and
        // with cropBitmap.
        layer = source?.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888) }
    }

    fun setStrokeWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
    }

    fun setTextColor(color: String) {
        paint.color = Color.parseColor(color)
    }

    fun enableEraser() {
        // CLEAR wipes layer pixels only, since strokes are drawn on the layer and the photo is
        // drawn separately.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun disableEraser() {
        paint.xfermode = null
    }

    fun clearAll() {
        source = null
        layer = null
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a layer, no touches are consumed.
        val canvas = Canvas(layer ?: return false)
        val (x, y) = toImage(event.x, event.y).let { it[0] to it[1] }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path = Path().apply { moveTo(x, y) }
            // Each segment is drawn at once, then the path restarts at the new point, so the path
            // holds only the latest segment.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path?.let {
                it.lineTo(x, y)
                canvas.drawPath(it, paint)
                it.reset()
                it.moveTo(x, y)
            }
        }
        invalidate()
        return true
    }

    override fun drawOverlay(canvas: Canvas, image: Bitmap) {
        layer?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }
}
