package com.telriro.permissions

fun interface PermissionResultCallback {
    /**
     * @param settingsDialogDeclined true only when the user declined the dialog that offers the app's
     *   settings screen
     */
    fun onResult(granted: Boolean, permissions: List<String>, settingsDialogDeclined: Boolean)
}
