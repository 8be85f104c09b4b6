/*
 * Carries the premium screen's type and source from the opener to the screen. putInto writes both
 * as intent extras under private keys, and fromSavedState reads them back from a SavedStateHandle.
 */
package com.telriro.premium.delegate

import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premium.base.PremiumUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

enum class PremiumScreenType { RELAUNCH, START_LIKE_PRO }

/** What a premium screen is opened for; the opener writes it into the intent's extras. */
data class PremiumArgs(val screenType: PremiumScreenType, val source: String?) {

    /**
     * The type is stored by its enum name, which is the form valueOf reads back; a null source is
     * stored as a null extra.
     */
    fun putInto(intent: Intent): Intent =
        intent.putExtra(KEY_SCREEN_TYPE, screenType.name).putExtra(KEY_SOURCE, source)

    companion object {
        private const val KEY_SCREEN_TYPE = "premium_screen_type"
        private const val KEY_SOURCE = "premium_source"

        // A missing type falls back to RELAUNCH; a stored name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        fun fromSavedState(savedStateHandle: SavedStateHandle) = PremiumArgs(
            savedStateHandle.get<String>(KEY_SCREEN_TYPE)?.let { PremiumScreenType.valueOf(it) } ?: PremiumScreenType.RELAUNCH,
            savedStateHandle.get<String>(KEY_SOURCE)
        )
    }
}

interface PremiumStateOwner<SS> {
    val uiState: StateFlow<PremiumUiState<SS>>
    val eventsFlow: Flow<PremiumUiEvent>
}
