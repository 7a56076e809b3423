/*
 * Each property looks its view up anew on every read, with no caching. A view of another class at
 * that id fails with ClassCastException.
 */
package kotlinx.android.synthetic.main.activity_task

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.seltalia.hplanet.R
import kotlinx.android.synthetic.SyntheticViews

/** The views of activity_task that its fragments use. */
val Fragment.srl_task get() = SyntheticViews.find<SmartRefreshLayout>(this, R.id.srl_task)
val Fragment.iv_empty get() = SyntheticViews.find<ImageView>(this, R.id.iv_empty)
/**
 * fragment_main_my declares recy_task for Fragment as well, so importing both packages makes the
 * name ambiguous.
 */
val Fragment.recy_task get() = SyntheticViews.find<RecyclerView>(this, R.id.recy_task)
