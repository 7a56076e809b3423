/*
 * Shows one page of a paged promotion grid in an AdapterView: each position is shifted by the
 * page's start, and each tile gets its banner's title and icon, with icon_my as the placeholder
 * and error image.
 */
package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.BannerBean
import lib.base.common.utils.ImageLoader

/**
 * One page of the promotion grid: the tiles pageIndex * pageSize up to pageSize of them.
 */
class PromotionGridAdapter(
    private val activity: Activity,
    private val data: List<BannerBean.ListBean>,
    private val pageIndex: Int,
    private val pageSize: Int = 8
) : BaseAdapter() {

    /**
     * Counts what is left after earlier pages, capped at pageSize and never below 0: with 10 items
     * and pageSize 8, page 0 has 8, page 1 has 2, page 2 has 0.
     */
    override fun getCount(): Int = minOf(pageSize, data.size - pageIndex * pageSize).coerceAtLeast(0)

    /**
     * With pageSize 8, page 1 position 0 reads data index 8.
     */
    override fun getItem(position: Int): BannerBean.ListBean = data[position + pageIndex * pageSize]

    override fun getItemId(position: Int): Long = (position + pageIndex * pageSize).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused convertView still shows the old tile, so both the title and the icon are set
        // again on every call.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_promotion, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(R.id.tv_promotion_title).text = item.title
        ImageLoader.loadImage(activity, item.icon, view.findViewById<ImageView>(R.id.iv_promotion_icon),
            R.mipmap.icon_my, R.mipmap.icon_my)
        return view
    }
}
