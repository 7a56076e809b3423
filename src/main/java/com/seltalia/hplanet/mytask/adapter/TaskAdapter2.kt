/*
 * Lists TzTaskBean tasks in item_task_cpd cells, reusing TaskAdapter.ViewHolder and its bind for
 * the icon, title and coins, then sets the state label from task.state. A tap records the cell's
 * position before calling the listener, so the listener can read currentPosition() inside its
 * callback.
 */
package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2

/**
 * The try-play task grid: each cell shows the app's icon, its title, the coins and what a tap does
 * in the task's state. currentPosition() is the cell tapped last.
 */
class TaskAdapter2(private val list: ArrayList<TzTaskBean>, private val activity: Activity) :
    RecyclerView.Adapter<TaskAdapter.ViewHolder>() {

    private var itemClickListener: ItemClickListener2? = null
    /**
     * Starts at 0, so currentPosition() returns 0 before any tap.
     */
    private var clickedPosition = 0

    fun setItemClickListener(listener: ItemClickListener2?) {
        itemClickListener = listener
    }

    fun currentPosition(): Int = clickedPosition

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskAdapter.ViewHolder =
        TaskAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_task_cpd, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: TaskAdapter.ViewHolder, position: Int) {
        val task = list[position]
        holder.bind(task, activity)
        // States 1 to 4 each pick their own label; 0 and any other value fall back to the download
        // label.
        holder.tvState.text = activity.getString(
            when (task.state) {
                1 -> R.string.task_state_play
                2 -> R.string.task_state_claim
                3 -> R.string.task_state_done
                4 -> R.string.task_state_continue
                else -> R.string.task_state_download
            }
        )
        holder.itemView.setOnClickListener {
            // Read at tap time, so it stays right after items move; it can be NO_POSITION (-1)
            // while the cell is being removed.
            clickedPosition = holder.bindingAdapterPosition
            itemClickListener?.onItemClick(it, clickedPosition)
        }
    }
}
