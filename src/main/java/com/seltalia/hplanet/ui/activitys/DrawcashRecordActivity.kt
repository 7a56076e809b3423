/*
 * Requests the withdraw record once and, on success, fills the list with one formatted line per
 * withdrawal. The empty view is switched by hand. A failure or a non-200 status shows only a toast
 * and leaves the list and the empty view as the layout set them.
 */
package com.seltalia.hplanet.ui.activitys

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.WithdrawRecordBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The user's withdrawals, newest first as the server lists them: amount, time and status.
 */
class DrawcashRecordActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_drawcash_record

    override fun initViews() {
        setTitle(R.string.withdraw_record_title)
        RequestManager.getInstance(this).call(
            baseApplication.getDataManager().getWithdrawRecord(),
            object : BaseSubscriber<BaseResponse<List<WithdrawRecordBean>>>() {
                override fun onFailure(e: Throwable) {
                    showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<List<WithdrawRecordBean>>) {
                    if (baseResponse.status != 200) {
                        showToast(baseResponse.message)
                        return
                    }
                    // Null data is treated as no withdrawals, so the empty view is shown.
                    val records = baseResponse.data ?: emptyList()
                    findViewById<View>(R.id.tv_empty).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
                    // Each reply builds a new adapter. String.format uses the default locale, so
                    // cash 12.5 gives "提现12.50元" followed by the time and status, with a comma
                    // decimal separator under some locales.
                    findViewById<ListView>(R.id.lv_record).adapter = ArrayAdapter(
                        this@DrawcashRecordActivity, android.R.layout.simple_list_item_1,
                        records.map { String.format("提现%.2f元  %s  %s", it.cash, it.time, it.status) })
                }
            })
    }
}
