package com.seltalia.hplanet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.hplanet.R

/**
 * A notice with a title, a text and one button (R.id.btn_submit, whose click goes to the
 * listener). It closes by back, an outside touch or its close icon only after canClose(true); on
 * a first-time showing its button pulses until the dialog is dismissed.
 */
class BonusDialog(context: Context, private val listener: DialogListener, private val isFirstTime: Boolean) :
    Dialog(context, R.style.dialog) {

    private val tv_dialog_title: TextView
    private val tv_dialog_content: TextView
    private val btn_submit: TextView
    private val iv_dialog_close: ImageView
    private var rope: YoYo.YoYoString? = null

    init {
        setContentView(R.layout.dialog_bonus)
        tv_dialog_title = findViewById(R.id.tv_dialog_title)
        tv_dialog_content = findViewById(R.id.tv_dialog_content)
        btn_submit = findViewById(R.id.btn_submit)
        iv_dialog_close = findViewById(R.id.iv_dialog_close)
        btn_submit.setOnClickListener(listener)
        iv_dialog_close.setOnClickListener { dismiss() }
        // The dialog starts closed to back, outside touches and the icon. It stays up until the
        // listener dismisses it or canClose(true) is called.
        canClose(false)
    }

    fun canClose(closable: Boolean) {
        setCancelable(closable)
        setCanceledOnTouchOutside(closable)
        iv_dialog_close.visibility = if (closable) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        tv_dialog_title.text = title
    }

    fun setContent(content: String) {
        tv_dialog_content.text = content
    }

    fun setBtnStr(text: String) {
        btn_submit.text = text
    }

    override fun show() {
        super.show()
        // The rope == null check stops a second show() from stacking another endless pulse.
        if (isFirstTime && rope == null) {
            rope = YoYo.with(Techniques.Pulse)
                .duration(500)
                .repeat(YoYo.INFINITE)
                .playOn(btn_submit)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The pulse repeats forever, so it must be stopped here. Clearing rope lets a later show()
        // start it again.
        rope?.stop()
        rope = null
    }
}
