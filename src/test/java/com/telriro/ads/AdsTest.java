/*
 * Tests the ad paths reached through PhUtils and PremiumHelper. They cover rewarded and
 * interstitial ads, shown as dialogs that the positive or negative button ends, load failures,
 * picking the provider from the "toto_config" preferences, the delayed happy moment,
 * paid-impression data, and log forwarding. Recorder appends each callback's name to the shared
 * events list. A planted Timber tree appends paid_impression log lines to the same list, so the
 * whole order can be compared as one string. reset runs after each test because
 * StandInAds.failLoads and planted Timber trees are static, and both would otherwise carry into
 * the next test.
 */
package com.telriro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.StandInAds;
import com.syviza.tools.funny.camera.HomeActivity;
import com.syviza.tools.funny.camera.InfoActivity;
import com.syviza.tools.funny.camera.TestSupport;
import com.syviza.tools.funny.camera.utils.PhUtils;
import com.telriro.ads.fullscreen.rewarded.RewardItem;
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback;
import com.telriro.logger.AdLogsTree;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty events list.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void reset() {
        StandInAds.failLoads = false;
        Timber.uprootAll();
    }

    private class Recorder extends RewardedAdRequestCallback {
        @Override public void onStartShow() { events.add("show"); }
        @Override public void onImpression() { events.add("impression"); }
        @Override public void onRewardGranted(RewardItem item) { events.add("reward " + item.getAmount()); }
        @Override public void onClosed() { events.add("closed"); }
        @Override public void onError(PhAdError error) { events.add("error " + error.getMessage()); }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog adDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void recordAnalytics() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Keeps only the part of the message from "network=" onward, so the event reads
                // "paid network=…".
                if (message.startsWith("paid_impression")) events.add("paid " + message.substring(message.indexOf("network=")));
            }
        });
    }

    @Test
    public void rewardedAdGrantsTheRewardOnlyWhenWatchedToTheEnd() {
        recordAnalytics();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhUtils.showRewardedAd(home, new Recorder());
        // The positive button plays the ad to its end. The expected order is start, impression,
        // the paid log line, a reward of 1, and close.
        adDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[show, impression, paid network=com.google.ads.mediation.admob.AdMobAdapter}], reward 1, closed]", events.toString());

        events.clear();
        PhUtils.showRewardedAd(home, new Recorder());
        // The negative button closes the ad early: "closed" is still reported, but no reward is.
        adDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(events.toString(), events.toString().contains("reward"));
        assertTrue(events.contains("closed"));
    }

    @Test
    public void rewardedLoadFailureReportsAnError() {
        // With loads set to fail, the callback hears one error and no dialog is shown.
        StandInAds.failLoads = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhUtils.showRewardedAd(home, new Recorder());
        idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error "));
        assertNull(ShadowDialog.getLatestDialog());

        // two requests while one load fails: each hears of it once
        events.clear();
        // Two requests are made while a load is failing, and each callback gets exactly one error,
        // so two errors in all.
        PhUtils.showRewardedAd(home, new Recorder());
        PhUtils.showRewardedAd(home, new Recorder());
        idle();
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("error ") && events.get(1).startsWith("error "));
    }

    @Test
    public void appLovinServesTheRewardedAdWhenConfigured() {
        // The preference is written before PremiumHelper is initialized again, so the rebuilt
        // configuration picks the applovin provider. commit writes synchronously, so the value is
        // in place in time.
        app.getSharedPreferences("toto_config", 0).edit().putString("ads_provider", "applovin").commit();
        PremiumHelper.Companion.initialize(app, new PremiumHelperConfiguration.Builder(app, false).build());
        recordAnalytics();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhUtils.showRewardedAd(home, new Recorder());
        adDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[show, impression, paid network=AppLovin}], reward 1, closed]", events.toString());
    }

    @Test
    public void interstitialShowsOncePerRequest() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhUtils.showInterstitial(home, new Recorder());
        AlertDialog first = adDialog();
        // The interstitial reports show and impression as soon as its dialog is up, before any
        // button is clicked.
        assertEquals("[show, impression]", events.toString());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[show, impression, closed]", events.toString());
        PhUtils.showInterstitial(home, new Recorder());
        // The second request opens a different dialog and adds another show and impression, which
        // makes 5 events.
        assertTrue(adDialog() != first);
        assertEquals(5, events.size());
    }

    @Test
    public void paidUserGetsNoInterstitial() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The purchase is set after home is built, so the showInterstitial call that follows sees
        // a paid user.
        TestSupport.setPurchased(true);
        PhUtils.showInterstitial(home, new Recorder());
        idle();
        assertTrue(events.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void happyMomentComesOnTheNextScreen() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The happy moment is set to wait 1000 ms and to appear on the next activity. Pausing home
        // and starting InfoActivity supplies that next activity.
        PhUtils.showHappyMomentOnNextActivity(home.get(), 1000);
        home.pause();
        Robolectric.buildActivity(InfoActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog appears at once. After 1000 ms of looper time, the happy moment dialog is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paidImpressionDataFromEachNetwork() {
        // The AdMob value (25 000 in EUR) passes through unchanged, tagged "admob". The AppLovin
        // figures, 15 000 in USD, come from the ad object returned for "max-unit".
        PaidImpressionData admob = PaidImpressionData.Companion.fromAdMob("unit", AdType.REWARDED, new AdValue(25_000, "EUR"), null);
        assertEquals(new PaidImpressionData("unit", AdType.REWARDED, 25_000, "EUR", "admob"), admob);
        MaxAd max = com.applovin.mediation.ads.MaxRewardedAd.getInstance("max-unit");
        PaidImpressionData applovin = PaidImpressionData.Companion.fromApplovin("max-unit", AdType.REWARDED, max);
        assertEquals(new PaidImpressionData("max-unit", AdType.REWARDED, 15_000, "USD", "AppLovin"), applovin);
    }

    @Test
    public void adLogsTreeForwardsOnlyAdManagerLines() {
        DebugDataLogger logger = new DebugDataLogger();
        // Only lines with a manager tag in brackets are forwarded. The info line is stored in
        // yellow and the error line in red; the untagged debug line is dropped.
        Timber.plant(new AdLogsTree(logger));
        Timber.i("[RewardedManager] loaded");
        Timber.e("[InterstitialManager] failed");
        Timber.d("something else");
        assertEquals(2, logger.getAdsLogs().size());
        assertEquals(Color.YELLOW, logger.getAdsLogs().get(0).getColor());
        assertEquals(Color.RED, logger.getAdsLogs().get(1).getColor());
    }
}
