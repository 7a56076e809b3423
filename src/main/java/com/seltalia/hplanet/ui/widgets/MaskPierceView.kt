package com.seltalia.hplanet.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The guide mask: it dims everything under it except a rounded hole around one target view.
 * While it holds up touches, taps outside the hole are swallowed and taps in the hole reach the
 * target.
 */
class MaskPierceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Black at alpha 0xB3, that is 179/255, about 70% dim.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xB3000000.toInt() }
    private val path = Path()
    private val hole = RectF()
    private var target: View? = null
    private var radius = 0f
    /**
     * -1, or any size up to 0, means the hole takes the target's own bounds.
     */
    private var size = -1
    private var holdUpTouch = true

    fun setHoldUpTouch(holdUpTouch: Boolean) {
        this.holdUpTouch = holdUpTouch
    }

    /**
     * Pierces the mask around target with corners of radius px; a positive size makes the hole a
     * size x size px square on the target's centre instead of the target's own bounds.
     */
    @JvmOverloads
    fun setView(target: View, radius: Float, size: Int = -1) {
        this.target = target
        this.radius = radius
        this.size = size
        // The hole is recomputed on every draw, so it follows a moving target only when the mask
        // redraws.
        invalidate()
    }

    private fun updateHole(): Boolean {
        val view = target ?: return false
        val own = IntArray(2)
        val other = IntArray(2)
        getLocationInWindow(own)
        view.getLocationInWindow(other)
        // Both positions are window coordinates, so the difference places the target within this
        // view. Example: mask at (0,100), target at (40,300) sized 200x80 gives a centre of
        // (140,240).
        val centerX = other[0] - own[0] + view.width / 2f
        val centerY = other[1] - own[1] + view.height / 2f
        // Example: size 120 gives a hole 60 px on each side of the centre, whatever the target's
        // size.
        val halfWidth = if (size > 0) size / 2f else view.width / 2f
        val halfHeight = if (size > 0) size / 2f else view.height / 2f
        hole.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        // Under EVEN_ODD the hole lies inside two shapes, so it stays unpainted and cuts through
        // the dim.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        if (updateHole()) {
            path.addRoundRect(hole, radius, radius, Path.Direction.CW)
        }
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!holdUpTouch) {
            return false
        }
        // A tap in the hole returns false and falls through to the views below, the target among
        // them. With no target set, every tap is swallowed.
        return !(updateHole() && hole.contains(event.x, event.y))
    }
}
