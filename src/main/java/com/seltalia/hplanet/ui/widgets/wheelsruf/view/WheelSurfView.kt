/*
 * Lays a PanView and a go-button ImageView over each other in a FrameLayout. A tap on the button
 * only reports rotateBefore; the screen then calls startRotate, whose ValueAnimator sets the pan
 * view's rotation each frame and reports rotateEnd when it runs out on its own. The Builder given
 * to setConfig is read both by the pan's onDraw and by startRotate, so before setConfig nothing is
 * drawn and startRotate returns at once. countdownTime is shared with GoDrawable, which reads it
 * on each redraw of the button.
 */
package com.seltalia.hplanet.ui.widgets.wheelsruf.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.seltalia.hplanet.ui.widgets.wheelsruf.listener.RotateListener
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The turntable: a pan of mTypeNum sectors (each with its colour, fading to its last colour at the
 * rim, its text and its icon) drawn on a Canvas, under a go button that points up. Sector 1 starts
 * under the pointer; startRotate(position) turns the pan at least mMinTimes turns and stops it with
 * that sector under the pointer. countdown(seconds) runs the tap cooldown shown on the go button.
 */
class WheelSurfView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val panView = PanView(context)
    private val goImg = ImageView(context)
    /**
     * Held by reference, so the Builder's setters change what the next draw or spin uses, though
     * only setConfig asks for a redraw.
     */
    private var config: Builder? = null
    private var rotateListener: RotateListener? = null
    /**
     * Non-null only while a spin runs; stopAnim and a spin's own end set it back to null, and
     * isRotating is read from it.
     */
    private var animator: ValueAnimator? = null
    private var countDownTimer: CountDownTimer? = null

    /** Seconds left of the tap cooldown; 0 when a tap may spin. */
    var countdownTime = 0
        private set

    val isRotating: Boolean
        get() = animator != null

    init {
        addView(panView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        goImg.setImageDrawable(GoDrawable())
        goImg.setOnClickListener { rotateListener?.rotateBefore(goImg) }
        // Starts at 0 by 0; onMeasure gives it its real size.
        addView(goImg, LayoutParams(0, 0, Gravity.CENTER))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square, as wide as it may be; the go button is a third of it.
        val size = MeasureSpec.getSize(widthMeasureSpec)
        // E.g. 900 px wide gives a 900 by 900 view and a 300 px go button; the params are changed
        // before super.onMeasure so the button is measured at that size in this same pass.
        val goSize = size / 3
        val params = goImg.layoutParams
        if (params.width != goSize) {
            params.width = goSize
            params.height = goSize
        }
        val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(spec, spec)
    }

    fun setConfig(builder: Builder) {
        config = builder
        panView.invalidate()
    }

    fun setRotateListener(listener: RotateListener?) {
        rotateListener = listener
    }

    fun startRotate(position: Int) {
        val builder = config ?: return
        val count = builder.mTypeNum
        if (count <= 0) {
            return
        }
        // A spin still running is cancelled without a rotateEnd, and the new one starts from
        // wherever the pan stands.
        stopAnim()
        val sweep = 360f / count
        val start = panView.rotation
        // Sector i (0-based) sits under the pointer when the pan is turned by -i * sweep.
        val offset = ((360f - (position - 1) * sweep) % 360f + 360f) % 360f
        // The part-turn of start is dropped, so the pan ends at exactly offset modulo 360; e.g.
        // start 400, mMinTimes 3 and offset 270 give 360 + 1080 + 270 = 1710, a spin of 1310
        // degrees. mMinTimes below 1 counts as 1.
        val end = start - start % 360f + maxOf(builder.mMinTimes, 1) * 360f + offset
        val anim = ValueAnimator.ofFloat(start, end)
        anim.duration = ROTATE_MILLIS
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener {
            panView.rotation = it.animatedValue as Float
            // Called on every frame with the animator itself, from which the listener can read the
            // current angle.
            rotateListener?.rotating(it)
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            // A cancel is followed by onAnimationEnd as well, so this flag is what keeps a stopped
            // spin from reporting rotateEnd.
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // stopAnim clears animator before cancelling, and a newer spin may already have
                // replaced it, so only the animator still current is cleared here.
                if (animator === animation) {
                    animator = null
                }
                if (!cancelled) {
                    // position goes back as given; its text is entry position - 1 of mDeses, or ""
                    // when there is none.
                    rotateListener?.rotateEnd(position, builder.mDeses.getOrElse(position - 1) { "" })
                }
            }
        })
        animator = anim
        anim.start()
    }

    /** Stops a spin where the pan stands. */
    fun stopAnim() {
        val anim = animator ?: return
        animator = null
        anim.cancel()
    }

    fun countdown(seconds: Int) {
        onCountDownTimerDestory()
        // Negative seconds count as 0: the button is redrawn to read GO and no timer starts.
        countdownTime = maxOf(seconds, 0)
        goImg.invalidate()
        if (countdownTime == 0) {
            return
        }
        countDownTimer = object : CountDownTimer(countdownTime * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up, so the button shows the whole seconds still to wait: 2400 ms left
                // reads 3s, 2000 ms reads 2s.
                countdownTime = ((millisUntilFinished + 999) / 1000).toInt()
                goImg.invalidate()
            }

            override fun onFinish() {
                countdownTime = 0
                goImg.invalidate()
            }
        }.start()
    }

    /** Cancels the cooldown's timer. */
    fun onCountDownTimerDestory() {
        // countdownTime is left as it was, so the button keeps its last number until countdown is
        // called again.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /** The wheel's look: colours, last (rim) colours, texts and icons per sector, and how it spins. */
    class Builder {
        /**
         * Per-sector arrays, indexed from 0 for sector 1; a sector past an array's end is drawn
         * light gray, without a rim gradient, text or icon.
         */
        var mColors: Array<Int> = arrayOf()
        var mLastColors: Array<Int> = arrayOf()
        var mDeses: Array<String> = arrayOf()
        var mIcons: List<Bitmap> = listOf()
        var mType = 1
        var mMinTimes = 3
        /**
         * The number of sectors; 0 or less draws nothing and makes startRotate do nothing.
         */
        var mTypeNum = 0
        var mTextColor = Color.WHITE

        fun setmColors(colors: Array<Int>) = apply { mColors = colors }
        fun setmLastColors(colors: Array<Int>) = apply { mLastColors = colors }
        fun setmDeses(deses: Array<String>) = apply { mDeses = deses }
        fun setmIcons(icons: List<Bitmap>) = apply { mIcons = icons }
        fun setmType(type: Int) = apply { mType = type }
        fun setmMinTimes(minTimes: Int) = apply { mMinTimes = minTimes }
        fun setmTypeNum(typeNum: Int) = apply { mTypeNum = typeNum }
        fun setmTextColor(textColor: Int) = apply { mTextColor = textColor }
        /**
         * Returns this same instance, not a copy.
         */
        fun build() = this
    }

    /** The pan, drawn with sector 1 centred at the top. */
    private inner class PanView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val oval = RectF()
        private val iconRect = RectF()
        private val textPath = Path()

        override fun onDraw(canvas: Canvas) {
            val builder = config ?: return
            val count = builder.mTypeNum
            if (count <= 0) {
                return
            }
            // The pan is a circle in the view's centre with the smaller side as its diameter; text
            // is a ninth of the radius high, e.g. 50 px at radius 450.
            val radius = min(width, height) / 2f
            val cx = width / 2f
            val cy = height / 2f
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
            val sweep = 360f / count
            textPaint.color = builder.mTextColor
            textPaint.textSize = radius / 9f
            textPaint.textAlign = Paint.Align.CENTER
            for (i in 0 until count) {
                // Sector i spans sweep degrees centred on -90 + i * sweep, where -90 is straight
                // up; e.g. 8 sectors put sector 0 from -112.5 to -67.5.
                val startAngle = -90f - sweep / 2 + i * sweep
                val color = builder.mColors.getOrElse(i) { Color.LTGRAY }
                val lastColor = builder.mLastColors.getOrNull(i)
                // With a last colour the sector shades from color at the centre to lastColor at
                // the rim, and the shader, not paint.color, fills it; without one the plain colour
                // is used.
                paint.shader = if (lastColor == null) null
                else RadialGradient(cx, cy, radius, color, lastColor, Shader.TileMode.CLAMP)
                paint.color = color
                canvas.drawArc(oval, startAngle, sweep, true, paint)
                val des = builder.mDeses.getOrElse(i) { "" }
                if (des.isNotEmpty()) {
                    // Text runs along an arc a sixth of the radius inside the rim, over the
                    // sector's own angles, so it reads around the circle.
                    val inset = radius / 6f
                    textPath.reset()
                    textPath.addArc(
                        RectF(oval.left + inset, oval.top + inset, oval.right - inset, oval.bottom - inset),
                        startAngle, sweep
                    )
                    canvas.drawTextOnPath(des, textPath, 0f, 0f, textPaint)
                }
                // continue skips only the icon; the sector and its text are already drawn.
                val icon = builder.mIcons.getOrNull(i) ?: continue
                // The icon's centre sits on the sector's middle angle at 0.62 of the radius, in a
                // square of side 2/7 of the radius; e.g. radius 450 puts it 279 px out and 128 px
                // wide. The bitmap is drawn unrotated.
                val middle = Math.toRadians((startAngle + sweep / 2).toDouble())
                val iconX = cx + radius * 0.62f * cos(middle).toFloat()
                val iconY = cy + radius * 0.62f * sin(middle).toFloat()
                val half = radius / 7f
                iconRect.set(iconX - half, iconY - half, iconX + half, iconY + half)
                canvas.drawBitmap(icon, null, iconRect, null)
            }
            paint.shader = null
        }
    }

    /** The go button: a red disc with a pointer up, reading GO or the cooldown's seconds. */
    private inner class GoDrawable : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val pointer = Path()

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            // Fits inside the smaller side of its bounds; nothing is drawn before the go button
            // gets a size.
            val size = min(bounds.width(), bounds.height()).toFloat()
            if (size <= 0) {
                return
            }
            val cx = bounds.exactCenterX()
            val cy = bounds.exactCenterY()
            val radius = size * 0.36f
            paint.color = Color.parseColor("#E72C2B")
            pointer.reset()
            // The pointer's tip touches the top of the bounds and its base lies inside the disc;
            // e.g. size 300 gives radius 108, the tip 150 px above the centre and a 108 px wide
            // base 86.4 px above it.
            pointer.moveTo(cx, cy - size / 2)
            pointer.lineTo(cx - radius / 2, cy - radius * 0.8f)
            pointer.lineTo(cx + radius / 2, cy - radius * 0.8f)
            pointer.close()
            canvas.drawPath(pointer, paint)
            canvas.drawCircle(cx, cy, radius, paint)
            paint.color = Color.WHITE
            paint.textSize = radius * 0.6f
            paint.textAlign = Paint.Align.CENTER
            // countdownTime is read at each draw, which is why countdown invalidates goImg on
            // every change.
            val text = if (countdownTime > 0) "${countdownTime}s" else "GO"
            // Moving the baseline by half of ascent plus descent centres the text's height on the
            // disc.
            canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        private const val ROTATE_MILLIS = 4000L

        /** Each icon turned to face out of its sector: icon i by i sectors' angle. */
        @JvmStatic
        fun rotateBitmaps(source: List<Bitmap>): List<Bitmap> {
            val rotated = ArrayList<Bitmap>()
            if (source.isEmpty()) {
                return rotated
            }
            // Each icon is turned by the angle its sector is drawn at from the top, e.g. 4 icons
            // by 0, 90, 180 and 270 degrees; at other angles the new bitmap is its larger bounding
            // box, so it is scaled down further to fit iconRect.
            val sweep = 360f / source.size
            for ((i, bitmap) in source.withIndex()) {
                val matrix = Matrix()
                matrix.postRotate(i * sweep)
                rotated.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
            }
            return rotated
        }
    }
}
