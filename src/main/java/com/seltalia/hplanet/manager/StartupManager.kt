package com.seltalia.hplanet.manager

/**
 * The last step of the third-party startup: marks that it has run.
 */
object StartupManager {
    /**
     * False until init() runs, and nothing here sets it back to false.
     */
    var isStarted = false
        private set

    fun init() {
        isStarted = true
    }
}
