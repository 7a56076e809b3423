/*
 * Runs the invite-friends screen. The lazily built InvitePresenter is attached to this activity in
 * initViews, and each onResume asks it to load cashout-challenge and contribution data when a user
 * id exists. The presenter reports back through showCashoutChallenge and showContribution, which
 * fill the labels and cache the coin count and claim status. The receive button reads those cached
 * values to choose between a toast and a claim. A rules dialog opens on the first visit or from
 * the explain icon, and both share paths go through checkLoginThenShare, which opens
 * WxLoginActivity when there is no temp user.
 */
package com.seltalia.hplanet.ui.activitys

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bytedance.msdk.adapter.util.UIUtils
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.InvitePresenter
import com.seltalia.hplanet.login.view.InviteView
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.CashoutChallengeBean
import com.seltalia.hplanet.mvp.model.ContributionBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.hplanet.ui.widgets.BonusDialog
import com.seltalia.hplanet.ui.widgets.DialogListener
import com.seltalia.hplanet.ui.widgets.ShareDialog
import com.hjq.toast.ToastUtils

class IntviteFriendsActivity : BaseActivity(), InviteView, View.OnClickListener {
    /**
     * Attached to this view in initViews, so its load callbacks land in showCashoutChallenge and
     * showContribution below.
     */
    private val intvitePresenter by lazy { InvitePresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    override fun onDataLoadError() {

    }

    private var cashoutChallenge: CashoutChallengeBean? = null
    private var contributionBean: ContributionBean? = null
    /**
     * Null until the first showContribution; while null, or any value other than 0 or 1, tapping
     * receive does nothing.
     */
    private var status: Int? = null
    /**
     * Starts at 0, so a receive tap before any load counts as having no coins.
     */
    private var coin: Int? = 0

    /**
     * A code of -1 makes the dialog closable and has its submit button start sharing after
     * dismissing. Any other code, and both callers here pass 0, gives a dialog that cannot be
     * closed whose button only dismisses it. isFirstTime is handed straight to BonusDialog.
     */
    private fun showActivityDialog(code: Int, content: String, text: String, isFirstTime: Boolean) {
        bonusDialog = BonusDialog(mContext, object : DialogListener {
            @SuppressLint("UnsafeOptInUsageError")
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.btn_submit -> {
                        // Dismisses only while the activity is alive and the dialog is still on
                        // screen.
                        if (!isFinishing && bonusDialog != null && bonusDialog!!.isShowing) {
                            bonusDialog!!.dismiss()
                        }
                        if (code == -1) {
                            checkLoginThenShare()
                        }
                    }
                }
            }
        }, isFirstTime)
        if (code == -1) {
            bonusDialog?.canClose(true)
        } else {
            bonusDialog?.canClose(false)
        }


