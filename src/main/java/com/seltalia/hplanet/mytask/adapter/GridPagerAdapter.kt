/*
 * Feeds ready-made views to a ViewPager, adding each page's view when the pager asks and removing
 * it when the page is dropped.
 */
package com.seltalia.hplanet.mytask.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The pages of a ViewPager, one prepared view each.
 */
class GridPagerAdapter(private val views: MutableList<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    /**
     * Pages match by identity, because instantiateItem returns the view itself as the page key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
