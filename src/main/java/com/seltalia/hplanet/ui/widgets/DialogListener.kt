package com.seltalia.hplanet.ui.widgets

import android.view.View

/**
 * The clicks on a dialog's buttons: the dialog hands it to its buttons' setOnClickListener, and
 * the caller tells them apart by view id.
 */
interface DialogListener : View.OnClickListener
