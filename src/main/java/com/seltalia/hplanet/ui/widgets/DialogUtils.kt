package com.seltalia.hplanet.ui.widgets

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltalia.hplanet.R

/** The app's plain dialogs. */
object DialogUtils {

    /**
     * A dialog with a title, a message, the given left button and a cancel button on the right:
     * either button closes it and then reaches the listener (dialog_btn_left / dialog_btn_right).
     */
    @JvmStatic
    fun showDialog(activity: Activity, title: String, msg: String, button: String, listener: DialogListener) {
        // Inflated with no parent; setView gives it to the dialog.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null)
        view.findViewById<TextView>(R.id.dialog_title).text = title
        view.findViewById<TextView>(R.id.dialog_msg).text = msg
        val left = view.findViewById<TextView>(R.id.dialog_btn_left)
        left.text = button
        // The dialog stays cancelable, so back closes it without calling the listener.
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        val click = View.OnClickListener {
            // Both buttons close the dialog before the listener runs; the listener tells them
            // apart by it.id.
            dialog.dismiss()
            listener.onClick(it)
        }
        left.setOnClickListener(click)
        view.findViewById<View>(R.id.dialog_btn_right).setOnClickListener(click)
        dialog.show()
    }
}
