package com.seltalia.hplanet.ad

/**
 * des: 珊瑚广告聚合数据
 */
data class CoralPackageBean(var listBean: MutableList<AdInfo>?=null)
