package com.seltalia.hplanet.utils

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of spanCount columns: horizontalSpace dp between columns (none at the
 * edges) and verticalSpace dp between rows.
 */
class SpaceItemDecoration(private val spanCount: Int, private val horizontalSpace: Float,
                          private val verticalSpace: Float) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val metrics = view.resources.displayMetrics
        // The spaces are in dp, turned into pixels for this view's display on every call.
        val horizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalSpace, metrics)
        val vertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalSpace, metrics)
        // The column comes from the position alone, so each item takes one column and rows fill in
        // order.
        val column = position % spanCount
        // Each cell gives up the same width: the first keeps its left edge, the last its right.
        outRect.left = (column * horizontal / spanCount).toInt()
        // e.g. 3 columns with a 12 px gap give left/right of 0/8, 4/4 and 8/0: every gap is 12 px
        // and every cell loses 8.
        outRect.right = (horizontal - (column + 1) * horizontal / spanCount).toInt()
        // The first row gets no top gap, so there is none above the grid.
        outRect.top = if (position >= spanCount) vertical.toInt() else 0
    }
}
