/*
 * Robolectric tests of the info screen, the settings list it opens, the hidden settings screen,
 * the app-start logging guard, the first-run event store and the end of the intro. Each click is
 * checked through the intents that the shadow application records as started. Those intents queue
 * in start order and nextStarted removes one per call, so a test must read them in the order its
 * clicks produced them. A Timber tree planted by a test is removed after every test.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.syviza.tools.funny.camera.utils.PhUtils;
import com.telriro.blytics.ftue.FtueRepositoryImpl;
import com.telriro.premiumhelper.ui.settings.PhSettingsActivity;
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class InfoAndSettingsTest {
    /**
     * The test application context; its shadow records the activities started by the activities
     * built in these tests.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Runs after each test; without it, the counting tree planted in
     * ignoreNextAppStartSkipsExactlyOneReturnToTheApp would keep receiving log calls from later
     * tests.
     */
    @After
    public void uproot() {
        Timber.uprootAll();
    }

    /**
     * Removes and returns the oldest started intent, or null when the queue is empty, so each call
     * consumes one start.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void infoShowsTheVersionAndSharesTheApp() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The version row must show the build's version name verbatim.
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) info.findViewById(R.id.setting_txt_version)).getText().toString());
        info.findViewById(R.id.setting_rel_share_app).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT, and the share text must end
        // with an id query naming this package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void rateDialogLeadsToTheStorePage() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.setting_rel_rate_us).performClick();
        // Idling the main looper runs posted work, so the dialog is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must open the store details URI built from this package name.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void settingsOpenFromInfoAndEachEntryActs() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.setting_rel_more_settings).performClick();
        Intent open = nextStarted();
        assertEquals(PhSettingsActivity.class.getName(), open.getComponent().getClassName());

        PhSettingsActivity settings = Robolectric.buildActivity(PhSettingsActivity.class, open).setup().get();
        // The settings content root holds one list whose children are TextView rows, read here in
        // on-screen order.
        ViewGroup list = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // The whole list, version row included, is compared as one string, so a reordered, missing
        // or extra row fails.
        assertEquals("[Remove ads, Rate us, Share app, Contact support, Privacy policy, Terms and conditions, Version 2.1.3]", titles.toString());

        // Each row's started intent is consumed straight after its click, so every assertion reads
        // the intent from its own click.
        row(list, "Contact support").performClick();
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + app.getString(R.string.ph_support_email), email.getDataString());
        row(list, "Privacy policy").performClick();
        assertEquals("https://example.com/privacy", nextStarted().getDataString());
        row(list, "Terms and conditions").performClick();
        assertEquals("https://example.com/terms", nextStarted().getDataString());
        row(list, "Share app").performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // Rate us opens a dialog rather than starting an intent, so it is checked through the
        // latest dialog.
        row(list, "Rate us").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the first row whose text equals title exactly; it throws an AssertionError naming
     * the title instead of returning null.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void ignoreNextAppStartSkipsExactlyOneReturnToTheApp() {
        List<String> events = new ArrayList<>();
        // Counts only messages that begin with app_start, so other log output does not change the
        // count.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (message.startsWith("app_start")) events.add(message);
            }
        });
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A pause, stop, restart and resume cycle leaves the app and returns to it; the first
        // return logs one start.
        home.pause().stop();
        home.restart().resume();
        assertEquals(1, events.size());

        // With the flag set, the next return logs nothing (count stays 1) and the one after logs
        // again (count 2), so the flag covers exactly one return.
        PhUtils.ignoreNextAppStart();
        home.pause().stop();
        home.restart().resume();
        assertEquals(1, events.size());

        home.pause().stop();
        home.restart().resume();
        assertEquals(2, events.size());
    }

    @Test
    public void ftueMarksSurviveANewRepository() {
        // The mark is written through one instance and read through a fresh one, so it must be
        // stored where a new repository finds it; an event never marked reads false.
        new FtueRepositoryImpl(app).markEventAsTracked("first_photo");
        FtueRepositoryImpl again = new FtueRepositoryImpl(app);
        assertTrue(again.isEventTracked("first_photo"));
        assertFalse(again.isEventTracked("first_share"));
    }

    @Test
    public void secretSettingsListTheConfigAndAFetchUpdatesIt() throws Exception {
        PhSecretSettingsActivity secret = Robolectric.buildActivity(PhSecretSettingsActivity.class).setup().get();
        // Idled so the screen's first config state is rendered before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Content root, then container, then list: list children 0 to 2 are action rows, and child
        // 3 is the text view showing the config state.
        ViewGroup content = (ViewGroup) ((ViewGroup) secret.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup list = (ViewGroup) content.getChildAt(0);
        TextView state = (TextView) list.getChildAt(3);
        // At first the state names the local source at 0 ms and lists the single key with no value
        // line.
        assertEquals("Config server (LOCAL, 0 ms)\n\nshow_trial_on_cta\n", state.getText().toString());
        // After child 2 is clicked, the key gains an indented value line showing false with a
        // check mark.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.getText().toString().endsWith("show_trial_on_cta\n  false ✓\n"));

        // Child 0 starts a fetch whose result arrives asynchronously, so the test polls until the
        // text mentions REMOTE rather than idling once.
        list.getChildAt(0).performClick();
        TestSupport.waitFor(() -> state.getText().toString().contains("REMOTE"));
        assertTrue(state.getText().toString(), state.getText().toString().startsWith("Config server (REMOTE"));
        assertTrue(state.getText().toString().contains("show_trial_on_cta"));

        // After child 1 is clicked, the state text must also list terms_url.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.getText().toString().contains("terms_url"));
    }

    @Test
    public void introFinishedGoesOnToTheMainActivity() {
        InfoActivity some = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The intro starts incomplete; finishing it sets the flag and starts exactly one screen,
        // the home activity, which the null from the second read confirms.
        assertFalse(PhUtils.isIntroComplete());
        PhUtils.onIntroFinished(some);
        assertTrue(PhUtils.isIntroComplete());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }
}
