package com.telriro.ads.fullscreen.interstitial.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.telriro.premiumhelper.PremiumHelper
import kotlin.reflect.KClass

/**
 * A helper function for compose navigation that creates and remembers a [NavController]
 * with various configuration setups required to properly use auto interstitial (eg. showing it when changing
 * destination). This [NavController] then needs to be passed in [NavHost] or its subgraph.
 * Excluded routes are given by [excludedRoutes].
 */
@Composable
fun rememberAutoInterstitialNavController(vararg excludedRoutes: String): NavHostController =
    rememberNavController().also { navController ->
        DisposableEffect(navController) {
            // The routes are read only when the effect starts. Because the effect is keyed on
            // navController alone, changing excludedRoutes later does not re-register.
            val autoInterstitialConfig = AutoInterstitialConfig(excludedRoutes.toList())
            PremiumHelper.getInstance().registerAutoInterstitialNavController(navController, autoInterstitialConfig)

            // Removes the listener when the controller leaves composition, so the coordinator
            // holds no stale controller and a new one can register.
            onDispose {
                PremiumHelper.getInstance().unregisterAutoInterstitialNavController(navController)
            }
        }
    }

/**
 * A helper function for compose navigation that creates and remembers a [NavController]
 * with various configuration setups required to properly use auto interstitial (eg. showing it when changing
 * destination). This [NavController] then needs to be passed in [NavHost] or its subgraph.
 * Excluded routes are given as classes; their qualified names are used as routes.
 */
@Composable
inline fun <reified T : Any> rememberAutoInterstitialNavController(
    excludedRoutes: Array<KClass<out T>>,
): NavHostController = rememberAutoInterstitialNavController(
    *excludedRoutes.map { kClass ->
        kClass.qualifiedName ?: kClass.toString()
    }.toTypedArray(),
)
