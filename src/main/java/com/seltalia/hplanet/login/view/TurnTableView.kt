package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.ClickTurnBean
import com.seltalia.hplanet.mvp.model.TurnBean
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean
import java.util.ArrayList

/**
 * The turntable tab as TurnTablePresenter drives it: its data, the user's ad settings, the
 * marquee lines, and the next draw (its key goes with the draw's ad).
 */
interface TurnTableView {
    /**
     * This callback and onUserTaskData always get non-null data.
     */
    fun onTurnDataLoaded(data: TurnBean)
    fun onUserTaskData(data: UserTaskMsgBean)
    /**
     * Each string is one line of the marquee.
     */
    fun onMarqueeData(data: ArrayList<String>)
    fun onTurnClicked(data: ClickTurnBean)
}
