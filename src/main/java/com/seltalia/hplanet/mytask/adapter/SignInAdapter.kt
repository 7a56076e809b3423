/*
 * Binds the week's sign-in days into RecyclerView cells: each cell shows its title and either the
 * signed mark or its day number. The cell whose day equals todayDay gets a red background with
 * white text, and every other cell gets the light background with dark text.
 */
package com.seltalia.hplanet.mytask.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean

/**
 * The week's sign-in days in a row: each day's title, "已签" on the days signed in, and today's day
 * set off from the others.
 */
class SignInAdapter(
    private val context: Context,
    private val list: List<WeekSignMsgBean.DayBean>?,
    private val todayDay: Int?
) : RecyclerView.Adapter<SignInAdapter.DayViewHolder>() {

    /**
     * A null list counts as zero days.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder =
        DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sign_in, parent, false))

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // Returns without binding when the list is null.
        val day = list?.get(position) ?: return
        holder.dayView.text = day.title
        holder.stateView.text = if (day.isSign) "已签" else "${day.day}"
        // A null todayDay matches no day, so every cell gets the plain colours; with todayDay 3
        // only the day numbered 3 is highlighted.
        val today = day.day == todayDay
        holder.stateView.setBackgroundColor(
            ContextCompat.getColor(context, if (today) R.color.color_E72C2B else R.color.color_FFD9A5)
        )
        holder.stateView.setTextColor(ContextCompat.getColor(context, if (today) R.color.white else R.color.text_dark))
    }

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stateView: TextView = itemView.findViewById(R.id.tv_sign_state)
        val dayView: TextView = itemView.findViewById(R.id.tv_sign_day)
    }
}
