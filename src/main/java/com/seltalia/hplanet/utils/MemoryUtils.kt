/*
 * Reports total RAM by parsing the kB figure on the first line of /proc/meminfo.
 */
package com.seltalia.hplanet.utils

import java.io.BufferedReader
import java.io.FileReader

object MemoryUtils {

    fun getTotalMemoryGB(): String {
        var totalMemory: Long = 0

        try {
            val bufferedReader = BufferedReader(FileReader("/proc/meminfo"), 8192)
            val line = bufferedReader.readLine() // 读取第一行，即总内存信息
            val parts = line.split("\\s+".toRegex()).toTypedArray()
            totalMemory = parts[1].toInt().toLong()
            bufferedReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 使用Math.ceil向上取整
        val gb = Math.ceil(totalMemory.toFloat().toDouble() / 1048576).toInt()
        return "${gb}GB"
    }
}
