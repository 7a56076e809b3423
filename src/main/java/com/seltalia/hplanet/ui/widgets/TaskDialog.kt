package com.seltalia.hplanet.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.hplanet.R
import com.tz.sdk.coral.ad.CoralAD
import lib.base.common.utils.ImageLoader

/**
 * The terms of a Coral try-play task: the ad's app (icon, title, description), the seconds of use
 * asked for and the coins it earns. The Coral SDK starts the download itself; the button closes.
 */
class TaskDialog(private val activity: Activity) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_task)
        // Here the button only closes the dialog; no listener is taken.
        findViewById<TextView>(R.id.tv_dialog_button).setOnClickListener { dismiss() }
    }

    fun setData(coralAd: CoralAD?, needSeconds: Int, coin: Int) {
        // A null ad passes null icon, title and description, and the title and description views
        // then show empty.
        ImageLoader.loadImage(activity, coralAd?.icon, findViewById(R.id.iv_dialog_icon),
            R.mipmap.ic_launcher_main, R.mipmap.ic_launcher_main)
        findViewById<TextView>(R.id.tv_dialog_title).text = coralAd?.title
        findViewById<TextView>(R.id.tv_dialog_desc).text = coralAd?.description
        findViewById<TextView>(R.id.tv_dialog_terms).text =
            activity.getString(R.string.task_terms, needSeconds, coin)
    }
}
