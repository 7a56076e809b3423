/*
 * Attaches WalkPresenter, asks it for the coin balance and the walk info, and shows the answers it
 * sends back through WalkView in two TextViews. The presenter is detached in onDestroy.
 */
package com.seltalia.hplanet.ui.activitys

import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.WalkPresenter
import com.seltalia.hplanet.login.view.WalkView
import com.seltalia.hplanet.mvp.model.WalkBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * The walk screen: the user's coin balance and today's steps as the server counts them.
 */
class WalkActivity : BaseActivity(), WalkView {
    private val walkPresenter = WalkPresenter()

    override fun getLayoutId(): Int = R.layout.activity_walk

    override fun initViews() {
        // The view is attached before both loads so their answers have a view to reach.
        walkPresenter.attachView(this)
        walkPresenter.loadCoinBalance()
        walkPresenter.loadWalkInfo()
    }

    override fun showCoinBalance(coin: Int) {
        findViewById<TextView>(R.id.tv_walk_coin).text = coin.toString()
    }

    override fun showWalkInfo(walkBean: WalkBean?) {
        // A null bean or null steps shows "0".
        findViewById<TextView>(R.id.tv_walk_steps).text = (walkBean?.steps ?: 0).toString()
    }

    override fun onDestroy() {
        walkPresenter.detachView()
        super.onDestroy()
    }
}
