/*
 * Shows two toasts with custom layouts. One is a long toast near the bottom saying the reward was
 * lost because the video was skipped. The other is a long toast in the center urging the user to
 * watch the full video, and it is cancelled after four seconds. A null context makes either method
 * return without showing anything.
 */
package com.seltalia.hplanet.utils

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.seltalia.hplanet.R

object ToastUtils2 {

    fun showSkipVideoToast(context: Context?) {
        if (context == null) return
        val toastView =
            LayoutInflater.from(context).inflate(R.layout.toast_text_botlayout, null)
        val titleTv: TextView =
            toastView.findViewById(R.id.tv_message_bot)
        titleTv.text = "跳过视频，获取奖励失败"
        val toast = Toast(context)
        // The 260 px y offset lifts the toast above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 260)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(toastView)
        toast.show()
    }

    fun showCenterToast(context: Context?) {
        if (context == null) return
        try {
            val inflater = LayoutInflater.from(context)
            val toastView = inflater.inflate(R.layout.toast_text_layout, null)
            val titleTv: TextView = toastView.findViewById(R.id.tv_message)
            val resourceBuilder = SpanUtils()
            resourceBuilder.append("观看完整视频\n获得大额")
            resourceBuilder.setForegroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
            resourceBuilder.append("奖励")
            titleTv.text = resourceBuilder.create()
            val toast = Toast(context)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.setDuration(Toast.LENGTH_LONG)
            toast.setView(toastView)
            toast.show()
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread; the toast is cancelled 4000 ms later.
            Handler().postDelayed({
                toast.cancel() // 关闭提示功能
            }, 4000)

            LogUtils.log("吐司提示", "中间展示")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log("吐司提示", "中间展示Exception")
        }
    }

}
