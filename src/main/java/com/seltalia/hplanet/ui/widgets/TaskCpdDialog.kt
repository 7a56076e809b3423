package com.seltalia.hplanet.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.seltalia.hplanet.R
import lib.base.common.utils.ImageLoader

/**
 * The terms of a SYD try-play task: the app (icon, title, description), the seconds of use asked
 * for and the coins it earns. The download button goes to the listener.
 */
class TaskCpdDialog(private val activity: Activity, listener: DialogListener) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_task)
        // The shared task layout's button is relabelled as a download and given to the listener.
        // The dialog does not close itself on this tap.
        findViewById<TextView>(R.id.tv_dialog_button).setText(R.string.task_download)
        findViewById<TextView>(R.id.tv_dialog_button).setOnClickListener(listener)
    }

    fun setData(title: String?, description: String?, icon: String?, needSeconds: Int, coin: Int) {
        ImageLoader.loadImage(activity, icon, findViewById(R.id.iv_dialog_icon),
            R.mipmap.ic_launcher_main, R.mipmap.ic_launcher_main)
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_dialog_desc).text = description
        // The terms string takes the seconds first, then the coins, as its format arguments.
        findViewById<TextView>(R.id.tv_dialog_terms).text =
            activity.getString(R.string.task_terms, needSeconds, coin)
    }
}
