/*
 * Groups the init, stop and release lifecycle calls behind one shared object.
 */
package com.seltalia.hplanet.manager

import android.content.Context

object PlanetInitHelper {
    fun init(context: Context) {
    }

    fun stop() {
    }

    fun release() {
    }
}
