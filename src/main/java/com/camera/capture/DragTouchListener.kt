package com.camera.capture

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class DragTouchListener(
    private val maxWidth: Ref.IntRef,
    private val maxHeight: Ref.IntRef,
    private val activity: CameraActivity2
) : View.OnTouchListener {
    private var lastRawX = 0
    private var lastRawY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are taken from the previous event, not the down point, so the view
                // follows the finger step by step.
                val dx = event.rawX.toInt() - lastRawX
                val dy = event.rawY.toInt() - lastRawY
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()

                val layoutParams = v.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.apply {
                        val top = topMargin

                        // 左右边界约束
                        leftMargin += dx
                        if (leftMargin < 0) leftMargin = 0
                        else if (leftMargin > maxWidth.element - v.measuredWidth) {
                            leftMargin = maxWidth.element - v.measuredWidth
                        }

                        // 上下边界约束
                        topMargin = top + dy
                        if (topMargin < 0) topMargin = 0
                        else if (topMargin > maxHeight.element - v.measuredHeight) {
                            topMargin = maxHeight.element - v.measuredHeight
                        }

                        // 更新辅助位置（left/top）
                        CameraActivity2.getPreviewHelper(activity)!!.left = leftMargin
                        CameraActivity2.getPreviewHelper(activity)!!.top = topMargin
                    }

                    // Reassigning the params requests a new layout; changing the margins alone
                    // does not.
                    v.layoutParams = layoutParams
                }
            }
        }
        // Consuming every event keeps MOVE events arriving for this view.
        return true
    }
}
