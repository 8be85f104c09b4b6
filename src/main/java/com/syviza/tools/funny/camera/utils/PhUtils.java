/*
 * Exposes the app's ad, premium, settings, consent and support features as static calls, so
 * screens never touch the helper singleton directly. initialize builds that singleton with
 * HomeActivity as the main activity and live ads, then applies day mode. Nearly every other method
 * fetches the same instance through getInstance and forwards to one of its sub-APIs. Overloads
 * without a callback or config create a default one and delegate to the fuller form. Permission
 * requests skip the singleton and use a new AskPermissions per call.
 */
package com.syviza.tools.funny.camera.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.syviza.tools.funny.camera.HomeActivity;
import com.telriro.ads.FullscreenAdRequestCallback;
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback;
import com.telriro.permissions.AskPermissions;
import com.telriro.permissions.PermissionResultCallback;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.telriro.premiumhelper.ui.settings.PhSettingsFragment;
import com.telriro.premiumhelper.ui.settings.Settings;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import timber.log.Timber;

/**
 * Holds no fields; every member is static, so all state lives in the helper instance created by
 * initialize.
 */
public class PhUtils {

    public static void initialize(@NonNull Application application) {
        // useTestAds(false) means real ads are requested, and HomeActivity is named as the main
        // activity.
        PremiumHelper.Companion.initialize(application, new PremiumHelperConfiguration.Builder(application, false)
                .mainActivityClass(HomeActivity.class)
                .useTestAds(false)
                .build());
        // Runs after the instance is created on the line above, because setDayMode itself reaches
        // the helper through getInstance.
        setDayMode();
    }

