/*
 * Loads the user's coin record once and shows it in a ListView backed by the records list through
 * RecordAdapter. The request shows a loading indicator that onFinish hides. A successful reply
 * replaces records and notifies the adapter. A failure or a non-200 status only shows a toast and
 * leaves the list as it was.
 */
package com.seltalia.hplanet.ui.activitys

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.CoinRecordBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The user's coin record: one line per credit, newest first, as the server keeps it.
 */
class CoinRecordActivity : BaseActivity() {
    private val records = mutableListOf<CoinRecordBean>()
    private val adapter = RecordAdapter()

    override fun getLayoutId(): Int = R.layout.activity_coin_record

    override fun initViews() {
        val listView = findViewById<ListView>(R.id.lv_coin_record)
        // The empty view is visible whenever the adapter has no rows: before the reply arrives,
        // after a failure, or when the server returns nothing.
        listView.emptyView = findViewById(R.id.tv_empty)
        listView.adapter = adapter
        showLoading("加载中...")
        RequestManager.getInstance(this).call(
            baseApplication.getDataManager().getCoinRecord(),
            object : BaseSubscriber<BaseResponse<List<CoinRecordBean>>>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<List<CoinRecordBean>>) {
                    // A status other than 200 keeps the current rows and shows the server's
                    // message.
                    if (baseResponse.status != 200) {
                        showToast(baseResponse.message)
                        return
                    }
                    // The list is cleared first so it holds only this reply. A null data field
                    // leaves it empty.
                    records.clear()
                    baseResponse.data?.let { records.addAll(it) }
                    adapter.notifyDataSetChanged()
                }
            })
    }

    private inner class RecordAdapter : BaseAdapter() {
        override fun getCount(): Int = records.size

        override fun getItem(position: Int): Any = records[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row still holds another record's text, so all three fields are set every
            // time.
            val view = convertView ?: layoutInflater.inflate(R.layout.item_coin_record, parent, false)
            val record = records[position]
            view.findViewById<TextView>(R.id.tv_record_title).text = record.title
            view.findViewById<TextView>(R.id.tv_record_time).text = record.time
            // For example, coin 50 shows "+50", 0 shows "+0", and -20 shows "-20".
            view.findViewById<TextView>(R.id.tv_record_coin).text =
                if (record.coin >= 0) "+${record.coin}" else record.coin.toString()
            return view
        }
    }
}
