package com.telriro.premiumhelper.toto

import android.content.Context
import org.json.JSONObject

/**
 * Stand-in for the two remote config servers that cannot be reached here: the maker's config server
 * ("toto", which answers every parameter with its weighted values) and Firebase Remote Config (which
 * is not served). Both answer from the settings file assets/remote_config.json:
 * {"toto": {"param": {"value": weight, ...}}, "firebase": {"key": "value"}}; a missing file or
 * section answers nothing.
 */
object ConfigServers {
    private fun section(context: Context, name: String): JSONObject? = try {
        JSONObject(context.assets.open("remote_config.json").bufferedReader().readText()).optJSONObject(name)
    } catch (e: java.io.IOException) {
        null
    }

    fun fetchToto(context: Context): Map<String, Map<String, Int>> {
        val json = section(context, "toto") ?: return emptyMap()
        return json.keys().asSequence().associateWith { param ->
            val values = json.getJSONObject(param)
            values.keys().asSequence().associateWith { values.getInt(it) }
        }
    }

    fun fetchFirebase(context: Context): Map<String, String> {
        val json = section(context, "firebase") ?: return emptyMap()
        return json.keys().asSequence().associateWith { json.getString(it) }
    }
}
