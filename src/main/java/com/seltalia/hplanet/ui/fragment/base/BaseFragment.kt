package com.seltalia.hplanet.ui.fragment.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.device.dismissLoadingExt
import com.seltalia.hplanet.device.showLoadingExt

/**
 * The app's fragments: the layout of getLayoutId, initViewsAndEvents once the view exists, then
 * onLazyLoad: at once, or, with lazy loading enabled, the first time the fragment is shown (resumed,
 * not hidden, and its tab selected). MainActivity tells each tab fragment whether its tab is selected.
 */
abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context

    /**
     * Must be set before onViewCreated. After that, the eager load for the current view has
     * already run.
     */
    private var lazyLoadEnabled = false
    private var lazyLoaded = false
    /**
     * True by default, so a fragment outside any tab host counts as selected.
     */
    private var tabSelected = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for each new view, so a recreated view gets onLazyLoad again.
        lazyLoaded = false
        initViewsAndEvents()
        // With lazy loading off, onLazyLoad runs right after initViewsAndEvents, whether the
        // fragment is visible or not.
        if (!lazyLoadEnabled) {
            lazyLoaded = true
            onLazyLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        lazyLoadIfShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        lazyLoadIfShown()
    }

    abstract fun getLayoutId(): Int

    open fun initViewsAndEvents() {}

    open fun onLazyLoad() {}

    fun setLazyLoadEnabled(enabled: Boolean) {
        lazyLoadEnabled = enabled
    }

    fun setTabSelected(selected: Boolean) {
        tabSelected = selected
        lazyLoadIfShown()
    }

    /** The fragment is on screen: resumed, not hidden, and its tab (if it has one) selected. */
    fun isFragmentVisible(): Boolean = isResumed && !isHidden && tabSelected

    private fun lazyLoadIfShown() {
        // view != null stops a tab switch before the view exists from loading into no views.
        // lazyLoaded keeps the load to once per view.
        if (!lazyLoaded && view != null && isFragmentVisible()) {
            lazyLoaded = true
            onLazyLoad()
        }
    }

    @JvmOverloads
    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(mContext, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun showToast(message: String?) {
        ToastUtils.show(message)
    }

    open fun showLoading(message: String) {
        showLoadingExt(message)
    }

    open fun hideLoading() {
        dismissLoadingExt()
    }
}
