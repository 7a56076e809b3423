/*
 * Shows two fragments in one container and switches between them by hiding and showing, so each
 * keeps its views and state. initViews adds both at once with the history fragment hidden and
 * highlights the cpd tab. Both tab taps and onTaskEmpty go through showTab, which swaps the
 * visible fragment and the tab colours together.
 */
package com.seltalia.hplanet.ui.activitys

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.hplanet.ui.fragment.TaskCpdFragment
import com.seltalia.hplanet.ui.fragment.TaskCpdHistoryFragment
import com.seltalia.hplanet.ui.fragment.base.BaseFragment

/**
 * The try-play tasks, in two tabs: the download tasks (TaskCpdFragment) and the apps already
 * installed, to use for coins (TaskCpdHistoryFragment, loaded when first shown).
 */
class TaskCpdActivity : BaseActivity() {

    private val cpdFragment = TaskCpdFragment()
    private val historyFragment = TaskCpdHistoryFragment()

    override fun getLayoutId(): Int = R.layout.activity_task_cpd

    override fun initViews() {
        setTitle(R.string.task_cpd_title)
        historyFragment.setLazyLoadEnabled(true)
        // Both fragments are added in one transaction. After this, showTab only hides and shows
        // them and never adds them again.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_task_cpd, cpdFragment)
            .add(R.id.fl_task_cpd, historyFragment)
            .hide(historyFragment)
            .commit()
        findViewById<View>(R.id.tv_tab_cpd).setOnClickListener { showTab(cpdFragment, historyFragment) }
        findViewById<View>(R.id.tv_tab_history).setOnClickListener { showTab(historyFragment, cpdFragment) }
        // The starting colours match the cpd fragment being the one shown.
        markTab(R.id.tv_tab_cpd, R.id.tv_tab_history)
    }

    /** There are no download tasks to offer: the installed apps' tab is shown instead. */
    fun onTaskEmpty() {
        showTab(historyFragment, cpdFragment)
    }

    /**
     * The fragment to show comes first and the one to hide second. Hiding a fragment that is
     * already hidden is allowed, so repeat taps are harmless.
     */
    private fun showTab(shown: BaseFragment, hidden: BaseFragment) {
        supportFragmentManager.beginTransaction().hide(hidden).show(shown).commit()
        // This compares by identity: any fragment other than cpdFragment selects the history tab's
        // colours.
        if (shown === cpdFragment) {
            markTab(R.id.tv_tab_cpd, R.id.tv_tab_history)
        } else {
            markTab(R.id.tv_tab_history, R.id.tv_tab_cpd)
        }
    }

    private fun markTab(selected: Int, other: Int) {
        // The selected tab gets the title_bar colour and the other tab text_dark.
        findViewById<TextView>(selected).setTextColor(ContextCompat.getColor(this, R.color.title_bar))
        findViewById<TextView>(other).setTextColor(ContextCompat.getColor(this, R.color.text_dark))
    }
}
