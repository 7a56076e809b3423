/*
 * Holds app-wide settings: two fixed agreement page addresses exposed only through getters, and a
 * mutable flag recording whether the privacy agreement was accepted.
 */
package com.seltalia.hplanet.device

/**
 * 应用配置
 */
object AppConfig {
    //用户协议地址
    private var registerUrl = "http://app-web.example/hh/register.html"

    //隐私协议地址
    private var privacyUrl = "http://app-web.example/hh/privacy.html"

    //是否已同意隐私协议
    var privacyAgreed = false

    fun getPrivacyUrl(): String {
        return privacyUrl
    }

    fun getRegisterUrl(): String {
        return registerUrl
    }
}
