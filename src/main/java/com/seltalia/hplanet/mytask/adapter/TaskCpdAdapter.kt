/*
 * Binds TzTaskBean tasks into item_task_cpd_history rows with their own ViewHolder: icon, title, a
 * use-time line built from needSeconds, coins and a state label. needSeconds is one value for the
 * whole list, set through setNeedSeconds. A tap stores the row's position before calling the
 * listener, so getClickPosition() already holds it inside the callback.
 */
package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import lib.base.common.utils.ImageLoader

/**
 * The list of installed apps to use for coins: each row shows the app, the seconds of use asked
 * for, the coins and what a tap does in the task's state. getClickPosition() is the row tapped last.
 */
class TaskCpdAdapter(private val list: ArrayList<TzTaskBean>, private val activity: Activity) :
    RecyclerView.Adapter<TaskCpdAdapter.ViewHolder>() {

    private var itemClickListener: ItemClickListener2? = null
    private var clickPosition = 0
    /**
     * Shared by every row; rows already bound keep the old number until they are bound again, so a
     * change shows only after a notify call.
     */
    private var needSeconds = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_task_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_task_title)
        val tvDesc: TextView = view.findViewById(R.id.tv_task_desc)
        val tvCoin: TextView = view.findViewById(R.id.tv_task_coin)
        val tvState: TextView = view.findViewById(R.id.tv_task_state)
    }

    fun setOnItemClickListener(listener: ItemClickListener2?) {
        itemClickListener = listener
    }

    fun setNeedSeconds(seconds: Int) {
        needSeconds = seconds
    }

    fun getClickPosition(): Int = clickPosition

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_task_cpd_history, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = list[position]
        // ic_launcher_main is shown while the icon loads and when it fails.
        ImageLoader.loadImage(activity, task.icon, holder.ivIcon, R.mipmap.ic_launcher_main, R.mipmap.ic_launcher_main)
        holder.tvTitle.text = task.title
        holder.tvDesc.text = activity.getString(R.string.task_use_seconds, needSeconds)
        holder.tvCoin.text = activity.getString(R.string.task_coin, task.coin)
        // Unlike TaskAdapter2, state 1 has no label of its own: 0, 1 and any other value all show
        // the use label.
        holder.tvState.text = activity.getString(
            when (task.state) {
                2 -> R.string.task_state_claim
                3 -> R.string.task_state_done
                4 -> R.string.task_state_continue
                else -> R.string.task_state_use
            }
        )
        holder.itemView.setOnClickListener {
            // Read at tap time rather than captured at bind, so the stored position stays right
            // after rows shift.
            clickPosition = holder.bindingAdapterPosition
            itemClickListener?.onItemClick(it, clickPosition)
        }
    }
}
