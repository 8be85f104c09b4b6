/*
 * One-shot actions the premium screen asks its host to perform.
 */
package com.telriro.premium.base

import android.app.Activity

sealed interface PremiumUiEvent {
    data object CloseScreen : PremiumUiEvent
    data class OpenNewScreen(val activityClass: Class<out Activity>) : PremiumUiEvent
}
