/*
 * Each append first flushes the part before it: that text is added to builder, the styles set
 * since are laid over just that text, and they are cleared. create flushes the last part and
 * returns builder itself, not a copy.
 */
package com.seltalia.hplanet.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/**
 * Builds styled text part by part: each style set after append applies to the part just appended.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var part: CharSequence = ""
    @ColorInt
    private var foregroundColor: Int? = null
    private var fontSize: Int? = null

    fun append(text: CharSequence): SpanUtils {
        flush()
        part = text
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils {
        foregroundColor = color
        return this
    }

    /** The size of the part, in pixels. */
    fun setFontSize(size: Int): SpanUtils {
        fontSize = size
        return this
    }

    fun create(): SpannableStringBuilder {
        flush()
        return builder
    }

    /**
     * E.g. append("Left ").append("3").setForegroundColor(red).create() gives "Left 3" with red
     * over characters 5 to 6 only, as the colour was set while "3" was pending.
     */
    private fun flush() {
        val start = builder.length
        builder.append(part)
        foregroundColor?.let {
            builder.setSpan(ForegroundColorSpan(it), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        fontSize?.let {
            builder.setSpan(AbsoluteSizeSpan(it), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        part = ""
        foregroundColor = null
        fontSize = null
    }
}