    public static boolean hasActivePurchase() {
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    public static void showInterstitial(@NonNull Activity activity) {
        // A freshly built callback lets callers that ignore the result still use the two-argument
        // form below.
        showInterstitial(activity, new FullscreenAdRequestCallback());
    }

    public static void showInterstitial(@NonNull Activity activity,
                                        @NonNull FullscreenAdRequestCallback adRequestCallback) {
        // Routes through the ads API's interstitial sub-API; the activity is handed on to show the
        // ad over it.
        PremiumHelper.getInstance().getAdsApi().getInterstitialsApi()
                .showInterstitialAd(activity, adRequestCallback);
    }

    public static void showRewardedAd(@NonNull Activity activity) {
        showRewardedAd(activity, new RewardedAdRequestCallback());
    }

    /**
     * The callback may be null here; it is passed through unchanged, and only the one-argument
     * overload guarantees a non-null one.
     */
    public static void showRewardedAd(@NonNull Activity activity, @Nullable RewardedAdRequestCallback adRequestCallback) {
        PremiumHelper.getInstance().getAdsApi().getRewardedApi().showRewardedAd(activity,
                adRequestCallback);
    }

    public static void showPremiumOffering(@NonNull Activity activity, String source) {
        PremiumHelper.getInstance().getPremiumRouteApi().showPremiumOffering(activity, source);
    }

    public static void onHappyMoment(@NonNull AppCompatActivity activity, int offerId) {
        Timber.d("onHappyMoment: Activity=%s", activity.getClass().getSimpleName());
        // Logs the calling activity's simple class name before forwarding, so happy-moment
        // triggers can be traced per screen.
        PremiumHelper.getInstance().onHappyMoment(activity, -1, offerId);
    }

    public static void showHappyMomentOnNextActivity(@NonNull AppCompatActivity activity, int offerId) {
        PremiumHelper.getInstance().showHappyMomentOnNextActivity(activity, offerId);
    }

    public static  void showTermsAndConditions(@NonNull AppCompatActivity activity) {
        PremiumHelper.getInstance().showTermsAndConditions(activity);
    }

    public static void sendEmail(@NonNull Activity activity) {
        PremiumHelper.getInstance().getContactSupportApi().sendEmail(activity);
    }

    public static void shareMyApp(@NonNull Context context) {
        PremiumHelper.getInstance().getShareApi().shareApp(context);
    }

    public static void ignoreNextAppStart() {
        PremiumHelper.getInstance().ignoreNextAppStart();
    }

    public static void showPrivacyPolicy(Activity activity) {
        PremiumHelper.getInstance().showPrivacyPolicy(activity);
    }

    public static void showRateDialog(@NonNull FragmentManager fm) {
        PremiumHelper.getInstance().showRateDialog(fm);
    }

    public static void requestPermissions(@NonNull AppCompatActivity activity,
                                          @NonNull List<String> permissions,
                                          @NonNull PermissionResultCallback callback) {
        // Each call builds a new AskPermissions bound to the given activity; the callback receives
        // the outcome.
        new AskPermissions(activity).requestPermissions(permissions, callback);
    }

    public static void requestPermissions(@NonNull AppCompatActivity activity,
                                          @NonNull List<String> permissions,
                                          @StringRes int rationale,
                                          @NonNull PermissionResultCallback callback) {
        // Same as above: AskPermissions' second parameter is a dialog theme, not the rationale text.
        new AskPermissions(activity).requestPermissions(permissions, callback);
    }

    public static void openPhSettings(@NonNull Activity activity) {
        // Delegates with the default config, so both overloads open the same settings screen when
        // no config is given.
        PhUtils.openPhSettings(activity, buildDefaultSettingsConfig(activity));
    }

    public static void openPhSettings(@NonNull Activity activity, @NonNull Settings.Config config) {
        PremiumHelper.getInstance().getSettingsApi().openSettingActivity(activity, config);
    }

    @Nullable
    public static PhSettingsFragment getPhSettingsFragment(@NonNull Context context) {
        // Same default-config delegation as openPhSettings, but returns an embeddable fragment
        // instead of launching an activity.
        return PhUtils.getPhSettingsFragment(buildDefaultSettingsConfig(context));
    }

    @Nullable
    public static PhSettingsFragment getPhSettingsFragment(@NonNull Settings.Config config) {
        // Marked nullable, so callers must check the result before adding it to a fragment
        // manager.
        return PremiumHelper.getInstance().getSettingsApi().buildSettingsFragment(config);
    }

    /**
     * Returns a config with only the builder's default values; the context does not affect what is
     * built.
     */
    public static Settings.Config buildDefaultSettingsConfig(@NonNull Context context) {
        return new Settings.Config.Builder()
                .build();
    }

    public static boolean isConsentObtained() {
        return PremiumHelper.getInstance().getConsentApi().isConsentObtained();
    }

    public static boolean isPrivacyOptionsRequired() {
        return PremiumHelper.getInstance().getConsentApi().isPrivacyOptionsRequired();
    }

    public static void showConsent(@NonNull Context context) {
        // The consent dialog is opened through the settings API, while the consent state queries
        // above go through the consent API.
        PremiumHelper.getInstance().getSettingsApi().openCMPDialog(context);
    }

    public static void setIntroComplete(boolean isComplete) {
        PremiumHelper.getInstance().setIntroComplete(isComplete);
    }

    public static boolean isIntroComplete() {
        return PremiumHelper.getInstance().isIntroComplete();
    }

    public static void onIntroFinished(@NonNull Activity activity) {
        // Hands the activity to the helper at the end of the intro flow; setIntroComplete only
        // records the flag.
        PremiumHelper.getInstance().onIntroFinished(activity);
    }

    public static void sendAnalyticsEvent(String event) {
        PremiumHelper.getInstance().getAnalytics().sendEvent(event);
    }

    public static void setNightMode() {
        PremiumHelper.getInstance().getUtils().setNightMode();
    }

    public static void setDayMode() {
        PremiumHelper.getInstance().getUtils().setDayMode();
    }

    /**
     * Returns a Kotlin coroutine Flow, so Java callers need a coroutine-aware collector to receive
     * purchase-status updates.
     */
    public static Flow<Boolean> observePurchaseStatus() {
        return PremiumHelper.getInstance().observePurchaseStatus();
    }

}
