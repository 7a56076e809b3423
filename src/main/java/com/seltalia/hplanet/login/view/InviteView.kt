package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.CashoutChallengeBean
import com.seltalia.hplanet.mvp.model.ContributionBean

/**
 * The invite-friends screen as InvitePresenter drives it.
 */
interface InviteView {
    fun showCashoutChallenge(data: CashoutChallengeBean)
    fun showContribution(data: ContributionBean)
    /**
     * The only failure callback here, so both loads share it.
     */
    fun onDataLoadError()
}
