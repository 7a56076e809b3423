/*
 * Lists one text row per entry of the ContributionBean extra, showing its nickname and coin count,
 * with no request to the server.
 */
package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.ContributionBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * Lists the invited friends of the ContributionBean extra and the coins each brings today.
 */
class ContributionListActivity : BaseActivity() {
    private var contributionBean: ContributionBean? = null

    override fun getBundleExtras(bundle: Bundle?) {
        // A missing extra leaves the bean null. A value of another type under this key makes the
        // cast throw.
        contributionBean = bundle?.getSerializable("ContributionBean") as ContributionBean?
    }

    override fun getLayoutId(): Int = R.layout.activity_contribution_list

    override fun initViews() {
        // For example, nickName "nick" with coin 30 gives "nick    +30金币". A null bean or list
        // gives no rows, so the empty view shows.
        val rows = contributionBean?.list.orEmpty().map { "${it.nickName}    +${it.coin}金币" }
        val listView = findViewById<ListView>(R.id.lv_contribution)
        listView.emptyView = findViewById(R.id.tv_empty)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }
}
