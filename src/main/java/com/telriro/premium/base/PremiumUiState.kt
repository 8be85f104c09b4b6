/*
 * Loading, success with data, or failure; Nothing lets Loading and Failed fit any data type.
 */
package com.telriro.premium.base

sealed interface PremiumUiState<out T> {
    data object Loading : PremiumUiState<Nothing>

    data class Success<T>(val data: T) : PremiumUiState<T>

    data class Failed(
        val error: Exception
    ) : PremiumUiState<Nothing>

}
