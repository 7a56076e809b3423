/*
 * Shows a centered, full-width dialog with a cash amount and a pulsing next image whose clicks go
 * to the supplied listener. Back presses and outside touches cannot close it, so callers close it
 * with dismiss, which also stops the pulse that setBtnAnim starts.
 */
package com.seltalia.hplanet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.hplanet.R

class WithdrawDialog : Dialog {

    private val lp: WindowManager.LayoutParams
    private val listener: DialogListener
    private val tv_dialog_withdraw_cash: TextView
    private val iv_dialog_withdraw_next: ImageView
    /**
     * Handle of the running pulse animation; null until setBtnAnim runs and again after dismiss.
     */
    private var rope: YoYo.YoYoString? = null

    fun setBtnAnim(){
        // repeat(-1) loops the 500 ms pulse without end, so it keeps running until dismiss stops
        // it.
        rope = YoYo.with(Techniques.Pulse)
                .duration(500)
                .repeat(-1)
                .playOn(iv_dialog_withdraw_next)
    }

    fun setCashValue(cash: String){
        tv_dialog_withdraw_cash.text = cash
    }

    override fun dismiss() {
        super.dismiss()
        rope?.stop()
        rope = null
    }

    constructor(context: Context, listener: DialogListener) : super(context, R.style.dialog) {
        this.listener = listener
        setContentView(R.layout.dialog_withdraw)
        // The attributes are changed and then written back so the new gravity, width and animation
        // take effect on the window.
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key, on both its down and up events, keeps back from closing
        // the dialog; other keys fall through.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            } else {
                return@OnKeyListener false
            }
        })

        tv_dialog_withdraw_cash = findViewById(R.id.tv_dialog_withdraw_cash)
        iv_dialog_withdraw_next = findViewById(R.id.iv_dialog_withdraw_next)
        iv_dialog_withdraw_next.setOnClickListener(listener)

    }
}
