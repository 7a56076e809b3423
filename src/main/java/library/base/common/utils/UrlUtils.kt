package library.base.common.utils

import android.webkit.URLUtil

object UrlUtils {
    /** Whether the text is an http or https URL with a host. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean =
        (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && android.net.Uri.parse(url).host?.isNotEmpty() == true
}
