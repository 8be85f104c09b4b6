package com.evritec.composeremote.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/** The variables in force: a map whose "variables" entry holds them. */
val localVariables = compositionLocalOf<Map<String, Any>> { emptyMap() }

object LayoutVariables {
    @Composable
    fun setVariables(variables: Map<String, Any>, content: @Composable () -> Unit) {
        CompositionLocalProvider(localVariables provides mapOf("variables" to variables), content = content)
    }
}

/** A variable's value: variables are stored as {"value": x} entries; any other entry is its own value. */
fun getVariable(variables: Map<String, Any?>, name: String): Any? {
    val entry = variables[name]
    return if (entry is Map<*, *> && entry.containsKey("value")) entry["value"] else entry
}

@JvmName("getVariableOf")
fun Map<String, Any?>.getVariable(name: String): Any? = getVariable(this, name)
