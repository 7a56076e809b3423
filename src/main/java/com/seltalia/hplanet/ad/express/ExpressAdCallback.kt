package com.seltalia.hplanet.ad.express

import android.widget.FrameLayout

/**
 * What the express (feed) ad tells the screen that shows it: the layout holding the loaded ad, no
 * ad, or the layout once a template ad has rendered (true when the screen took it).
 */
interface ExpressAdCallback {
    fun loadSuccess(layout: FrameLayout?)

    fun loadFail()

    /**
     * Return true when the screen has taken the rendered layout, false otherwise.
     */
    fun renderSuccess(layout: FrameLayout?): Boolean
}
