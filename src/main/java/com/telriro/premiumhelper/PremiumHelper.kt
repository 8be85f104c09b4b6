/*
 * Builds the library's services and holds them in one process-wide instance: configuration, stored
 * values, analytics, billing, ads, consent, and the premium, settings, support and share entry
 * points. Construction refreshes the remote config and counts started activities to detect when
 * the app returns from the background. On each return it shows an interstitial, unless a share or
 * consent flow asked to skip that one. Every interstitial path goes through InterstitialsApi,
 * which does nothing for users with an active purchase. initialize must run before getInstance,
 * which throws otherwise.
 */
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings as AndroidSettings
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.interstitial.AutoInterstitialState
import com.telriro.ads.fullscreen.interstitial.admob.AdMobInterstitialProvider
import com.telriro.ads.fullscreen.interstitial.compose.AutoInterstitialConfig
import com.telriro.ads.fullscreen.interstitial.compose.ComposeAutoInterstitialCoordinator
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback
import com.telriro.ads.fullscreen.rewarded.RewardedProvider
import com.telriro.ads.fullscreen.rewarded.admob.AdMobRewardedProvider
import com.telriro.ads.fullscreen.rewarded.applovin.ApplovinRewardedProvider
import com.telriro.logger.AdLogsTree
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import com.telriro.premium.PhPremiumActivity
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.billing.Billing
import com.telriro.premiumhelper.billing.Offer
import com.telriro.premiumhelper.billing.PlayStoreBilling
import com.telriro.premiumhelper.billing.PurchaseResult
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.attribution.AttributionManager
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.toto.TotoManager
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.ui.rate.RateDialog
import com.telriro.premiumhelper.ui.settings.PhSettingsActivity
import com.telriro.premiumhelper.ui.settings.PhSettingsFragment
import com.telriro.premiumhelper.ui.settings.Settings
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

/**
 * The library's single entry point: made by initialize(application, configuration), which the
 * Application calls once, then reached through getInstance().
 */
