/*
 * Pairs a nullable list of Tast1List entries with a nullable surplus count.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

class Tast1Bean : Serializable {
    var list: List<Tast1List>? = null
        private set

    var surplus: Int? = null
        private set
}
