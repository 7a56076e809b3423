package lib.base.common.utils.click

import android.view.View

/**
 * A click listener that drops repeated taps (ClickUtils.isFastClick on the view's id) and passes
 * the others to onSingleClick.
 */
abstract class SingleClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // The tap timer is shared with every other user of ClickUtils, across all views.
        if (!ClickUtils.isFastClick(v.id)) {
            onSingleClick(v)
        }
    }

    /**
     * Does nothing unless overridden.
     */
    open fun onSingleClick(v: View) {}
}
