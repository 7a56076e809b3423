package com.seltalia.hplanet.ui.widgets.countdowntimer

import android.os.CountDownTimer

/**
 * A countdown of millisInFuture that ticks every countDownInterval on the main thread; stop()
 * ends it without a finish report.
 */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var listener: OnCountDownTimerListener? = null
    private var timer: CountDownTimer? = null

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    fun start() {
        // Starting again cancels the running countdown first, so two never report at once.
        timer?.cancel()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                listener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                // This is cleared before the listener runs, so a start() made from onFinish keeps
                // its new timer.
                timer = null
                listener?.onFinish()
            }
        }.start()
    }

    fun stop() {
        // cancel() brings no onFinish, so a stopped countdown never reports its end.
        timer?.cancel()
        timer = null
    }
}
