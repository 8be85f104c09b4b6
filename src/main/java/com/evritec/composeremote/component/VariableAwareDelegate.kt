/*
 * Resolves component properties from a map, replacing "{name}" or "{category#name}" strings with
 * entries of its "variables" map. The get operator reads the raw value, resolves any placeholder,
 * coerces numbers to the requested type, then hands the result to withVariables, which copies
 * "variables" into maps so nested components can resolve placeholders too. Any non-null result
 * needs a non-empty map with a non-null "variables" entry, or withVariables throws.
 */
package com.evritec.composeremote.component

import com.evritec.composeremote.utils.getVariable

/**
 * A key mapped to null yields null, not the default, since getOrElseNullable falls back only for
 * absent keys. Names starting with "gradient" turn on debug printing.
 */
inline operator fun <V, reified T> Map<in String, V>.get(name: String, defaultValue: T): T? {
    val value = getOrElseNullable(name) { defaultValue }
    var source: Any? = value
    if (value is String) {
        // "{name}" refers to a layout variable, "{category#name}" to a nested one
        if (value.startsWith("{") && value.endsWith("}")) {
            // Strips the braces: "{a#b}" gives "a#b".
            val variableName = value.substring(1, value.lastIndex)

            val isNested = variableName.contains("#")

            source = if (isNested) {
                @Suppress("UNCHECKED_CAST")
                val allVarsMap = this["variables"] as Map<String, Any?>
                resolveNestedVariable(allVarsMap, variableName)
            } else {
                @Suppress("UNCHECKED_CAST")
                val variables = this["variables"] as? Map<String, Any?> ?: emptyMap()
                variables.getVariable(variableName)
            }
        }
    }
    // Falls back to the default value when nothing usable was found
    val resolved = tryConvertNumber<T>(source) ?: defaultValue
    return resolved?.let { withVariables(it, this, name.startsWith("gradient")) } as T
}

fun <V> withVariables(v: Any, mapWithVariables: Map<in String, V>, debugging: Boolean = false): V? {
    if (debugging) println("### withVariables -> $v")
    require(!mapWithVariables.isEmpty() && mapWithVariables["variables"] != null)

    val data = when (v) {
        is List<*> -> {
            if (debugging) println("### v is list")
            // Recursively process each item in the list
            v.map {
                // Items must be non-null; lists nested in lists are walked at any depth.
                withVariables(it!!, mapWithVariables, debugging)
            }
        }

        is Map<*, *> -> {
            if (debugging) println("### v is map")
            // Attach the variables to the map so nested components can resolve them
            @Suppress("UNCHECKED_CAST")
            val variables = mapWithVariables["variables"] as Map<String, Any>

            // The plus creates a new map, replacing any "variables" key the component already had.
            v + ("variables" to variables)
        }

        else -> {
            if (debugging) println("### v is not map")
            v
        }
    }

    if (debugging) println("### withVariables ${v is Map<*, *>}")
    if (debugging) println("### withVariables ${v::class.simpleName}")
    if (debugging) println("### withVariables returns -> $data,")

    @Suppress("UNCHECKED_CAST")
    return data as? V?
}

fun resolveNestedVariable(
    variablesMap: Map<String, Any?>,
    nestedPath: String
): Any? {
    val parts = nestedPath.split("#")

    // "colors#primary" gives category "colors" and key "primary"; none or several '#' signs fail.
    require(parts.size == 2) { "Invalid path: $nestedPath" }

    val mainKey = parts[0]
    val subKey = parts[1]

    @Suppress("UNCHECKED_CAST")
    val subMap = variablesMap.getVariable(mainKey) as Map<String, Any?>?
        ?: throw IllegalArgumentException("Unknown category: $mainKey.")

    return subMap.getVariable(subKey)
}


inline fun <K, V> Map<K, V>.getOrElseNullable(key: K, defaultValue: () -> V): V? {
    // A get that throws is logged and then handled like a null value.
    return runCatching { get(key) }
        .onFailure { println("Error: ${it.message} - $key") }
        .getOrNull()
        ?: if (containsKey(key)) null else defaultValue()
}

inline fun <reified T> tryConvertNumber(value: Any?): T? {
    return when (T::class) {
        // With T as Float, an Int 3 becomes 3.0f; a non-number passes only if it already is a T.
        Float::class -> if (value is Number) value.toFloat() as T else value as? T

        Double::class -> if (value is Number) value.toDouble() as T else value as? T
        Int::class -> if (value is Number) value.toInt() as T else value as? T
        Long::class -> if (value is Number) value.toLong() as T else value as? T
        else -> value as? T
    }
}
