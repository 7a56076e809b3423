package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seltalia.hplanet.R
import com.seltalia.hplanet.utils.ActivityHolder

/**
 * The risk hint: shows HINT_TEXT. Its button, and back, close every screen when HINT_FLAG holds
 * (the app may not go on); otherwise they open the main screen's tab named by HINT_PAGETYPE, if
 * any, and close.
 */
class HintActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hint)
        findViewById<TextView>(R.id.tv_hint).text = intent.getStringExtra("HINT_TEXT")
        findViewById<Button>(R.id.btn_hint).setOnClickListener { close() }
    }

    @Deprecated("Back does what the button does.")
    override fun onBackPressed() {
        close()
    }

    private fun close() {
        if (intent.getBooleanExtra("HINT_FLAG", false)) {
            for (activity in ActivityHolder.getStack()) {
                activity.finish()
            }
            return
        }
        val pageType = intent.getStringExtra("HINT_PAGETYPE")
        if (!TextUtils.isEmpty(pageType)) {
            packageManager.getLaunchIntentForPackage(packageName)?.let {
                it.putExtra("type", pageType)
                startActivity(it)
            }
        }
        finish()
    }
}
