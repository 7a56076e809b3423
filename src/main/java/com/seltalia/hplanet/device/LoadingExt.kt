package com.seltalia.hplanet.device

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.seltalia.hplanet.R
import lib.base.common.utils.ImageLoader

/**
 * One dialog is shared by every Activity and Fragment caller, so only one loading dialog exists at
 * a time; a show on another host replaces it with one of its own.
 */
private var loadingDialog: Dialog? = null

/**
 * Dismisses whichever dialog is held, even one owned by another Activity.
 */
fun Activity.dismissLoadingExt() {
    try {
        // A finishing or destroyed host still drops the dialog, so the shared reference does not
        // keep a dead Activity's window.
        if (this.isFinishing || this.isDestroyed) {
            loadingDialog?.dismiss()
            loadingDialog = null
            return
        }
        // A host with no window keeps the dialog held.
        if (this.window != null) {
            // The reference is cleared after dismissing so the next show builds a new dialog on
            // the current host. A dismiss that throws still clears it.
            loadingDialog?.dismiss()
            if (loadingDialog != null)
                loadingDialog = null
        }
    } catch (e: Exception) {
        loadingDialog = null
    }
}

fun Fragment.dismissLoadingExt() {
    try {
        // A finishing host drops the dialog before the added and detached checks below.
        if (activity?.isFinishing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
            return
        }
        // A null activity makes the isFinishing check not false, so a Fragment with no host
        // returns here.
        if (activity?.isFinishing != false || !isAdded || isDetached) {
            return
        }
        if (activity?.window != null) {
            loadingDialog?.dismiss()
            if (loadingDialog != null)
                loadingDialog = null
        }
    } catch (e: Exception) {
        loadingDialog = null
    }
}

fun AppCompatActivity.showLoadingExt(message: String) {
    if (this.isFinishing || this.isDestroyed) {
        return
    }
    // A dialog still held for another Activity is dropped, so this one builds its own.
    if (loadingDialog?.ownerActivity != this) dismissLoadingExt()

    // The message is only applied when the dialog is first built. While a dialog is still held, a
    // new message is ignored.
    if (loadingDialog == null) {
        val contentView =
            View.inflate(this, R.layout.layout_custom_progress_dialog_view, null)
        val loadingTips = contentView.findViewById<TextView>(R.id.loading_tips)
        loadingTips.text = message

        val loadImagView = contentView.findViewById<ImageView>(R.id.ivProgress)
        ImageLoader.loadImage(
            this,
            R.drawable.ic_loading,
            loadImagView
        )
        loadingDialog = Dialog(this)
        // The owner lets a later show tell whose dialog is held and replace it when the host
        // changes.
        loadingDialog?.setOwnerActivity(this)
        loadingDialog?.setContentView(contentView)

        // The dialog cannot be cancelled by the user, so it stays until a dismissLoadingExt call.
        loadingDialog?.setCancelable(false)
    }

    val attrs = loadingDialog?.window?.attributes
    // The window is made transparent and dimmed to 0.4 on every call, including when the dialog is
    // reused.
    loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    attrs?.gravity = Gravity.CENTER
    attrs?.dimAmount = 0.4f
    // Changing the attributes object alone does not update the window; assigning it back applies
    // the gravity and dim.
    if (attrs != null) {
        loadingDialog?.window?.attributes = attrs
    }
    // show on a dialog that is already showing leaves it as it is, so repeated calls never stack
    // dialogs.
    loadingDialog?.show()
}

fun Fragment.showLoadingExt(message: String) {
    // A null activity fails both checks, so the later activity!! is only reached with a host
    // attached.
    if (activity?.isFinishing != false || activity?.isDestroyed != false || isDetached) {
        return
    }
    if (activity?.window != null) {
        // The Fragment dismiss used here also returns early for a fragment that is not added or is
        // detached, and then keeps the held dialog.
        if (loadingDialog?.ownerActivity != activity) dismissLoadingExt()
        if (loadingDialog == null) {
            val contentView =
                View.inflate(activity, R.layout.layout_custom_progress_dialog_view, null)
            val loadingTips = contentView.findViewById<TextView>(R.id.loading_tips)
            loadingTips.text = message

            val loadImagView = contentView.findViewById<ImageView>(R.id.ivProgress)
            ImageLoader.loadImage(
                activity,
                R.drawable.ic_loading,
                loadImagView
            )
            loadingDialog = Dialog(activity!!)
            loadingDialog?.setOwnerActivity(activity!!)
            loadingDialog?.setContentView(contentView)

            loadingDialog?.setCancelable(false)
        }
        val attrs = loadingDialog?.window?.attributes
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        attrs?.gravity = Gravity.CENTER
        attrs?.dimAmount = 0.4f
        if (attrs != null) {
            loadingDialog?.window?.attributes = attrs
        }
        loadingDialog?.show()
    }
}
