package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.TurnBean

/**
 * The turntable's download list: each app with its coins and what a tap does (status 0 download,
 * 1 claim the reward).
 */
class TurnDownloadAdapter(activity: Activity, list: MutableList<TurnBean.DownloadBottomsBean>) :
    BaseRecyclerAdapter<TurnBean.DownloadBottomsBean>(activity, list) {

    override fun getItemLayoutId(): Int = R.layout.item_turn_download

    override fun bind(holder: ViewHolder, item: TurnBean.DownloadBottomsBean) {
        holder.get<TextView>(R.id.tv_download_title).text = item.title
        holder.get<TextView>(R.id.tv_download_coin).text = "+${item.coin}金币"
        holder.get<TextView>(R.id.tv_download_status).text = when (item.status) {
            0 -> "去下载"
            1 -> "领取奖励"
            else -> "已完成"
        }
    }
}
