package lib.base.common.utils

import java.text.DecimalFormat

object CommonUtils {
    /** A whole number with thousands separators (12345 → "12,345"); other text as it is. */
    fun formatString(value: String): String {
        // Decimals and numbers too long for a Long fail toLongOrNull and are returned unchanged.
        val number = value.toLongOrNull() ?: return value
        return DecimalFormat("#,###").format(number)
    }
}
