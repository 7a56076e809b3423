/*
 * Fragment properties for the views of fragment_main_tasks. Each read asks SyntheticViews for the
 * view in the fragment's current hierarchy, so nothing is cached across the view's recreation.
 * tv_title and v_line use the same R.id values and types as in fragment_main_my and
 * fragment_main_turntable. Their names clash when two of these packages are imported into one
 * file.
 */
package kotlinx.android.synthetic.main.fragment_main_tasks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import kotlinx.android.synthetic.SyntheticViews

/** The views of fragment_main_tasks that its fragment uses. */
val Fragment.tv_title get() = SyntheticViews.find<TextView>(this, R.id.tv_title)
val Fragment.v_line get() = SyntheticViews.find<View>(this, R.id.v_line)
/**
 * Typed as ViewGroup, so callers may add or remove children. A view at that id that is not a
 * ViewGroup fails with ClassCastException when read.
 */
val Fragment.tasks_view_bg get() = SyntheticViews.find<ViewGroup>(this, R.id.tasks_view_bg)
val Fragment.scrollviewtasks get() = SyntheticViews.find<NestedScrollView>(this, R.id.scrollviewtasks)
val Fragment.tv_my_gold_num get() = SyntheticViews.find<TextView>(this, R.id.tv_my_gold_num)
val Fragment.tv_my_money get() = SyntheticViews.find<TextView>(this, R.id.tv_my_money)
val Fragment.iv_lantern get() = SyntheticViews.find<ImageView>(this, R.id.iv_lantern)
val Fragment.tv_lantern get() = SyntheticViews.find<TextView>(this, R.id.tv_lantern)
val Fragment.iv_image get() = SyntheticViews.find<ImageView>(this, R.id.iv_image)
val Fragment.tv_name get() = SyntheticViews.find<TextView>(this, R.id.tv_name)
/**
 * Typed only as View, unlike the TextView and ProgressBar properties around it.
 */
val Fragment.ll_how_many_gold_coins get() = SyntheticViews.find<View>(this, R.id.ll_how_many_gold_coins)
val Fragment.tv_coin get() = SyntheticViews.find<TextView>(this, R.id.tv_coin)
val Fragment.item_task_content get() = SyntheticViews.find<TextView>(this, R.id.item_task_content)
val Fragment.item_task_pb get() = SyntheticViews.find<ProgressBar>(this, R.id.item_task_pb)
val Fragment.item_task_progress get() = SyntheticViews.find<TextView>(this, R.id.item_task_progress)
val Fragment.tv_todo_task get() = SyntheticViews.find<TextView>(this, R.id.tv_todo_task)
val Fragment.tv_be_time get() = SyntheticViews.find<TextView>(this, R.id.tv_be_time)
val Fragment.tv_mission_completed get() = SyntheticViews.find<TextView>(this, R.id.tv_mission_completed)
/**
 * recy_tasks, with an s, is a different id from the recy_task of the other layouts.
 */
val Fragment.recy_tasks get() = SyntheticViews.find<RecyclerView>(this, R.id.recy_tasks)
