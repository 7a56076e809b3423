package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.AutoListBean
import com.seltalia.hplanet.mvp.model.PiggyBankBean
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean

/**
 * The welfare tab as WelfarePresenter drives it: its task list, the week's sign-in and the piggy
 * bank.
 */
interface WelfareView {
    /**
     * Each callback may get null, since it receives the reply's data exactly as the server sent
     * it.
     */
    fun onAutoListLoaded(bean: AutoListBean?)
    fun onSignInLoaded(bean: WeekSignMsgBean?)
    fun onPiggyBankLoaded(pb: PiggyBankBean?)
}
