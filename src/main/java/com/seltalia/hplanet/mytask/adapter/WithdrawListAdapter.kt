/*
 * Shows a WithdrawBean's cash units in a RecyclerView; updateData swaps the whole bean and redraws
 * every row. Each row's tap goes to WithdrawItemListener, and performItemClick lets outside code
 * fire that same callback for a unit it chooses.
 */
package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.WithdrawBean
import com.seltalia.hplanet.mvp.model.WithdrawItemBean

/**
 * The withdraw screen's cash units: each shows its amount with its top and bottom notes; a tap
 * hands the unit to the listener. The first "register" unit is offered to the listener as the
 * view the guide mask points at.
 */
class WithdrawListAdapter(private val activity: Activity, private var bean: WithdrawBean,
                          private val listener: WithdrawItemListener) :
    RecyclerView.Adapter<WithdrawListAdapter.ViewHolder>() {

    interface WithdrawItemListener {
        fun onItemClick(item: WithdrawItemBean?)

        fun onGuideView(view: View?)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val top: TextView = view.findViewById(R.id.tv_withdraw_item_top)
        val cash: TextView = view.findViewById(R.id.tv_withdraw_item_cash)
        val bottom: TextView = view.findViewById(R.id.tv_withdraw_item_bottom)
    }

    fun updateData(bean: WithdrawBean) {
        this.bean = bean
        notifyDataSetChanged()
    }

    fun performItemClick(item: WithdrawItemBean?) {
        listener.onItemClick(item)
    }

    /**
     * A null list gives zero rows, so onBindViewHolder is never called and its list read is never
     * reached.
     */
    override fun getItemCount() = bean.list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_withdraw_cash, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = bean.list!![position]
        holder.top.text = item.topText ?: ""
        // Two decimals in the default locale, e.g. 0.3 shows as 0.30元.
        holder.cash.text = String.format("%.2f元", item.cash)
        holder.bottom.text = item.bottomText ?: ""
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
        // With units [normal, register, register] only position 1 is offered; onGuideView runs
        // again each time that row is rebound.
        if (item.type == "register" && bean.list!!.indexOfFirst { it.type == "register" } == position) {
            listener.onGuideView(holder.itemView)
        }
    }
}
