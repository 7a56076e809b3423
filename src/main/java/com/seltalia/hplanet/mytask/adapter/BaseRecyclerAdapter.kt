package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2

/**
 * A RecyclerView adapter over a list the caller keeps (it changes the list and notifies): one
 * layout per item, bound by the subclass, and a tap on an item reported to the item listener.
 */
abstract class BaseRecyclerAdapter<T>(
    protected val activity: Activity,
    protected val list: MutableList<T>
) : RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>() {

    private var itemClickListener: ItemClickListener2? = null

    fun setItemClickListener(listener: ItemClickListener2?) {
        itemClickListener = listener
    }

    abstract fun getItemLayoutId(): Int

    abstract fun bind(holder: ViewHolder, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(getItemLayoutId(), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bind(holder, list[position])
        // The listener is set again on each bind, so a recycled view never keeps another item's
        // tap.
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so it follows moved items. It is -1 (NO_POSITION)
            // if the item was removed first.
            itemClickListener?.onItemClick(it, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById runs on every call with no caching. The caller picks V, so a wrong type
         * fails at the cast.
         */
        fun <V : View> get(id: Int): V = itemView.findViewById(id)
    }
}
