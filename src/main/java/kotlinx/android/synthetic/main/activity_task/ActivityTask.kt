package kotlinx.android.synthetic.main.activity_task

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.seltalia.hplanet.R

/** The views of layout activity_task, as the fragments showing it name them. */
val Fragment.srl_task: SmartRefreshLayout
    get() = requireView().findViewById(R.id.srl_task)

val Fragment.iv_empty: ImageView
    get() = requireView().findViewById(R.id.iv_empty)

val Fragment.recy_task: RecyclerView
    get() = requireView().findViewById(R.id.recy_task)
