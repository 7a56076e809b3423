package com.seltalia.hplanet.mytask.adapter.listener

import android.view.View

/** A tap on a list item: the item's view and its position. */
interface ItemClickListener2 {
    fun onItemClick(view: View?, position: Int)
}
