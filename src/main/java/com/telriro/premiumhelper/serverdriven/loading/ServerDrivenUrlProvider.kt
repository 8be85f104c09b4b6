package com.telriro.premiumhelper.serverdriven.loading

import android.app.Application
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration

/** Where the server-driven layouts are: the configured layout URL. */
class ServerDrivenUrlProvider(private val configuration: Configuration) {

    fun getUrls(application: Application): List<String> =
        listOf(configuration.get(BuildConfig.PH_SERVER_DRIVEN_LAYOUT_URL))

    companion object {
        /** The layout's id: its file name without the extension, e.g. "premium_v2" for ".../premium_v2.json". */
        fun extractLayoutId(url: String): String = url.substringBefore('?').substringAfterLast('/').substringBeforeLast('.')
    }
}
