/*
 * setTurnProgress stores the three counts, refreshes the accessibility text and asks for a redraw.
 * onDraw then paints a pale track, a fill in proportion to done over need, and the centred label
 * built by text().
 */
package com.seltalia.hplanet.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The turntable's daily progress: a bar filled by today's draws against the day's need, reading
 * "今日 done/need 次 · 已连续 days 天".
 */
class TurnProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var done = 0
    private var need = 0
    private var days = 0

    fun setTurnProgress(done: Int, need: Int, days: Int) {
        this.done = done
        this.need = need
        this.days = days
        // The accessibility description carries the same text that is drawn.
        contentDescription = text()
        invalidate()
    }

    private fun text() = "今日 $done/$need 次 · 已连续 $days 天"

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view asks for a 28 dp height, which is 84 px at density 3. resolveSize lets an exact
        // height from the parent win.
        val height = (28 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = Color.parseColor("#66FFFFFF")
        canvas.drawRoundRect(rect, radius, radius, paint)
        // With need 0 there is no fill, so there is no division by zero.
        if (need > 0 && done > 0) {
            // done is capped at need. For example, done 5 of need 3 fills the whole bar, and done
            // 1 of need 4 on a 400 px bar fills 100 px.
            rect.right = width * minOf(done, need).toFloat() / need
            paint.color = Color.parseColor("#FFD9A5")
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
        paint.color = Color.parseColor("#E72C2B")
        paint.textSize = height * 0.5f
        paint.textAlign = Paint.Align.CENTER
        // Subtracting half of ascent plus descent from the middle puts the text's centre on the
        // bar's vertical centre.
        canvas.drawText(text(), width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
