/*
 * Renders the welfare-center task list in a RecyclerView. Each row shows a title, an optional
 * subtitle, progress, a cash amount and an optional cooldown countdown, and a tap is routed by the
 * item's toType. setData replaces the list and starts a one-second Timer that counts down each
 * item's otherParams.secondsLimit on the timer thread. For each row it changes, the Timer posts a
 * message to WelfareHandler, which calls notifyItemChanged with a payload so the payload overload
 * rebinds only the countdown text. The items list is state shared by both threads and is also the
 * lock; stopTimer ends the loop and drops ticks still queued.
 */
package com.seltalia.hplanet.mytask.adapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lib.base.common.utils.ImageLoader
import lib.base.common.utils.click.SingleClickListener
import com.seltalia.hplanet.R
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.AutoListBean
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.utils.JumpActivityUtils
import com.hjq.toast.ToastUtils
import com.seltalia.tanzhi.callback.ActionCallback
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

/**
 * 福利中心的adapter
 */
class WelfareAdapter(val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read by binding on the main thread and written by the timer task, which synchronizes on this
     * same list object.
     */
    private val items: MutableList<AutoListBean.AutoDataBean> = ArrayList()
    private var timer: Timer? = null
    private val handler = WelfareHandler(this)

    /**
     * Shows minutes and seconds within the hour and drops whole hours; for example 3725 gives 125
     * / 60 = 2 and 3725 % 60 = 5, so "02:05".
     */
    private fun formatTime(time: Long): String {
        val decimalFormat = DecimalFormat("00")
        val minutes = decimalFormat.format(time % 3600 / 60)
        val seconds = decimalFormat.format(time % 60)
        return "$minutes:$seconds"
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter. The weak
     * reference lets the adapter be collected while tick messages are still queued.
     */
    class WelfareHandler(welfareAdapter: WelfareAdapter) : Handler() {
        private val adapterRef: WeakReference<WelfareAdapter> = WeakReference(welfareAdapter)

        override fun handleMessage(msg: Message) {
            val welfareAdapter = adapterRef.get()
            if (msg.what == 1 && welfareAdapter != null) {
                // The item passed as a payload makes the payload list non-empty, so the
                // three-argument onBindViewHolder refreshes only the countdown and not the whole
                // row.
                welfareAdapter.notifyItemChanged(msg.arg1, welfareAdapter.items[msg.arg1])
            }
        }
    }

    /**
     * Pending what=1 messages are removed first so no refresh arrives after the stop. The field is
     * then nulled because a cancelled Timer cannot be scheduled again, which lets setData create a
     * fresh one.
     */
    fun stopTimer() {
        handler.removeMessages(1)
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.item_task_title).paint.isFakeBoldText = true
        // For TaskViewHolder rows, the only type onCreateViewHolder returns, this listener is
        // replaced by the SingleClickListener set further down.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position) }
        when (holder) {
            is TaskViewHolder -> {
                items[position].run {
                    // The hand image appears only when the item asks for it and the welfare-center
                    // guide flag is already set.
                    if (isShowHand) {
                        if (UserManager.getInstance().isWelfareCenterGuide()) {
                            holder.handImage.visibility = View.VISIBLE
                            ImageLoader.loadImage(activity, R.mipmap.icon_manual_effect, holder.handImage)
                        } else holder.handImage.visibility = View.GONE
                    } else holder.handImage.visibility = View.GONE
                    holder.title.text = title
                    if (titleBottom == null) holder.subtitle.visibility = View.GONE else {
                        holder.subtitle.visibility = View.VISIBLE
                        titleBottom.let { holder.subtitle.text = it }
                    }
                    holder.actionButton.text = buttonText
                    // Progress is shown only when both values are non-negative; for example max 5
                    // and complete 2 gives a bar at 2 of 5 and the text "2/5".
                    if (max >= 0 && complete >= 0) {
                        holder.progressBar.visibility = View.VISIBLE
                        holder.progressText.visibility = View.VISIBLE
                        holder.progressBar.max = max
                        holder.progressBar.progress = complete
                        holder.progressText.text = "$complete/$max"
                    } else {
                        holder.progressBar.visibility = View.GONE
                        holder.progressText.visibility = View.GONE
                    }
                    holder.actionButton.text = buttonText
                    holder.itemView.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(view: View) {
                            super.onSingleClick(view)
                            // While a cooldown is showing, a tap only toasts the countdown text,
                            // such as "02:05后可用", and takes no action.
                            if (holder.timeView.visibility == View.VISIBLE) {
                                ToastUtils.show(holder.timeView.text.toString())
                            } else {
                                // The mask with type 1 is requested before every dispatch,
                                // including toType values that match no branch below.
                                callback?.showMask(null, 1)
                                when {
                                    toType == "doTask" -> {
                                        JumpActivityUtils.jump(
                                            this@run.carrierTypeEnum, activity, this@run.unitId.toString(), this@run.taskRewardCoin)
                                    }
                                    toType == "doTips" -> {
                                        ToastUtils.show(failTips)
                                    }
                                    // Cash-out always jumps with the WITHDRAW carrier type,
                                    // whatever the item's carrierTypeEnum is.
                                    toType == "doCashout" -> {
                                        JumpActivityUtils.jump(
                                            JumpActivityUtils.Companion.CarrierType.WITHDRAW.name, activity, this@run.unitId.toString(), this@run.taskRewardCoin)
                                    }
                                    // Opens AwardActivity with a coin count of 0 and a draw-high
                                    // carrier type picked from carrierTypeEnum. Any other carrier
                                    // type does nothing.
                                    toType == "doHigh" -> {
                                        if (TextUtils.equals(this@run.carrierTypeEnum, "CHALLENGE_TURN")) {
                                            val intent = Intent(activity, AwardActivity::class.java)
                                            val bundle = Bundle()
                                            bundle.putInt("main_cur_coin", 0)
                                            bundle.putString("main_carrier_type", "TURN_DRAW_HIGH")
                                            intent.putExtras(bundle)
                                            activity.startActivity(intent)
                                        } else if (TextUtils.equals(this@run.carrierTypeEnum, "CHALLENGE_VEDIO")) {
                                            val intent = Intent(activity, AwardActivity::class.java)
                                            val bundle = Bundle()
                                            bundle.putInt("main_cur_coin", 0)
                                            bundle.putString("main_carrier_type", "VEDIO_DRAW_HIGH")
                                            intent.putExtras(bundle)
                                            activity.startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }
                    })
                    holder.progressText.text = "$complete/$max"
                    holder.cashView.text = "${this.cash}元"
                    // A null otherParams counts as 0, so the countdown is hidden.
                    if ((otherParams?.secondsLimit ?: 0) > 0) {
                        holder.timeView.visibility = View.VISIBLE
                        holder.timeView.text = "${formatTime(otherParams.secondsLimit.toLong())}后可用"
                    } else {
                        holder.timeView.visibility = View.GONE
                    }
                }
                // Only the first row triggers the one-time guide. The 200 ms delay gives the
                // action button time to be laid out before the mask is sized to it. Setting the
                // flag stops later binds from showing the guide again, and it is also what makes
                // the hand image visible.
                if (position == 0 && !UserManager.getInstance().isWelfareCenterGuide()) {
                    Handler().postDelayed({
                                              callback?.showMaskWithSize(holder.actionButton, 1, 293)
                                              UserManager.getInstance().setWelfareCenterGuide(true)
                                          }, 200)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_fragment_main_welfare, parent, false)
        return TaskViewHolder(view)
    }

    /**
     * A null or empty list is ignored, so the previous items and their running timer stay in
     * place.
     */
    fun setData(list: List<AutoListBean.AutoDataBean>?) {
        if (list == null || list.isEmpty()) return
        // Stops the previous timer so only one countdown loop ever decrements the items; the list
        // is swapped under its lock, so a tick running on the timer thread finishes first and
        // the messages it posted are dropped.
        synchronized(items) {
            stopTimer()
            items.clear()
            items.addAll(list)
        }
        // After stopTimer the field is null, so a new Timer is created for the new list.
        if (timer == null) timer = Timer()
        // A delay of 0 with a period of 1000 makes the first tick run immediately, then once every
        // second.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(items) {
                    if (items.isNullOrEmpty()) return
                    val size = items.size
                    for (i in 0 until size) {
                        items[i].run {
                            // For example, a value of 3 becomes 2 and is written back with a
                            // refresh message. At 1 it becomes 0, and that last message makes the
                            // payload bind hide the countdown. Items already at 0 send nothing.
                            var secondsLimit = this.otherParams?.secondsLimit ?: 0
                            if (secondsLimit > 0) {
                                secondsLimit--
                                if (secondsLimit <= 0) this.otherParams?.secondsLimit = 0
                                this.otherParams?.secondsLimit = secondsLimit
                                // what=1 is the only code WelfareHandler reacts to, and arg1
                                // carries the row index it refreshes.
                                val message = handler.obtainMessage(1)
                                message.arg1 = i
                                handler.sendMessage(message)
                            }
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * An empty payload list means a normal bind, so it falls back to the full two-argument
     * onBindViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int,
                                  payloads: MutableList<Any>) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position) else when (holder) {
            is TaskViewHolder -> {
                items[position].apply {
                    val secondsLimit = this.otherParams?.secondsLimit ?: 0
                    if (secondsLimit > 0) {
                        holder.timeView.visibility = View.VISIBLE
                        holder.timeView.text = "${formatTime(secondsLimit.toLong())}后可用"
                    } else {
                        holder.timeView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Looks up each row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_task_title)
        val progressText: TextView = itemView.findViewById(R.id.item_task_progress)
        val actionButton: TextView = itemView.findViewById(R.id.item_task_click)
        val subtitle: TextView = itemView.findViewById(R.id.item_task_content)
        val progressBar: ProgressBar = itemView.findViewById(R.id.item_task_pb)
        val cashView: TextView = itemView.findViewById(R.id.textView6)
        val handImage: ImageView = itemView.findViewById(R.id.image_manual_effect)
        val timeView: TextView = itemView.findViewById(R.id.tv_be_time)
    }

    private var listener: ItemClickListener2? = null
    /**
     * Every use goes through a safe call, so the mask steps are skipped while no callback is set.
     */
    private var callback: ActionCallback? = null

    fun setCallback(callback: ActionCallback?) {
        this.callback = callback
    }
}
