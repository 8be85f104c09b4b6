package com.telriro.premiumhelper.configuration

import android.content.Context
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.toto.ConfigServers
import com.telriro.premiumhelper.toto.TotoManager

/**
 * The library's settings: each typed key answers the value last fetched from the config server, else
 * from Firebase Remote Config, else its default.
 */
class Configuration(
    private val context: Context,
    val appConfig: PremiumHelperConfiguration,
    private val totoManager: TotoManager
) {

    class ConfigParam<T : Any>(val key: String, val default: T)

    val isDebugMode: Boolean get() = appConfig.isDebugMode

    // the premium screens' layouts
    val relaunchLayout = R.layout.ph_activity_relaunch
    val relaunchOneTimeLayout = R.layout.ph_activity_relaunch_one_time
    val startLikeProLayout = R.layout.ph_activity_start_like_pro

    private val firebaseCache = context.getSharedPreferences("firebase_config", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(param: ConfigParam<T>): T {
        val value = getCachedTotoConfig()[param.key] ?: getCachedFirebaseConfig()[param.key] ?: return param.default
        return when (param.default) {
            is Boolean -> value.toBoolean()
            else -> value
        } as T
    }

    fun getCachedTotoConfig(): Map<String, String> = totoManager.cachedConfig

    fun getCachedFirebaseConfig(): Map<String, String> = firebaseCache.all.mapValues { it.value.toString() }

    /** Fetches Firebase Remote Config into the cache, then calls onDone. */
    fun updateFirebaseConfig(onDone: () -> Unit) {
        val editor = firebaseCache.edit().clear()
        ConfigServers.fetchFirebase(context).forEach { (key, value) -> editor.putString(key, value) }
        editor.apply()
        onDone()
    }
}
