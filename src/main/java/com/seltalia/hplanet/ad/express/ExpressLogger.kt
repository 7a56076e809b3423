package com.seltalia.hplanet.ad.express

/** The log tag of the express (feed) ad. */
object ExpressLogger {
    /**
     * A fixed tag, so every express-ad log line filters under one name.
     */
    fun getTag(): String = "InPiggyExpress"
}
