/*
 * Fragment properties for the views of fragment_main_turntable, each a fresh SyntheticViews lookup
 * on every read. Most carry their widget class, some of them the app's own widgets. A view of
 * another class at that id fails with ClassCastException when read. tv_title and v_line share
 * their ids and declared types with the other main-tab packages.
 */
package kotlinx.android.synthetic.main.fragment_main_turntable

import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.iielse.switchbutton.SwitchView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.widgets.MarqueeView
import com.seltalia.hplanet.ui.widgets.TurnProgressBar
import com.seltalia.hplanet.ui.widgets.wheelsruf.view.WheelSurfView
import kotlinx.android.synthetic.SyntheticViews

/** The views of fragment_main_turntable that its fragment uses. */
val Fragment.container get() = SyntheticViews.find<ViewGroup>(this, R.id.container)
val Fragment.scrollviewturn get() = SyntheticViews.find<NestedScrollView>(this, R.id.scrollviewturn)
val Fragment.item_header_turn get() = SyntheticViews.find<View>(this, R.id.item_header_turn)
val Fragment.tv_title get() = SyntheticViews.find<TextView>(this, R.id.tv_title)
val Fragment.v_line get() = SyntheticViews.find<View>(this, R.id.v_line)
val Fragment.turnTableView get() = SyntheticViews.find<WheelSurfView>(this, R.id.turnTableView)
val Fragment.tvHintTurnTable get() = SyntheticViews.find<TextView>(this, R.id.tvHintTurnTable)
val Fragment.tvTurntableTimes get() = SyntheticViews.find<TextView>(this, R.id.tvTurntableTimes)
val Fragment.tvTurnTimes get() = SyntheticViews.find<TextView>(this, R.id.tvTurnTimes)
val Fragment.tvNextTime get() = SyntheticViews.find<TextView>(this, R.id.tvNextTime)
val Fragment.switchButton get() = SyntheticViews.find<SwitchView>(this, R.id.switchButton)
/**
 * Both drawcash views are plain View, so callers have View's members only.
 */
val Fragment.llTurntableDrawcash get() = SyntheticViews.find<View>(this, R.id.llTurntableDrawcash)
val Fragment.tvTurntableDrawcash get() = SyntheticViews.find<View>(this, R.id.tvTurntableDrawcash)
val Fragment.progressContainer get() = SyntheticViews.find<View>(this, R.id.progressContainer)
/**
 * The app's TurnProgressBar, not android.widget.ProgressBar: only its own API applies, and a
 * platform ProgressBar at this id fails the cast.
 */
val Fragment.progressBar get() = SyntheticViews.find<TurnProgressBar>(this, R.id.progressBar)
val Fragment.tvTurnMore get() = SyntheticViews.find<TextView>(this, R.id.tvTurnMore)
val Fragment.marqueeView get() = SyntheticViews.find<MarqueeView>(this, R.id.marqueeView)
/**
 * A GridView, an AdapterView fed by a ListAdapter, unlike recy_turn below, which is a RecyclerView
 * with its own adapter type.
 */
val Fragment.gvTurnTable get() = SyntheticViews.find<GridView>(this, R.id.gvTurnTable)
val Fragment.recy_turn get() = SyntheticViews.find<RecyclerView>(this, R.id.recy_turn)