class PremiumHelper private constructor(
    val application: Application,
    appConfig: PremiumHelperConfiguration
) {
    /**
     * Made before configuration, which receives it and reads its cached values.
     */
    val totoManager = TotoManager(application)
    val configuration = Configuration(application, appConfig, totoManager)
    val preferences = Preferences(application)
    val analytics = Analytics()
    val utils = Utils()
    val isDebugMode: Boolean get() = configuration.isDebugMode

    /**
     * Billing queries the store's active purchases once when it is built, so the purchase status
     * is known from the start.
     */
    private val billing = Billing(PlayStoreBilling(application))

    /**
     * Reads the status flow's current value, which turns true after a successful purchase flow.
     */
    fun hasActivePurchase(): Boolean = billing.status.value

    fun observePurchaseStatus(): Flow<Boolean> = billing.status

    fun getOffer(sku: String): PHResult<Offer> = billing.getOffer(sku)

    /**
     * The returned flow emits one result; on success the status has already turned true.
     */
    fun launchBillingFlow(activity: Activity, offer: Offer): Flow<PurchaseResult> = billing.launchBillingFlow(activity, offer)

    /**
     * Passes a function reference, so the coordinator reads the purchase state at the moment it
     * asks.
     */
    val relaunchCoordinator = RelaunchCoordinator(preferences, ::hasActivePurchase)
    val premiumRouteApi = PremiumRouteApi()

    /**
     * Properties initialize top to bottom, and adsApi and serverDrivenLayoutManager read phScope
     * while they are built, so it must stay declared above them.
     */
    private val phScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val adsApi = AdsApi()
    val debugDataLogger = DebugDataLogger()

    /** The server-driven premium layout, where one is configured. */
    val serverDrivenLayoutManager = configuration.get(BuildConfig.PH_SERVER_DRIVEN_LAYOUT_URL).takeIf { it.isNotEmpty() }
        ?.let { ServerDrivenLayoutManager(it, phScope) }
    /**
     * Shared with the coordinator; isHappyMomentShowing is true from the moment a happy-moment
     * interstitial is requested until it closes or fails.
     */
    private val autoInterstitialState = AutoInterstitialState()
    /**
     * Automatic interstitials go through showInterstitialAd, which returns early for paying users.
     */
    private val autoInterstitialCoordinator = ComposeAutoInterstitialCoordinator(configuration, autoInterstitialState) { activity ->
        adsApi.interstitialsApi.showInterstitialAd(activity, FullscreenAdRequestCallback())
    }

    fun registerAutoInterstitialNavController(navController: NavController, config: AutoInterstitialConfig) =
        autoInterstitialCoordinator.register(navController, config)

    fun unregisterAutoInterstitialNavController(navController: NavController) = autoInterstitialCoordinator.unregister(navController)

    /** A happy moment: after delay ms, an unpaid user sees an interstitial; no automatic one follows it. */
    fun onHappyMoment(activity: AppCompatActivity, delay: Int, offerId: Int) {
        // Checked at call time; showInterstitialAd checks again when the delayed show runs.
        if (hasActivePurchase()) return
        // Posted on the decor view, so it runs on the main thread; a negative delay is clamped, so
        // -500 becomes 0 and the show runs as soon as possible.
        activity.window.decorView.postDelayed({
            // Set before the show is requested; the callback's close and error clear it.
            autoInterstitialState.isHappyMomentShowing.set(true)
            adsApi.interstitialsApi.showInterstitialAd(activity, object : FullscreenAdRequestCallback() {
                override fun onClosed() = autoInterstitialState.isHappyMomentShowing.set(false)
                override fun onError(error: PhAdError) = autoInterstitialState.isHappyMomentShowing.set(false)
            })
        }, delay.coerceAtLeast(0).toLong())
    }

    /** The happy moment comes on the next screen that the user sees. */
    fun showHappyMomentOnNextActivity(activity: AppCompatActivity, delay: Int) {
        // The listener removes itself on the first qualifying resume, so only one happy moment is
        // scheduled.
        application.registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityResumed(activity2: Activity) {
                // Skips the calling activity itself and any activity that is not an
                // AppCompatActivity.
                if (activity2 === activity || activity2 !is AppCompatActivity) return
                application.unregisterActivityLifecycleCallbacks(this)
                onHappyMoment(activity2, delay, 0)
            }
        })
    }

    val contactSupportApi = ContactSupportApi()
    val shareApi = ShareApi()
    val settingsApi = SettingsApi()
    val consentApi = ConsentManager(application)

    fun showTermsAndConditions(activity: Activity) = openUrl(activity, configuration.get(BuildConfig.PH_TERMS_URL))

    fun showPrivacyPolicy(activity: Activity) = openUrl(activity, configuration.get(BuildConfig.PH_PRIVACY_URL))

    /**
     * startActivity throws ActivityNotFoundException if no app handles the view intent.
     */
    private fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun showRateDialog(fm: FragmentManager) {
        // Each call shows a new dialog instance under the same tag.
        RateDialog().show(fm, RateDialog.TAG)
    }

    /**
     * onAppStart reads and resets this flag, so one request skips exactly one return to the
     * foreground.
     */
    private var ignoreNextAppStart = false
    /**
     * Counts activities between onStart and onStop.
     */
    private var startedActivities = 0
    /**
     * Set the first time the count falls to 0 and never cleared, so the first launch is not taken
     * as a return, but every later start from 0 is.
     */
    private var wasInBackground = false

    /** The next time the app comes back to the foreground is not taken as a new app start. */
    fun ignoreNextAppStart() {
        ignoreNextAppStart = true
    }

    init {
        // the remote config: Firebase's on every start, the config server's picks once
        configuration.updateFirebaseConfig {}
        // An empty config-server cache is the only trigger, so values cached by an earlier run are
        // kept.
        if (totoManager.cachedConfig.isEmpty()) totoManager.getConfig()
        // The app comes back to the foreground when its first activity starts after all had stopped
        application.registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the old count. Example: launching A takes the count
                // from 0 to 1 with no event; going home takes it from 1 to 0 and sets the flag;
                // returning to A takes it from 0 to 1 and calls onAppStart.
                if (startedActivities++ == 0 && wasInBackground) onAppStart(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // The pre-decrement compares the new count, so the flag is set when the last
                // started activity stops.
                if (--startedActivities == 0) wasInBackground = true
            }
        })
        // A Timber tree built on the debug data logger is planted only in debug mode.
        if (isDebugMode) Timber.plant(AdLogsTree(debugDataLogger))
        // The instance is not stored; it gets the shared scope and the services it needs.
        AttributionManager(phScope, application, configuration, preferences, analytics, consentApi)
    }

    /**
     * Gives every callback an empty body, so listeners override only what they use.
     */
    private abstract class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** A return to the app: an unpaid user sees an interstitial, unless the app asked to skip this one. */
    private fun onAppStart(activity: Activity) {
        // The skip is consumed here, so the next return shows the ad again.
        if (ignoreNextAppStart) {
            ignoreNextAppStart = false
            return
        }
        // app_start is logged even for paying users; only the ad is skipped for them.
        analytics.sendEvent("app_start")
        adsApi.interstitialsApi.showInterstitialAd(activity, FullscreenAdRequestCallback())
    }

    fun setIntroComplete(isComplete: Boolean) {
        preferences.isIntroComplete = isComplete
    }

    fun isIntroComplete(): Boolean = preferences.isIntroComplete

    /** Marks the intro done and goes on to the main activity. */
    fun onIntroFinished(activity: Activity) {
        setIntroComplete(true)
        // Without a configured main activity, the intro activity just finishes.
        configuration.appConfig.mainActivityClass?.let { activity.startActivity(Intent(activity, it)) }
        activity.finish()
    }

    inner class Utils {
        /**
         * Applies to all AppCompat activities, and AppCompat recreates the started ones.
         */
        fun setDayMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        fun setNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        fun openApplicationSettings(context: Context) {
            // NEW_TASK lets a non-activity context start the app's system details screen.
            context.startActivity(
                Intent(AndroidSettings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /** The ads, from the network that the configuration names (PH_ADS_PROVIDER: "admob" or "applovin"). */
    inner class AdsApi {
        val interstitialsApi = InterstitialsApi()
        val rewardedApi = RewardedApi()

        inner class InterstitialsApi {
            // Interstitials always come from AdMob, whatever PH_ADS_PROVIDER says.
            private val provider = AdMobInterstitialProvider(phScope, analytics)

            fun showInterstitialAd(activity: Activity, callback: FullscreenAdRequestCallback) {
                // For paying users there is no ad, and the callback is never called.
                if (hasActivePurchase()) return
                provider.showFullscreenAd(activity, configuration.get(BuildConfig.PH_INTERSTITIAL_AD_UNIT_ID), object : FullscreenAdLoadingCallback {}, callback)
            }
        }

        inner class RewardedApi {
            /**
             * Chosen once, when PremiumHelper builds adsApi, so a config value that changes later
             * does not switch providers.
             */
            private val provider: RewardedProvider<*> =
                if (configuration.get(BuildConfig.PH_ADS_PROVIDER) == "applovin") ApplovinRewardedProvider(phScope, analytics)
                else AdMobRewardedProvider(phScope, configuration, analytics)

            /**
             * Unlike interstitials, there is no purchase check here; a null callback becomes an
             * empty one.
             */
            fun showRewardedAd(activity: Activity, callback: RewardedAdRequestCallback?) =
                provider.showRewardedAd(activity, configuration.get(BuildConfig.PH_REWARDED_AD_UNIT_ID), callback ?: RewardedAdRequestCallback())
        }
    }

    inner class PremiumRouteApi {
        fun showPremiumOffering(activity: Activity, source: String) {
            // The server-driven screen is used whenever a layout URL was configured when
            // PremiumHelper was built.
            val screen = if (serverDrivenLayoutManager != null) ServerDrivenActivity::class.java else PhPremiumActivity::class.java
            // Always opens as RELAUNCH; the source travels with it as an extra.
            activity.startActivity(PremiumArgs(PremiumScreenType.RELAUNCH, source).putInto(Intent(activity, screen)))
        }
    }

    inner class ContactSupportApi {
        /** An email to the support address that the app's resources configure. */
        fun sendEmail(activity: Activity) {
            // The address comes from the ph_support_email string resource.
            val address = activity.getString(R.string.ph_support_email)
            activity.startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.applicationInfo.loadLabel(activity.packageManager).toString())
            )
        }
    }

    inner class ShareApi {
        fun shareApp(context: Context) {
            // Coming back from the share sheet should not count as an app start, so the next
            // return is skipped.
            ignoreNextAppStart()
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")
            // A chooser with no title; NEW_TASK lets a non-activity context start it.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    inner class SettingsApi {
        fun openSettingActivity(activity: Activity, config: Settings.Config) {
            activity.startActivity(Intent(activity, PhSettingsActivity::class.java))
        }

        fun buildSettingsFragment(config: Settings.Config): PhSettingsFragment = PhSettingsFragment()

        fun openCMPDialog(context: Context) {
            // A context that is not an Activity does nothing.
            val activity = context as? Activity ?: return
            // As with sharing, the next return to the foreground is not treated as an app start.
            ignoreNextAppStart()
            consentApi.showPrivacyOptions(activity) {}
        }
    }

    companion object {
        /**
         * Each initialize call builds a new instance and replaces the stored one.
         */
        private var instance: PremiumHelper? = null

        fun initialize(application: Application, configuration: PremiumHelperConfiguration) {
            instance = PremiumHelper(application, configuration)
        }

        @JvmStatic
        fun getInstance(): PremiumHelper =
            instance ?: throw IllegalStateException("PremiumHelper.initialize() was not called")
    }
}
