/*
 * A row of the debug config list is either a parameter name or one weighted value.
 */
package com.telriro.premiumhelper.ui.settings.secret

sealed class ConfigListItem {
    data class Key(val name: String) : ConfigListItem()

    data class Value(val value: String, val weight: Int, val isPicked: Boolean) : ConfigListItem()
}
