/*
 * Assembles one component's JSON object through chained setters that each return the builder, then
 * either hands out the map or encodes it with the shared Json instance from utils.
 */
package com.evritec.composeremote.catalogue.controls

import com.evritec.composeremote.utils.json
import kotlinx.serialization.encodeToString

/** Builds one component's layout map. */
class JsonBuilder {
    /**
     * linkedMapOf keeps insertion order, so keys encode in the order they were first set, and
     * setting a key again keeps its place with the new value.
     */
    private val map = linkedMapOf<String, Any>()

    fun setType(type: String) = apply { map["type"] = type }

    fun setInt(key: String, value: Int) = apply { map[key] = value }

    fun setBoolean(key: String, value: Boolean) = apply { map[key] = value }

    fun setText(key: String, value: String) = apply { map[key] = value }

    /** A "padding" map of only the sides given. */
    fun setPadding(all: Int? = null, top: Int? = null, bottom: Int? = null, start: Int? = null, end: Int? = null) = apply {
        // Only the sides given are kept, so setPadding(all = 8, top = 2) stores {"all": 8, "top":
        // 2}, and a call with no arguments stores an empty map.
        map["padding"] = listOf("all" to all, "top" to top, "bottom" to bottom, "start" to start, "end" to end)
            .filter { it.second != null }.associate { it.first to it.second!! }
    }

    fun setChildren(children: List<Map<String, Any>>) = apply { map["children"] = children }

    fun build(): Map<String, Any> = map.toMap()

    fun buildJsonString(): String = json.encodeToString<Map<String, Any>>(build())
}

fun createTextComponent(content: String): Map<String, Any> = mapOf("type" to "text", "content" to content)
