/*
 * Enum that maps one named code constant to its integer value, 40041.
 */
package com.seltalia.hplanet.ad.code

//瀑布流
enum class GromoreCode (val value:Int) {
    WATERFALL_40041(40041),
}
