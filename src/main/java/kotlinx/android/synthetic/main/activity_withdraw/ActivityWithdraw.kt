/*
 * Properties on any Activity that look a view of activity_withdraw up with findViewById on every
 * read, with no caching. Each is declared non-null. Reading one before the layout is set, or on an
 * activity whose content lacks the id, throws NullPointerException instead of giving null.
 */
package kotlinx.android.synthetic.main.activity_withdraw

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.widgets.MaskPierceView

/** The views of activity_withdraw that WithdrawActivity uses. */
val Activity.header: View get() = findViewById(R.id.header)
val Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val Activity.tv_right_subtitle: TextView get() = findViewById(R.id.tv_right_subtitle)
val Activity.ll_withdraw_coin: View get() = findViewById(R.id.ll_withdraw_coin)
val Activity.tv_gold: TextView get() = findViewById(R.id.tv_gold)
val Activity.tv_money: TextView get() = findViewById(R.id.tv_money)
val Activity.ll_withdraw_active: View get() = findViewById(R.id.ll_withdraw_active)
val Activity.tv_withdraw_title_hint: TextView get() = findViewById(R.id.tv_withdraw_title_hint)
/**
 * Typed as View, not TextView, so callers reach only View's members, such as click listeners and
 * visibility; tv_withdraw_active_next is the same.
 */
val Activity.tv_withdraw_rule: View get() = findViewById(R.id.tv_withdraw_rule)
val Activity.tv_withdraw_active_cash: TextView get() = findViewById(R.id.tv_withdraw_active_cash)
val Activity.tv_withdraw_active_cash_hint: TextView get() = findViewById(R.id.tv_withdraw_active_cash_hint)
val Activity.pb_withdraw: ProgressBar get() = findViewById(R.id.pb_withdraw)
val Activity.tv_withdraw_progress: TextView get() = findViewById(R.id.tv_withdraw_progress)
val Activity.tv_withdraw_active_hint: TextView get() = findViewById(R.id.tv_withdraw_active_hint)
val Activity.tv_withdraw_active_next: View get() = findViewById(R.id.tv_withdraw_active_next)
val Activity.recy_view: RecyclerView get() = findViewById(R.id.recy_view)
/**
 * An Activity property: the Fragment properties named recy_task in other packages have another
 * receiver, so they do not clash with it.
 */
val Activity.recy_task: RecyclerView get() = findViewById(R.id.recy_task)
val Activity.ruleText: TextView get() = findViewById(R.id.ruleText)
val Activity.mpv_bg: MaskPierceView get() = findViewById(R.id.mpv_bg)
