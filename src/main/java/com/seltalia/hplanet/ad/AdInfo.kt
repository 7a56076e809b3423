/*
 * Plain holder for one ad entry: nullable name, code and url.
 */
package com.seltalia.hplanet.ad

class AdInfo {
        var name: String? = null
        var code: String? = null
        var url: String? = null
    }
