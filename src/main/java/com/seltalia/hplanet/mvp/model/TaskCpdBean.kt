package com.seltalia.hplanet.mvp.model

/**
 * The "use an installed app" tasks: the seconds of use each needs, and the apps with their coins.
 */
class TaskCpdBean(
    var needSeconds: Int = 0,
    var list: List<TaskBean> = emptyList()
) {
    /**
     * icon, name, pkg and aid may be null. The outer list defaults to empty.
     */
    class TaskBean(
        var icon: String? = null,
        var name: String? = null,
        var coin: Int = 0,
        var pkg: String? = null,
        var aid: String? = null
    )
}
