package com.seltalia.hplanet.ui.widgets.countdowntimer

/**
 * What a CountDownTimerSupport reports: each tick with the time left, and the end.
 */
interface OnCountDownTimerListener {
    /**
     * The time left, in milliseconds, at each tick.
     */
    fun onTick(millisUntilFinished: Long)

    fun onFinish()
}
