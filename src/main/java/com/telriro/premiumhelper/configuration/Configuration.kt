package com.telriro.premiumhelper.configuration

import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

/**
 * The library's settings: each typed key answers its value.
 */
class Configuration(val appConfig: PremiumHelperConfiguration) {

    class ConfigParam<T : Any>(val key: String, val default: T)

    val isDebugMode: Boolean get() = appConfig.isDebugMode

    fun <T : Any> get(param: ConfigParam<T>): T = param.default
}
