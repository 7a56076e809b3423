package com.seltalia.hplanet.mytask.adapter.listener

import android.view.View

/**
 * A tap on a list item: its view and its position in the adapter.
 */
interface ItemClickListener2 {
    fun onItemClick(view: View?, position: Int)
}
