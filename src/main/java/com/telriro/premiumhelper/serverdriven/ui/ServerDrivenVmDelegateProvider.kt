/*
 * Builds the PremiumVMDelegate for server-driven paywalls by resolving the layout URL from
 * configuration and extracting its layout id. It tags the delegate as an SDUI paywall and passes
 * it the current UI mode.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Application

import com.telriro.premium.base.PhPremiumUiSuccess
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.serverdriven.loading.ServerDrivenUrlProvider
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.getUiMode

import kotlinx.coroutines.CoroutineScope

class ServerDrivenVmDelegateProvider(
    private val configuration: Configuration,
    private val application: Application,
    private val premiumHelper: PremiumHelper = PremiumHelper.getInstance(),
) {
    operator fun invoke(scope: CoroutineScope, args: PremiumArgs): PremiumVMDelegate<PhPremiumUiSuccess> {
        // Destructuring keeps only the first component of getUrls' result; the layout id comes
        // from that URL alone.
        val (url) = ServerDrivenUrlProvider(configuration).getUrls(application)
        val layoutId = ServerDrivenUrlProvider.extractLayoutId(url)
        // A new delegate is created on every invoke, bound to the caller's scope and arguments.
        return PremiumVMDelegate(
            scope = scope,
            args = args,
            premiumHelper = premiumHelper,
            paywallType = PaywallType.SDUI,
            layoutId = layoutId,
            screenMode = application.getUiMode()
        )
    }
}
