/*
 * Robolectric tests of the premium purchase screen. Each opens PhPremiumActivity, either through
 * PhUtils.showPremiumOffering or directly with a PremiumArgs intent, and waits for the price text
 * to fill in. It then clicks the call-to-action or close button and checks texts, logged events
 * and which activity starts next. Events are captured by planting a Timber tree that records log
 * messages. The last test calls PremiumOffersCoordinator directly to pin down which SKUs it
 * fetches, which CTA string it picks and how it turns offers into UI state.
 */
package com.telriro.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.syviza.tools.funny.camera.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syviza.tools.funny.camera.HomeActivity;
import com.syviza.tools.funny.camera.utils.PhUtils;
import com.telriro.premium.base.PhPremiumUiSuccess;
import com.telriro.premium.base.PremiumOffersCoordinator;
import com.telriro.premium.delegate.PremiumArgs;
import com.telriro.premium.delegate.PremiumScreenType;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.R;
import com.telriro.premiumhelper.billing.Offer;
import com.telriro.premiumhelper.util.PriceFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class PremiumScreenTest {
    /**
     * The Robolectric application: screens are built against it, and its shadow records which
     * activities were started.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void uproot() {
        // Removes every planted tree, so a recorder from one test does not keep collecting logs
        // into that test's list during later tests.
        Timber.uprootAll();
    }

    private PhPremiumActivity open(PremiumScreenType type) {
        // PremiumArgs puts the screen type and the source string "test" into the intent that
        // targets PhPremiumActivity.
        Intent intent = new PremiumArgs(type, "test").putInto(new Intent(app, PhPremiumActivity.class));
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(PhPremiumActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The cast fails if the id is missing from the current layout, so the countdown wait
        // checks the timer view for null before reading its text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void premiumOfferingShowsThePriceAndItsCallToAction() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The intent is taken from what showPremiumOffering actually started, so this covers the
        // launch from the home screen rather than a hand-built intent.
        PhUtils.showPremiumOffering(home, "home");
        Intent intent = shadowOf(app).getNextStartedActivity();
        PhPremiumActivity premium = Robolectric.buildActivity(PhPremiumActivity.class, intent).setup().get();
        // The price may still be empty right after setup, so the assertions wait until it is
        // filled in.
        waitFor(() -> !text(premium, R.id.ph_price).isEmpty());
        assertEquals("7 days free, then $4.99", text(premium, R.id.ph_price));
        assertEquals("Start free trial", text(premium, R.id.ph_cta));
    }

    @Test
    public void callToActionReportsAFailedPurchaseWhenUnpaid() throws Exception {
        List<String> events = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Keeps only the first word of each message, so contains can match bare names such
                // as purchase_failed.
                events.add(message.split(" ")[0]);
            }
        });
        PhPremiumActivity premium = open(PremiumScreenType.RELAUNCH);
        waitFor(() -> !text(premium, R.id.ph_price).isEmpty());
        // No purchase is paid in this run, so the click is expected to log purchase_started and
        // then purchase_failed, leave no active purchase and keep the screen open.
        premium.findViewById(R.id.ph_cta).performClick();
        waitFor(() -> events.contains("purchase_failed"));
        assertTrue(events.contains("purchase_started"));
        assertFalse(PhUtils.hasActivePurchase());
        assertFalse(premium.isFinishing());
    }

    @Test
    public void closeClosesAndTheOneTimeOfferFollowsWithItsCountdown() throws Exception {
        PhPremiumActivity premium = open(PremiumScreenType.RELAUNCH);
        waitFor(() -> !text(premium, R.id.ph_price).isEmpty());
        premium.findViewById(R.id.ph_close).performClick();
        waitFor(premium::isFinishing);
        // Closing a RELAUNCH screen starts nothing else, unlike START_LIKE_PRO below, which goes
        // on to HomeActivity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second RELAUNCH screen opened after the close is expected to be the one-time offer,
        // with a countdown, a struck-through full price and the special-price CTA.
        PhPremiumActivity oneTime = open(PremiumScreenType.RELAUNCH);
        waitFor(() -> oneTime.findViewById(R.id.ph_timer) != null && text(oneTime, R.id.ph_timer).length() == 8);
        // The text is hh:mm:ss, 8 characters; the pattern accepts 23:59:50 through 23:59:59, the
        // first seconds of a countdown just under 24 hours.
        assertTrue(text(oneTime, R.id.ph_timer).matches("23:59:5\\d"));
        assertEquals("$9.99", text(oneTime, R.id.ph_price));
        assertEquals("$19.99", text(oneTime, R.id.ph_strikethrough_price));
        assertEquals("Get the special price", text(oneTime, R.id.ph_cta));
    }

    @Test
    public void startLikeProCloseGoesOnToTheMainActivity() throws Exception {
        // The intro is marked complete first; with that set, the test expects closing to start
        // HomeActivity.
        PhUtils.setIntroComplete(true);
        List<String> events = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Whole messages are kept here, because the check needs the layout name that
                // follows the event name.
                events.add(message);
            }
        });
        PhPremiumActivity premium = open(PremiumScreenType.START_LIKE_PRO);
        waitFor(() -> !text(premium, R.id.ph_price).isEmpty());
        // the impression names the layout shown
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("purchase_impression") && e.contains("layout/ph_activity_start_like_pro")));
        premium.findViewById(R.id.ph_close).performClick();
        waitFor(premium::isFinishing);
        // If nothing was started, getNextStartedActivity returns null and this line fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersCoordinatorRules() {
        // Built with the PremiumHelper configuration in use, so the SKU names below are those
        // configured for the app.
        PremiumOffersCoordinator coordinator = new PremiumOffersCoordinator(app, new PriceFormatter(app), PremiumHelper.getInstance().getConfiguration());
        // The two flags choose the list: (false, false) gives the trial SKU, (true, false) the
        // one-time pair, and (true, true) the trial again, so the second flag set brings the trial
        // back.
        assertEquals(Arrays.asList("funny_camera_premium_7d_trial"), coordinator.getSkuListToFetch(false, false));
        assertEquals(Arrays.asList("funny_camera_premium_onetime", "funny_camera_premium_onetime_full"), coordinator.getSkuListToFetch(true, false));
        assertEquals(Arrays.asList("funny_camera_premium_7d_trial"), coordinator.getSkuListToFetch(true, true));

        // A SKU without "trial" gets the premium CTA; a trial SKU and a Failure offer both get the
        // generic trial CTA.
        assertEquals(R.string.ph_start_premium_cta, coordinator.buildCtaButtonText(new Offer.Debug("premium_yearly", "$1")));
        assertEquals(R.string.ph_start_trial_cta, coordinator.buildCtaButtonText(new Offer.Debug("premium_3d_trial", "$1")));
        assertEquals(R.string.ph_start_trial_cta, coordinator.buildCtaButtonText(Offer.Failure.INSTANCE));
        // the config server's pick turns on the trial's own text
        app.getSharedPreferences("toto_config", 0).edit().putString("show_trial_on_cta", "true").commit();
        // The same coordinator is used after the preference write, so it reads show_trial_on_cta
        // at each call; the length in the SKU then picks the text, 3d giving the 3-day CTA and 30d
        // the 30-day one.
        assertEquals(R.string.ph_start_3_day_trial_cta, coordinator.buildCtaButtonText(new Offer.Debug("premium_3d_trial", "$1")));
        assertEquals(R.string.ph_start_30_day_trial_cta, coordinator.buildCtaButtonText(new Offer.Debug("premium_30d_trial", "$1")));

        List<Offer> offers = Arrays.asList(new Offer.Debug("once", "$2"), new Offer.Debug("once_full", "$4"));
        // With offers ordered (once, once_full), the one-time state shows the first price as final
        // and the second as struck through.
        PhPremiumUiSuccess oneTime = coordinator.createUiState(offers, true, false);
        assertEquals("$2", oneTime.getFinalPriceText());
        assertEquals("$4", oneTime.getStrikeThroughPriceText());
        assertEquals(R.string.ph_get_special_price, oneTime.getCtaButtonText());
        // The regular state uses the first offer's price and sets no strikethrough.
        PhPremiumUiSuccess regular = coordinator.createUiState(offers, false, false);
        assertEquals("$2", regular.getFinalPriceText());
        assertNull(regular.getStrikeThroughPriceText());
    }
}
