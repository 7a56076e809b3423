/*
 * Callback contract reporting either a list of strings or a failure without details.
 */
package com.seltalia.hplanet.utils

interface DataCallback {
    fun onSuccess(data: List<String>)
    fun onError()
}
