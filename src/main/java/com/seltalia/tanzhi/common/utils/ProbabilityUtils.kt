package com.seltalia.tanzhi.common.utils

import kotlin.random.Random

/**
 * nextInt(100) gives 0 to 99, so a chance of 30 is true for 30 of the 100 values.
 */
object ProbabilityUtils {
    /** True with the given chance in percent: 0 or less never, 100 or more always. */
    fun checkProbability(percent: Int): Boolean = Random.nextInt(100) < percent
}
