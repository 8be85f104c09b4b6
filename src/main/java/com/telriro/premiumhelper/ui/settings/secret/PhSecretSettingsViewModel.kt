/*
 * Drives a settings screen that shows configuration parameters from two sources, Toto and
 * Firebase, as a flat list of key rows, each followed by its value rows. All state lives in one
 * MutableStateFlow that is exposed read-only through getConfigUIState. Each fetch first emits a
 * Loading state for its source, then a Success variant, or an Error for the remote Toto fetch.
 * Construction immediately loads the cached Toto config. Remote fetches start from
 * onFetchRemoteClicked, and onViewHideConfigClicked flips the visibility flag on whichever success
 * state is current.
 */
package com.telriro.premiumhelper.ui.settings.secret

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ConfigUIState.Loading
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ConfigUIState.Success
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ConfigUIState.TotoSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PhSecretSettingsViewModel : ViewModel() {

    enum class ConfigSource {
        Toto, Firebase
    }

    enum class TotoConfigSource {
        LOCAL, REMOTE
    }

    sealed class ConfigUIState {
        data class Loading(val source: ConfigSource) : ConfigUIState()
        /**
         * Success is open so TotoSuccess can extend it. isConfigVisible is the only field that
         * onViewHideConfigClicked changes.
         */
        open class Success(val params: List<ConfigListItem>, val isConfigVisible: Boolean) :
            ConfigUIState()

        class TotoSuccess(
            params: List<ConfigListItem>,
            val source: TotoConfigSource,
            val responseTime: Long,
            isConfigVisible: Boolean
        ) :
            Success(params, isConfigVisible)

        data class Error(val source: ConfigSource, val e: Exception) : ConfigUIState()
    }

    /**
     * Starts as Loading for Toto to match the fetch launched in init, so collectors get a defined
     * state right away.
     */
    private val _configUIState = MutableStateFlow<ConfigUIState>(Loading(ConfigSource.Toto))
    private val configUIState = _configUIState.asStateFlow()

    init {
        fetchCachedTotoConfig()
    }

    fun getConfigUIState(): Flow<ConfigUIState> {
        return configUIState
    }

    private fun fetchCachedTotoConfig() {
        viewModelScope.launch {
            _configUIState.emit(Loading(ConfigSource.Toto))
            val cached = PremiumHelper.getInstance().configuration.getCachedTotoConfig()
            // Each cache entry becomes two rows: a Key and a Value marked as picked. For example,
            // {a=1, b=2} yields Key a, Value 1, Key b, Value 2. Cached values carry no weight, so
            // -1 is used.
            val uiList = cached.entries.map { entry ->
                listOf(
                    ConfigListItem.Key(entry.key),
                    ConfigListItem.Value(entry.value, -1, true),
                )
            }.flatten()

            // The local cache has no request timing, so the response time is 0 and the source is
            // LOCAL.
            _configUIState.emit(
                TotoSuccess(uiList, TotoConfigSource.LOCAL, 0, false)
            )
        }
    }

    private fun fetchCachedFirebaseConfig() {
        viewModelScope.launch {
            _configUIState.emit(Loading(ConfigSource.Firebase))
            val cached = PremiumHelper.getInstance().configuration.getCachedFirebaseConfig()
            val uiList = cached.entries.map { entry ->
                listOf(
                    ConfigListItem.Key(entry.key),
                    ConfigListItem.Value(entry.value, -1, true),
                )
            }.flatten()

            _configUIState.emit(
                Success(uiList, false)
            )
        }
    }

    private fun fetchRemoteFirebaseConfig() {
        // The Loading state is set synchronously before the refresh is requested. The callback
        // then rereads the cache, so the list shows whatever the update stored.
        _configUIState.update { Loading(ConfigSource.Firebase) }
        PremiumHelper.getInstance().configuration.updateFirebaseConfig {
            fetchCachedFirebaseConfig()
        }
    }

    private fun fetchRemoteTotoConfig() {
        // Runs on the IO dispatcher. An exception from the remote fetch or the cache read becomes
        // an Error state instead of ending the coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _configUIState.emit(Loading(ConfigSource.Toto))
                val config = PremiumHelper.getInstance().totoManager.getConfig()
                val cached = PremiumHelper.getInstance().configuration.getCachedTotoConfig()

                val uiList = config.params.map { param ->
                    listOf(
                        ConfigListItem.Key(param.name)
                    ) + param.weightedValues.map { (key, weight) ->
                        val isPicked = cached.entries.firstOrNull { it.key == param.name }?.value == key
                        ConfigListItem.Value(key, weight, isPicked)
                    }
                }.flatten()

                _configUIState.emit(
                    TotoSuccess(
                        uiList,
                        TotoConfigSource.REMOTE,
                        config.responseInfo.responseTime,
                        false
                    )
                )
            } catch (e: Exception) {
                _configUIState.emit(ConfigUIState.Error(ConfigSource.Toto, e))
            }
        }
    }

    fun onFetchRemoteClicked(source: ConfigSource) {
        when (source) {
            ConfigSource.Toto -> fetchRemoteTotoConfig()
            ConfigSource.Firebase -> fetchRemoteFirebaseConfig()
        }
    }

    fun onViewHideConfigClicked() {
        // TotoSuccess must be matched before Success because it is a subclass. In the other order,
        // a TotoSuccess would become a plain Success and lose its source and response time.
        // Loading and Error pass through unchanged.
        _configUIState.update {
            when (it) {
                is TotoSuccess ->
                    TotoSuccess(
                        params = it.params,
                        source = it.source,
                        responseTime = it.responseTime,
                        isConfigVisible = !it.isConfigVisible,
                    )
                is Success ->
                    Success(
                        it.params,
                        !it.isConfigVisible
                    )
                else -> it
            }
        }
    }
}