        bonusDialog?.setTitle("活动说明")
        bonusDialog?.setContent(content)
        bonusDialog?.setBtnStr(text)
        bonusDialog?.show()
    }


    private fun checkLoginThenShare() {
        if (UserManager.getInstance().hasTempUser()) {
            showShareDialog()
        } else {
            openActivity(WxLoginActivity::class.java)
        }
    }

    private fun showShareDialog() {
        val dialog = ShareDialog(this)
        var name: String

        // With no WeChat name, the mobile keeps its first three and last four digits, e.g.
        // 13812345678 becomes 138****5678; an empty mobile gives just the greeting prefix.
        name = if (userManager.wxName.isEmpty()) {
            var mobile = userManager.mobile
            if (mobile.isNotEmpty()) {
                mobile = (mobile.substring(0, 3) + "****"
                        + mobile.substring(mobile.length - 4, mobile.length))
            }
            "Hi,我是$mobile"
        } else {
            "Hi,我是${userManager.wxName}"
        }
        dialog.setShareAvatar(userManager.wxHeader)
        dialog.setShareTitle(name)
        dialog.setShareContent("送你一个赚钱的新模式，\r\n快点加入跟我一起赚钱吧")
        dialog.setShareMark("识别二维码下载")
        dialog.show()
    }

    @SuppressLint("ResourceAsColor")
    private fun initView() {
        findViewById<ConstraintLayout>(R.id.head_bg).setBackground(ContextCompat.getDrawable(this,R.drawable.shape_head_bg_intvite))
        findViewById<ImageView>(R.id.iv_left_icon).setVisibility(View.VISIBLE);
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.drawable.ic_arrow_back_white)
        // Adds 18dp of padding on every side, converted to pixels for this context.
        findViewById<ImageView>(R.id.iv_left_icon).setPadding(UIUtils.dp2px(mContext,18f),UIUtils.dp2px(mContext,18f),UIUtils.dp2px(mContext,18f),UIUtils.dp2px(mContext,18f))
        findViewById<View>(R.id.v_line).setVisibility(View.GONE);
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_title).setText("邀请好友")
        findViewById<TextView>(R.id.tv_look_list).setOnClickListener(this) ;
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this) ;
        findViewById<TextView>(R.id.tv_receive).setOnClickListener(this) ;
        findViewById<TextView>(R.id.btn_invite).setOnClickListener(this) ;
        findViewById<ImageView>(R.id.iv_explain).setOnClickListener(this) ;

    }

    @SuppressLint("SetTextI18n")
    override fun showCashoutChallenge(data: CashoutChallengeBean) {
        cashoutChallenge = data

        // complete is shown as the count of valid invites; the bean is also kept in
        // cashoutChallenge.
        findViewById<TextView>(R.id.tv_invited_info).setText("有效邀请人数：${data.complete}")
    }

    private var bonusDialog: BonusDialog? = null

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.iv_explain -> {
                showActivityDialog(
                    0,
                    "1.每邀请一位新用户，您可以获得该好友前三天的收益奖励；\n" +
                            "2.您可领取的金币数等于所有新用户前一天所赚取的金币数，上限为8000；\n" +
                            "3.请于每天24点前领取您的收益奖励，过期清空；\n" +
                            "4.邀请好友越多领取金币越多，快去邀请好友吧！\n", "我知道了", false
                )
            }
            R.id.tv_receive -> {
                // Status 0 is shown as already claimed and 1 as claimable, matching the labels set
                // in showContribution.
                if (status==0){
                    ToastUtils.show("今日您已领取奖励哦~")
                }else if (status==1){
                    // A null coin count is treated as 0 and gets the no-coins toast.
                    if ((coin?:0) > 0) {
                        intvitePresenter.receiveReward()
                        // reload the invite data after claiming
                        onResume()
                    } else {
                        ToastUtils.show("您还没有金币可领取哦~")
                    }
                }

            }
            R.id.btn_invite -> {
                checkLoginThenShare()
            }
            R.id.tv_look_list -> {
                val bundle = Bundle()
                // Passes the cached bean, which is still null if showContribution has not run yet.
                bundle.putSerializable("ContributionBean", contributionBean)
                openActivity(ContributionListActivity::class.java, bundle)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a user id nothing is requested, and the screen keeps whatever values it already
        // shows.
        if (!TextUtils.isEmpty(UserManager.getInstance().userId)) {
            intvitePresenter.loadCashoutChallenge()
            intvitePresenter.loadContribution()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_intvite_friends
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun initViews() {
        intvitePresenter.attachView(this)
        initView()
        if (!UserManager.getInstance().isFriendsDividendFirstTime) {
            showActivityDialog(
                0,
                "1.每邀请一位新用户，您可以获得该好友前三天的收益奖励；\n" + "2.您可领取的金币数等于所有新用户前一天所赚取的金币数，上限为8000；\n" + "3.请于每天24点前领取您的收益奖励，过期清空；\n" + "4.邀请好友越多领取金币越多，快去邀请好友吧！\n",
                "我知道了",
                true
            )
        }
        UserManager.getInstance().setFriendsDividendFirstTime(true)
    }

    override fun showContribution(data: ContributionBean) {
        contributionBean = data
        // The label, coin and status all come from the same bean, so the receive handler always
        // acts on the most recent load.
        findViewById<TextView>(R.id.tv_coin_money).setText(contributionBean?.coin.toString())
        coin = contributionBean?.coin
        status = contributionBean?.status
        findViewById<TextView>(R.id.tv_need1).setText("每次消耗${data.need1}名有效好友")
        findViewById<TextView>(R.id.tv_cash1).setText(data.cash1)
        findViewById<TextView>(R.id.textView8).setText("每次消耗${data.need2}名有效好友")
        findViewById<TextView>(R.id.tv_cash2).setText(data.cash2)
        // Status values other than 0 or 1 leave the receive label as it was.
        when(contributionBean?.status){
            0-> findViewById<TextView>(R.id.tv_receive).setText("已领取")
            1-> findViewById<TextView>(R.id.tv_receive).setText("立即领取")
        }
    }

}
