package com.seltalia.hplanet.manager

import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.LogUtils

/**
 * Plain stand-in for opening the messaging app's mini programs (the quiz and the riddles): the
 * messaging app's SDK cannot be had here, so this opens the messaging app itself when it is
 * installed, and says it is missing otherwise.
 */
object MiniProgramUtils {
    /**
     * The install check and the launch both use this package name.
     */
    private const val MESSAGING_APP = "com.tencent.mm"

    fun openQuestion() {
        open("question")
    }

    fun openGuessRiddles() {
        open("guess_riddles")
    }

    private fun open(program: String) {
        val context = WenshuApplication.getContext()
        // The program name is only logged; both programs open the same app.
        LogUtils.d("MiniProgram", "open $program")
        if (!AppUsageUtils.isAppInstalled(context, MESSAGING_APP)) {
            // The toast asks the user to install WeChat first.
            ToastUtils.show("请先安装微信")
            return
        }
        AppUsageUtils.launchApp(context, MESSAGING_APP)
    }
}
