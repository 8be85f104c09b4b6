/*
 * Turns the fetched parameters into Params, rolls one weighted pick for each and saves the picks
 * to the "toto_config" preferences, after clearing what was stored before; cachedConfig reads them
 * back as strings.
 */
package com.telriro.premiumhelper.toto

import android.content.Context
import android.os.SystemClock
import kotlin.random.Random

/**
 * Fetches the config server's parameters, picks one value a parameter by weight and stores the
 * picks, which Configuration then answers.
 */
class TotoManager(private val context: Context) {

    class Param(val name: String, val weightedValues: Map<String, Int>)
    class ResponseInfo(val responseTime: Long)
    class TotoConfig(val params: List<Param>, val responseInfo: ResponseInfo)

    private val picks = context.getSharedPreferences("toto_config", Context.MODE_PRIVATE)

    val cachedConfig: Map<String, String>
        get() = picks.all.mapValues { it.value.toString() }

    fun getConfig(): TotoConfig {
        val start = SystemClock.elapsedRealtime()
        val params = ConfigServers.fetchToto(context).map { (name, values) -> Param(name, values) }
        val responseTime = SystemClock.elapsedRealtime() - start
        val editor = picks.edit().clear()
        params.forEach { param -> pick(param.weightedValues)?.let { editor.putString(param.name, it) } }
        editor.apply()
        return TotoConfig(params, ResponseInfo(responseTime))
    }

    private fun pick(weightedValues: Map<String, Int>): String? {
        // The roll falls in 0 until the weight sum, and weights are subtracted in map order until
        // it turns negative; with weights 3 and 1, a roll of 3 picks the second value. An all-zero
        // map rolls 0 and returns its first key, and an empty map gives null, so nothing is
        // stored.
        var roll = Random.nextInt(weightedValues.values.sum().coerceAtLeast(1))
        for ((value, weight) in weightedValues) {
            roll -= weight
            if (roll < 0) return value
        }
        return weightedValues.keys.firstOrNull()
    }
}
