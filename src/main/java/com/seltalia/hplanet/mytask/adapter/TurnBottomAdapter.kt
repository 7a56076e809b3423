/*
 * Binds TurnBean.BottomsBean tiles into an AdapterView grid, one item_turn_bottom view per entry,
 * reusing convertView when the grid passes one.
 */
package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.TurnBean

/** The turntable's grid of other tasks: each title, with its reward title when it has one. */
class TurnBottomAdapter(
    private val activity: Activity?,
    private val list: List<TurnBean.BottomsBean>
) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): TurnBean.BottomsBean = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Falls back to the parent's context when activity is null, so a null activity does not
        // stop inflation.
        val view = convertView ?: LayoutInflater.from(activity ?: parent.context)
            .inflate(R.layout.item_turn_bottom, parent, false)
        val item = list[position]
        view.findViewById<TextView>(R.id.tv_bottom_title).text = item.title
        val reward = view.findViewById<TextView>(R.id.tv_bottom_reward)
        reward.text = item.rewardTitle
        // Visibility is set both ways because a reused view may still carry the previous item's
        // state; a null or empty rewardTitle hides the reward line.
        reward.visibility = if (TextUtils.isEmpty(item.rewardTitle)) View.GONE else View.VISIBLE
        return view
    }
}
