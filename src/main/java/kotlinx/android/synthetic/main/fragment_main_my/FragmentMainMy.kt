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

// The views of fragment_main_my, as its fragment reads them. fl_my_banner is also read after the
// view is gone (onDestroy), so it is null then.

val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
val Fragment.v_line: View get() = requireView().findViewById(R.id.v_line)
val Fragment.view_bg: View get() = requireView().findViewById(R.id.view_bg)
val Fragment.scrollviewMy: NestedScrollView get() = requireView().findViewById(R.id.scrollviewMy)
val Fragment.item_title_id: TextView get() = requireView().findViewById(R.id.item_title_id)
val Fragment.item_title_avatar: ImageView get() = requireView().findViewById(R.id.item_title_avatar)
val Fragment.item_title_gold_count: TextView get() = requireView().findViewById(R.id.item_title_gold_count)
val Fragment.iv_set_icon: View get() = requireView().findViewById(R.id.iv_set_icon)
val Fragment.btn_withdraw: View get() = requireView().findViewById(R.id.btn_withdraw)
val Fragment.btn_coinRecord: View get() = requireView().findViewById(R.id.btn_coinRecord)
val Fragment.ll_my_login: View get() = requireView().findViewById(R.id.ll_my_login)
val Fragment.tv_friends_share: View get() = requireView().findViewById(R.id.tv_friends_share)
val Fragment.vp_grid: ViewPager get() = requireView().findViewById(R.id.vp_grid)
val Fragment.piv_grid: PageIndicatorView get() = requireView().findViewById(R.id.piv_grid)
val Fragment.recy_task: RecyclerView get() = requireView().findViewById(R.id.recy_task)
val Fragment.fl_my_banner: FrameLayout? get() = view?.findViewById(R.id.fl_my_banner)
val Fragment.image_shredded_hair: View get() = requireView().findViewById(R.id.image_shredded_hair)
