/*
 * Fragment properties for the views of fragment_main_my, each a fresh SyntheticViews lookup in the
 * fragment's current view on every read. All layouts share one R class, so tv_title, v_line and
 * recy_task here use the same ids as the properties of those names in other packages. The package
 * imported only decides the declared type, and importing two of them makes the name ambiguous. The
 * type argument is checked on return, and a view of another class at that id fails with
 * ClassCastException.
 */
package kotlinx.android.synthetic.main.fragment_main_my

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.seltalia.hplanet.R
import kotlinx.android.synthetic.SyntheticViews

/** The views of fragment_main_my that its fragment uses. */
val Fragment.tv_title get() = SyntheticViews.find<TextView>(this, R.id.tv_title)
val Fragment.v_line get() = SyntheticViews.find<View>(this, R.id.v_line)
val Fragment.view_bg get() = SyntheticViews.find<View>(this, R.id.view_bg)
val Fragment.scrollviewMy get() = SyntheticViews.find<NestedScrollView>(this, R.id.scrollviewMy)
val Fragment.item_title_id get() = SyntheticViews.find<TextView>(this, R.id.item_title_id)
val Fragment.item_title_avatar get() = SyntheticViews.find<ImageView>(this, R.id.item_title_avatar)
val Fragment.item_title_gold_count get() = SyntheticViews.find<TextView>(this, R.id.item_title_gold_count)
/**
 * iv_set_icon, btn_withdraw, btn_coinRecord and tv_friends_share are typed only as View, so
 * callers get View's members alone.
 */
val Fragment.iv_set_icon get() = SyntheticViews.find<View>(this, R.id.iv_set_icon)
val Fragment.btn_withdraw get() = SyntheticViews.find<View>(this, R.id.btn_withdraw)
val Fragment.btn_coinRecord get() = SyntheticViews.find<View>(this, R.id.btn_coinRecord)
val Fragment.ll_my_login get() = SyntheticViews.find<View>(this, R.id.ll_my_login)
val Fragment.tv_friends_share get() = SyntheticViews.find<View>(this, R.id.tv_friends_share)
val Fragment.vp_grid get() = SyntheticViews.find<ViewPager>(this, R.id.vp_grid)
val Fragment.piv_grid get() = SyntheticViews.find<PageIndicatorView>(this, R.id.piv_grid)
/**
 * Same id and type as activity_task's Fragment recy_task, so either import finds the same view.
 */
val Fragment.recy_task get() = SyntheticViews.find<RecyclerView>(this, R.id.recy_task)
val Fragment.fl_my_banner get() = SyntheticViews.find<FrameLayout>(this, R.id.fl_my_banner)
val Fragment.image_shredded_hair get() = SyntheticViews.find<View>(this, R.id.image_shredded_hair)
