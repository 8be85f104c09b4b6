/*
 * Tests automatic interstitials on Compose navigation. ComposeAutoInterstitialCoordinator watches
 * a NavHostController and calls its show callback when a new destination is reached. It skips the
 * first destination, a repeat of the same destination, excluded routes, the one destination after
 * skipNextDestination is set, any change made while a happy moment is showing, and purchased
 * users. The first two tests turn on "auto_interstitials_enabled" before registering anything. The
 * last test checks that the Compose shimmer banner hosts the view banner with an "Ad" label.
 */
package com.telriro.ads

import android.app.Application
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.syviza.tools.funny.camera.HomeActivity
import com.syviza.tools.funny.camera.TestSupport
import com.telriro.ads.banner.PhShimmerBannerAdView
import com.telriro.ads.banner.compose.PhShimmerBannerAdView
import com.telriro.ads.fullscreen.interstitial.AutoInterstitialState
import com.telriro.ads.fullscreen.interstitial.compose.AutoInterstitialConfig
import com.telriro.ads.fullscreen.interstitial.compose.ComposeAutoInterstitialCoordinator
import com.telriro.premiumhelper.PremiumHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.navigation.compose.NavHost
import com.telriro.ads.fullscreen.interstitial.compose.rememberAutoInterstitialNavController

@RunWith(RobolectricTestRunner::class)
class AutoInterstitialTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Builds a controller backed by a HomeActivity, with the Compose navigator and the activity's
     * ViewModelStore set before the graph is assigned. The graph has three routes and starts at
     * home.
     */
    private fun navController(): NavHostController {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        return NavHostController(activity).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            setViewModelStore(activity.viewModelStore)
            graph = createGraph(startDestination = "home") {
                composable("home") {}
                composable("camera") {}
                composable("photo/{id}") {}
            }
        }
    }

    @Test
    fun skipRules() {
        app.getSharedPreferences("toto_config", 0).edit().putString("auto_interstitials_enabled", "true").commit()
        val state = AutoInterstitialState()
        var shown = 0
        val coordinator = ComposeAutoInterstitialCoordinator(PremiumHelper.getInstance().configuration, state) { shown++ }
        val nav = navController()
        // Excludes "photo", and the navigation to "photo/7" below shows that the exclusion covers
        // the parameterised route photo/{id}.
        coordinator.register(nav, AutoInterstitialConfig(listOf("photo")))
        nav.navigate("home") // first destination seen: no ad
        assertEquals(0, shown)
        nav.navigate("camera")
        assertEquals(1, shown)
        nav.navigate("camera") // the same destination
        assertEquals(1, shown)
        nav.navigate("photo/7") // excluded route
        assertEquals(1, shown)
        // skipNextDestination suppresses only the next new destination; the navigation after it
        // shows an ad again.
        coordinator.skipNextDestination = true
        nav.navigate("home")
        assertEquals(1, shown)
        nav.navigate("camera") // the skip was one-shot
        assertEquals(2, shown)
        // A happy moment that is showing blocks the ad, so the count stays at 2.
        state.isHappyMomentShowing.set(true)
        nav.navigate("home")
        assertEquals(2, shown)

        // The purchase is set before registering a second controller, and no ad is counted on it.
        // The coordinator keeps its first registration as well.
        val purchased = navController()
        TestSupport.setPurchased(true)
        coordinator.register(purchased, AutoInterstitialConfig(emptyList()))
        purchased.navigate("home")
        purchased.navigate("camera")
        assertEquals(2, shown)
    }

    @Test
    fun registeredNavHostShowsAnInterstitialOnANewDestination() {
        app.getSharedPreferences("toto_config", 0).edit().putString("auto_interstitials_enabled", "true").commit()
        lateinit var nav: NavHostController
        compose.setContent {
            // The remembered controller excludes "photo". Reaching the start destination shows no
            // dialog, and navigating to camera shows a real one.
            nav = rememberAutoInterstitialNavController("photo")
            NavHost(nav, startDestination = "home") {
                composable("home") {}
                composable("camera") {}
            }
        }
        compose.waitForIdle()
        assertNull(ShadowDialog.getLatestDialog())
        compose.runOnIdle { nav.navigate("camera") }
        compose.waitForIdle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun shimmerBannerShowsABanner() {
        compose.setContent { PhShimmerBannerAdView() }
        compose.waitForIdle()
        val banner = find(compose.activity.window.decorView) { it is PhShimmerBannerAdView } as PhShimmerBannerAdView
        assertEquals("Ad", (find(banner) { it is TextView } as TextView).text)
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        // Searches depth first and returns the first match in pre-order, or null if no view
        // matches.
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
