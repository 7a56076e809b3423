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
 * The try-play grid of the withdraw screen and the my tab: each cell shows the app's icon, its
 * title and the coins it earns; a tap goes to the listener with the cell's position.
 */
class TaskAdapter(private val list: List<TzTaskBean>, private val activity: Activity) :
    RecyclerView.Adapter<TaskAdapter.ViewHolder>() {

    private var itemClickListener: ItemClickListener2? = null

    /**
     * Shared with TaskAdapter2, which inflates the same item layout.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_task_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_task_title)
        val tvCoin: TextView = view.findViewById(R.id.tv_task_coin)
        val tvState: TextView = view.findViewById(R.id.tv_task_state)

        /** Shows the task's icon, its title (or description) and its coins. */
        fun bind(task: TzTaskBean, activity: Activity) {
            ImageLoader.loadImage(activity, task.icon, ivIcon, R.mipmap.ic_launcher_main, R.mipmap.ic_launcher_main)
            tvTitle.text = task.title ?: task.description
            // task_coin is formatted with the coin count, e.g. 50.
            tvCoin.text = activity.getString(R.string.task_coin, task.coin)
        }
    }

    fun setOnItemClickListener(listener: ItemClickListener2?) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_task_cpd, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], activity)
        // Every cell here shows the play state whatever task.state is. TaskAdapter2 maps the state
        // instead.
        holder.tvState.setText(R.string.task_state_play)
        holder.itemView.setOnClickListener {
            // Read at tap time so it matches the cell after the list shifts. It is -1 if the cell
            // was removed.
            itemClickListener?.onItemClick(it, holder.bindingAdapterPosition)
        }
    }
}
