/*
 * Shows the withdrawal task layout as a centered, full-width dialog with the bottom animation
 * style; neither back presses nor outside touches can close it, so it only goes away when code
 * dismisses it.
 */
package com.seltalia.hplanet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager

import com.seltalia.hplanet.R

class WithdrawalTaskDialog : Dialog {

    private val lp: WindowManager.LayoutParams
    private val listener: DialogListener

    constructor(context: Context, listener: DialogListener) : super(context, R.style.dialog) {
        this.listener = listener
        setContentView(R.layout.dialog_withdrawaltask)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it; returning false lets every other key reach
        // default handling.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            } else {
                return@OnKeyListener false
            }
        })
    }
}
