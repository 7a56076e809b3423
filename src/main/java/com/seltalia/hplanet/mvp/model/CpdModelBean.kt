package com.seltalia.hplanet.mvp.model

/**
 * The SYD try-play feed's reply: code 0 is success; each material is one app to download, with the
 * tracker links to fetch at each step of its task (only the first link of a list is used).
 */
class CpdModelBean(
    var code: Int = -1,
    var data: DataBean? = null
) {
    /**
     * materials defaults to an empty list, so a reply without it gives no tasks rather than null.
     */
    class DataBean(
        var materials: List<MaterialsBean> = emptyList()
    ) {
        class MaterialsBean(
            var title: String? = null,
            var description: String? = null,
            var icons: String? = null,
            var app_apk_name: String? = null,
            var app_url: String? = null,
            var tracker: TrackerBean? = null
        ) {
            /**
             * Each tracker list defaults to empty, not null, so taking the first link needs an
             * emptiness check.
             */
            class TrackerBean(
                var show: List<String> = emptyList(),
                var clikc: List<String> = emptyList(),
                var download_start: List<String> = emptyList(),
                var download_finish: List<String> = emptyList(),
                var install_start: List<String> = emptyList(),
                var install_finish: List<String> = emptyList(),
                var activation: List<String> = emptyList()
            )
        }
    }
}
