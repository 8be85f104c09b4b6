/*
 * Downloads the premium layout JSON with OkHttp, decodes it into a LayoutWithVariables and exposes
 * the result as a shared flow. The download runs on the IO dispatcher when the first collector
 * subscribes, and later collectors get the replayed value, so each manager fetches its URL once.
 */
package com.telriro.premiumhelper.serverdriven

import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.utils.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * The server-driven premium layout, fetched once from its URL when first asked for: the layout, or
 * null when it cannot be had.
 */
class ServerDrivenLayoutManager(private val url: String, scope: CoroutineScope) {
    private val client = OkHttpClient()

    val layoutState: Flow<LayoutWithVariables?> = flow { emit(load()) }
        .flowOn(Dispatchers.IO)
        .shareIn(scope, SharingStarted.Lazily, replay = 1)

    /**
     * A non-2xx response yields null, and so does any exception from the network or from decoding,
     * which is also logged.
     */
    private fun load(): LayoutWithVariables? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) json.decodeFromString<LayoutWithVariables>(response.body!!.string()) else null
        }
    } catch (e: Exception) {
        Timber.e(e, "[SERVER_DRIVEN] layout not loaded from %s", url)
        null
    }
}
