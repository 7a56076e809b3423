/*
 * Shows a task list as RecyclerView rows, one per MyInfo.AutoListBean, each inflated from a single
 * layout into TaskViewHolder. Binding fills the title, content, button, coin text, icon and
 * progress from baseConfig. For a TO_DOWNLOADS row with entries they come from the first drainage
 * entry instead, which is also written to SPUtil when its status is 3. The row button dispatches
 * on baseConfig.taskId: most tasks jump through JumpActivityUtils using the activity from
 * ActivityHolder, while TO_DOWNLOADS acts on the entry status through usage-access settings,
 * OnDrainageClickListener, AwardActivity or launching the installed app. setTaskInfo does not
 * notify the adapter, so the list only redraws after the caller triggers a refresh.
 */
package com.seltalia.hplanet.mytask.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.manager.DownloadApkManager
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.StationDrainageBean
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.SPUtil
import com.seltalia.hplanet.utils.JumpActivityUtils
import com.seltalia.hplanet.utils.ActivityHolder
import base.android.app.common.json.JsonUtils

/**
 * A null items list means no rows; the list is only read, never modified, by the adapter.
 */
class TaskListAdapter(context : Context, private var items: List<MyInfo.AutoListBean>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext: Context = context
    /**
     * Host callback for TO_DOWNLOADS entries; while it is null, status 0 taps and status 3 taps on
     * an app that is not installed do nothing.
     */
    private var drainageListener: OnDrainageClickListener? = null

    fun setOnDrainageClickListener(listener: OnDrainageClickListener) {
        drainageListener = listener
    }

    /**
     * Swaps the list reference only, with no notify call, so rows already bound keep their old
     * contents until RecyclerView rebinds them.
     */
    fun setTaskInfo(items: List<MyInfo.AutoListBean>?) {
        this.items = items
    }

    override fun getItemCount(): Int {
        // Returning 0 for a null list keeps RecyclerView from calling onBindViewHolder, so the
        // items!! reads there always see a list.
        return if (items == null) 0 else items!!.size
    }

    private var itemClickListener: ItemClickListener2? =null
    /**
     * Only one view type exists, so every row gets the same layout. The parent is passed for
     * layout params, but attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.item_fragment_main_my_task, parent, false)
        return TaskListAdapter.TaskViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The click listener captures the bind position, which stays stale if rows move without
        // being rebound.
        holder.itemView.setOnClickListener{
            itemClickListener?.onItemClick(it,position)
        }
        if (items != null){
            if (holder is TaskListAdapter.TaskViewHolder){
                holder.itemTaskTitle.paint.isFakeBoldText = true
                // Position comes from RecyclerView and stays within 0 until getItemCount, so the
                // index is in range for the list bound at that moment.
                val autoListBean = items!![position]
                if (autoListBean != null){
                    // The listener is replaced on every bind so that a recycled holder acts on the
                    // bean it currently shows rather than on an earlier one.
                    holder.buttonView.setOnClickListener {
                        // Each known taskId jumps with its own key and requires a current activity
                        // in ActivityHolder. APP_HiGH_ACTIVITY also passes the otherConfig status
                        // as a string and its coin. Any other taskId does nothing.
                        when(autoListBean.baseConfig.taskId){
                            "TO_HOME" ->
                                JumpActivityUtils.jump(
                                    "HOMEVEDIO_DOUBLE",
                                    ActivityHolder.getCurrentActivity()!!
                                )
                            "TO_BLESSINGBAG" ->
                                JumpActivityUtils.jump(
                                    "HOMEVEDIO_DOUBLE",
                                    ActivityHolder.getCurrentActivity()!!
                                )
                            "TO_TURN" ->
                                JumpActivityUtils.jump(
                                    "CHALLENGE_TURN",
                                    ActivityHolder.getCurrentActivity()!!
                                )
                            "APP_HiGH_ACTIVITY" ->
                                JumpActivityUtils.jump(
                                    "APP_HIGH_ACTIVITY",
                                    ActivityHolder.getCurrentActivity()!!,
                                    autoListBean.otherConfig.status.toString(),
                                    autoListBean.otherConfig.coin
                                )
                            "TO_MOKU" ->
                                JumpActivityUtils.jump(
                                    "TO_MOKU",
                                    ActivityHolder.getCurrentActivity()!!
                                )
                            "TO_DOUDOU" ->
                                JumpActivityUtils.jump(
                                    "TO_DOUDOU",
                                    ActivityHolder.getCurrentActivity()!!
                                )
                            "TO_CPD" ->
                                JumpActivityUtils.jump(
                                    "TO_CPD",
                                    ActivityHolder.getCurrentActivity()!!
                                )
                            "TO_DOWNLOADS" -> {
                                // Only the first entry of otherConfig.list is acted on; a null or
                                // empty list makes the tap do nothing.
                                val list = autoListBean.otherConfig.list
                                val size = list?.size ?: 0
                                if (size > 0) {
                                    val item = list?.get(0)
                                    // acts on the status of the first drainage entry
                                    item?.let {
                                        when (it.status) {
                                            // Status 0 needs usage access first. Without it the
                                            // settings screen opens and return@let skips the
                                            // listener, so the user has to tap again after
                                            // granting access.
                                            0 -> {
                                                if (!AppUsageUtils.hasUsageAccess()) {
                                                    AppUsageUtils.openUsageAccessSettings(ActivityHolder.getCurrentActivity()!!)
                                                    return@let
                                                }
                                                drainageListener?.onDrainageClick(item)
                                            }
                                            // Status 1 opens AwardActivity with the entry's coin,
                                            // the carrier type FIRSTDOWNLOADS and the entry key as
                                            // extras.
                                            1 -> {
                                                val bundle = Bundle().apply {
                                                    putInt("main_cur_coin", item.coin)
                                                    putString("main_carrier_type", "FIRSTDOWNLOADS")
                                                    putString("main_extra_id", item.key)
                                                }
                                                val intent = Intent(ActivityHolder.getCurrentActivity(), AwardActivity::class.java)
                                                intent.putExtras(bundle)
                                                // AdExpressTracker.carrierType is cleared before the
                                                // award screen starts. The safe call on the next
                                                // line means nothing starts if there is no current
                                                // activity.
                                                AdExpressTracker.carrierType = ""
                                                ActivityHolder.getCurrentActivity()?.startActivity(intent)
                                            }
                                            // Status 2 is deliberately a no-op; any status outside
                                            // 0 to 3 also matches no branch and does nothing.
                                            2 -> Unit
                                            // Status 3 uses the same usage-access gate as status
                                            // 0. It then launches the package if it is installed,
                                            // and otherwise passes the entry to the listener.
                                            3 -> {
                                                if (!AppUsageUtils.hasUsageAccess()) {
                                                    AppUsageUtils.openUsageAccessSettings(ActivityHolder.getCurrentActivity()!!)
                                                    return@let
                                                }

                                                val pkg = item.pkg
                                                if (AppUsageUtils.isAppInstalled(mContext, pkg)) {
                                                    AppUsageUtils.launchApp(mContext, pkg)
                                                } else {
                                                    drainageListener?.onDrainageClick(item)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else ->{

                            }

                        }
                    }
                    // The display branch must match the click branch: TO_DOWNLOADS rows with
                    // entries show the first entry's title, context, coin text and button text;
                    // with none, the baseConfig ones like any other row.
                    if (autoListBean.baseConfig.taskId == "TO_DOWNLOADS" && (autoListBean.otherConfig?.list?.size ?: 0) > 0){
                        val size = autoListBean.otherConfig?.list?.size ?: 0
                        if (size > 0) {
                            val taskItem = autoListBean.otherConfig?.list?.get(0)
                            holder.itemTaskTitle.text  = taskItem?.title
                            // Storing happens at bind time, so every bind of a status 3 entry
                            // overwrites DRAINAGE with JSON holding pkgName, seconds and pkgKey.
                            if (taskItem?.status == 3) {
                                val params = HashMap<String, String?>()
                                params["pkgName"] = taskItem?.pkg
                                params["seconds"] = taskItem?.seconds.toString()
                                params["pkgKey"] = taskItem?.key
                                SPUtil.getInstance().putString("DRAINAGE", JsonUtils.toJson(params))
                                // The app on trial is also the high-activity task's app.
                                SPUtil.getInstance().putString("HIGH_ACTIVITY_PKG", taskItem?.pkg)
                            }
                            val content = taskItem?.context
                            // A null or empty context hides the view with GONE, so the row
                            // collapses instead of keeping a blank line.
                            if (content != null && content.isNotEmpty()) {
                                holder.contentView.setText(content)
                                holder.contentView.setVisibility(View.VISIBLE)
                            } else {
                                holder.contentView.setVisibility(View.GONE)
                            }

                            // The install label is shown only when an APK for the entry's package
                            // is already downloaded and the status is 0. A null package is checked
                            // as an empty name.
                            if (DownloadApkManager.getInstance().isApkDownloaded(taskItem?.pkg?:"") && taskItem?.status == 0) {
                                holder.buttonView.setVisibility(View.VISIBLE)
                                holder.buttonView.setText("去安装")
                            } else {
                                // Outside the install case, button visibility follows baseConfig's
                                // button text, while the label shown comes from the first entry's
                                // buttonText.
                                if (autoListBean.baseConfig.getButtonText() == null) {
                                    holder.buttonView.setVisibility(View.GONE)
                                } else {
                                    holder.buttonView.setVisibility(View.VISIBLE)
                                    holder.buttonView.setText(taskItem?.buttonText)
                                }
                            }
                            holder.moneyView.setText(taskItem?.coinText.toString())

                        }
                    }else{
                        // This is the ordinary path, and also the path for TO_DOWNLOADS rows whose
                        // list is null or empty; every field is read from baseConfig.
                        holder.itemTaskTitle.text = autoListBean.baseConfig.title
                        val context = autoListBean.baseConfig.context
                        if (context.isNotEmpty()){
                            holder.contentView.text = context
                            holder.contentView.visibility = View.VISIBLE
                        }else{
                            holder.contentView.visibility = View.GONE
                        }
                        // A null buttonText hides the button, which also removes the only view
                        // that carries the task click handler.
                        if (autoListBean.baseConfig.buttonText == null) {
                            holder.buttonView.visibility = View.GONE
                        } else {
                            holder.buttonView.visibility = View.VISIBLE
                            holder.buttonView.text = autoListBean.baseConfig?.buttonText
                        }
                        holder.moneyView.text = autoListBean.baseConfig.coinText
                    }

                    // Icons are chosen by taskId alone, whichever branch filled the text. An
                    // unknown taskId leaves the ImageView as it was inflated or last bound.
                    when(autoListBean.baseConfig.taskId) {
                        "TO_CPD" -> holder.iconView.setImageResource(R.mipmap.item_task7)
                        "TO_BLESSINGBAG" -> holder.iconView.setImageResource(R.mipmap.item_task4)
                        "TO_DOUDOU" -> holder.iconView.setImageResource(R.mipmap.item_task9)
                        "TO_HOME" -> holder.iconView.setImageResource(R.mipmap.item_task1)
                        "TO_MOKU" -> holder.iconView.setImageResource(R.mipmap.item_task6)
                        "TO_TURN" -> holder.iconView.setImageResource(R.mipmap.item_task2)
                        "APP_HiGH_ACTIVITY" -> holder.iconView.setImageResource(R.mipmap.item_task5)
                        "TO_DOWNLOADS" -> holder.iconView.setImageResource(R.mipmap.item_task3)
                        else -> Unit
                    }
                    // The bar shows only when otherConfig.max is nonzero. For example, max 5 and
                    // complete 2 draw two fifths filled, and max 0 hides the bar so it never
                    // divides into an empty range.
                    if (autoListBean.otherConfig != null && autoListBean.baseConfig != null && autoListBean.otherConfig.max != 0 ){
                        holder.progressBar.visibility = View.VISIBLE
                        holder.progressBar.max = autoListBean.otherConfig.max
                        holder.progressBar.progress = autoListBean.otherConfig.complete
                    } else{
                        holder.progressBar.visibility = View.GONE
                    }
                    // The running label uses the same max check as the bar plus a non-null
                    // runingText, so the label never appears without the bar, but the bar can
                    // appear without it.
                    if (autoListBean.baseConfig.runingText != null
                        && autoListBean.otherConfig != null && autoListBean.otherConfig.max != 0
                    ){
                        holder.progressText.visibility = View.VISIBLE
                        holder.progressText.text = autoListBean.baseConfig.runingText
                    }else{
                        holder.progressText.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Looks up each view once per inflation, so binds reuse these references instead of searching
     * the row again.
     */
    private class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val buttonView: TextView = itemView.findViewById(R.id.item_task)
        val itemTaskTitle: TextView = itemView.findViewById(R.id.item_task_title)
        val moneyView: TextView = itemView.findViewById(R.id.item_task_money)
        val contentView: TextView = itemView.findViewById(R.id.item_task_content)
        val progressText : TextView = itemView.findViewById(R.id.item_task_progress)
        val progressBar: ProgressBar = itemView.findViewById(R.id.item_task_pb)
        val iconView : ImageView = itemView.findViewById(R.id.item_title_img)
    }

    /**
     * Receives the first TO_DOWNLOADS entry when the adapter cannot finish the action itself:
     * status 0 after usage access is granted, or status 3 when the package is not installed.
     */
    interface OnDrainageClickListener{
        fun onDrainageClick(bean: StationDrainageBean)
    }
}
