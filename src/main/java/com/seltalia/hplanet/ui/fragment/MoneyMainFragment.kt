/*
 * Hosts the money tab's content as child fragments inside fragment_container; only tab position 0
 * is handled, and it maps to a VideoFragment. initViewsAndEvents creates the video fragment, adds
 * it and records it as the current child. Tab selection then swaps children by hiding the current
 * one and adding or showing the target. Visibility changes reaching this fragment are passed on to
 * the child of the selected tab. The highlight listener reaches the video fragment only when
 * initView creates it, so setHighlightListener has to be called before that.
 */
package com.seltalia.hplanet.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.androidkun.xtablayout.XTabLayout
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.tanzhi.callback.ActionCallback

class MoneyMainFragment : BaseFragment(), XTabLayout.OnTabSelectedListener {

    /**
     * The child now shown in the container; switchFragment hides it unconditionally, so initView
     * must set it before any tab switch.
     */
    private var currentFragment: Fragment? = null
    private var videoFragment: Fragment? = null

    /**
     * Last selected tab position, which picks the child that gets forwarded visibility calls;
     * starts at 0, the video tab.
     */
    private var selectedTab: Int = 0
    private var highlightListener: ActionCallback? = null

    override fun getLayoutId(): Int
        = R.layout.fragment_main_money

    /**
     * Adds target under tag on first use and only shows it afterwards, hiding the old child in the
     * same transaction; switching to the child already shown does nothing.
     */
    private fun switchFragment(fm: FragmentManager, target: Fragment, tag: String) {
        if (currentFragment == target) {
            return
        }
        val transaction = fm.beginTransaction()
        if (!target.isAdded && fm.findFragmentByTag(tag) == null) {
            transaction.hide(currentFragment!!)
                .add(R.id.fragment_container, target, tag).commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment!!).show(target).commitAllowingStateLoss()
        }
        // Runs the commit at once, so the swap is complete before currentFragment moves to target.
        fm.executePendingTransactions()
        currentFragment = target
    }

    override fun initViewsAndEvents() {
        initView()
    }

    private fun initView() {
        if (videoFragment == null) {
            videoFragment = VideoFragment()
            (videoFragment as VideoFragment).setPopupHelper(highlightListener)
            (videoFragment as BaseFragment).setLazyLoadEnabled(true)
        }
        // Added without a tag, so a later switch finds it through isAdded and takes the show
        // branch.
        if (!videoFragment!!.isAdded) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, videoFragment!!)
                .commitAllowingStateLoss()
            currentFragment = videoFragment
        }
    }

    fun setHighlightListener(highlightListener: ActionCallback) {
        this.highlightListener = highlightListener
    }

    override fun onTabSelected(tab: XTabLayout.Tab) {
        when (tab.position) {
            0 -> {
                if (videoFragment == null) {
                    videoFragment = VideoFragment()
                }
                switchFragment(childFragmentManager, videoFragment!!, FRAGMENT_TAG_VIDEO)
            }
        }
        selectedTab = tab.position
    }

    override fun onTabUnselected(tab: XTabLayout.Tab) {
    }

    override fun onTabReselected(tab: XTabLayout.Tab) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        (videoFragment as VideoFragment).setShouldShowGuide(isFragmentVisible())
        when (selectedTab) {
            0 -> videoFragment?.onHiddenChanged(hidden)
        }
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        when (selectedTab) {
            // Only the selected tab's child gets the hint.
            0 -> videoFragment?.setUserVisibleHint(isVisibleToUser)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val FRAGMENT_TAG_VIDEO = "FRAGMENT_TAG_VIDEO"
    }

}
