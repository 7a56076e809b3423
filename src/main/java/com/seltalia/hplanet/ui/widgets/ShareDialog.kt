/*
 * The setters write straight into the card's views. The share button reads the title and content
 * back from those views when it is tapped, so the last values set are what get shared.
 */
package com.seltalia.hplanet.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.seltalia.hplanet.R
import lib.base.common.utils.ImageLoader

/**
 * The share card (avatar, title, content, mark); its share button hands the title and content to
 * the system share sheet.
 */
class ShareDialog(private val activity: Activity) : Dialog(activity, R.style.dialog) {

    private val iv_share_avatar: ImageView
    private val tv_share_title: TextView
    private val tv_share_content: TextView
    private val tv_share_mark: TextView

    init {
        setContentView(R.layout.dialog_share)
        iv_share_avatar = findViewById(R.id.iv_share_avatar)
        tv_share_title = findViewById(R.id.tv_share_title)
        tv_share_content = findViewById(R.id.tv_share_content)
        tv_share_mark = findViewById(R.id.tv_share_mark)
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, tv_share_title.text.toString())
            // The shared text is the title, a newline, then the content. For example, title "A"
            // with content "B" gives "A\nB".
            intent.putExtra(Intent.EXTRA_TEXT, tv_share_title.text.toString() + "\n" + tv_share_content.text)
            // The chooser makes the user pick the receiving app each time, under the heading
            // shown.
            activity.startActivity(Intent.createChooser(intent, "分享到"))
            // The card closes as soon as the share sheet has been started.
            dismiss()
        }
    }

    fun setShareAvatar(url: String) {
        // The launcher icon is shown both while the avatar loads and if it fails.
        ImageLoader.loadImage(activity, url, iv_share_avatar, R.mipmap.ic_launcher_main, R.mipmap.ic_launcher_main)
    }

    fun setShareTitle(title: String) {
        tv_share_title.text = title
    }

    fun setShareContent(content: String) {
        tv_share_content.text = content
    }

    fun setShareMark(mark: String) {
        tv_share_mark.text = mark
    }
}
