/*
 * Static helpers shared by the Robolectric tests. layOut forces a fixed 720×1280 layout pass.
 * waitFor polls a condition while idling the main looper. setPurchased uses reflection to switch
 * PremiumHelper's purchase status.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.telriro.premiumhelper.PremiumHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.flow.MutableStateFlow;

/** Helpers the tests share. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Lays the activity out at phone size, so that lists bind their rows. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs make the decor view measure at 720×1280, whatever its content asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked up to 300 times, 10 ms apart, so about 3 s in all. The main
        // looper is idled on each pass so that results posted from background work get delivered.
        // A condition still false at the end fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The one exception to "unpaid": tests alone may set the billing stand-in's answer to paid. */
    @SuppressWarnings("unchecked")
    public static void setPurchased(boolean purchased) throws Exception {
        // Reads the private billing object from the PremiumHelper singleton, then its
        // purchaseStatus flow. Setting that flow's value changes what every collector of it sees,
        // for the rest of the process.
        Field billingField = PremiumHelper.class.getDeclaredField("billing");
        billingField.setAccessible(true);
        Object billing = billingField.get(PremiumHelper.getInstance());
        Field status = billing.getClass().getDeclaredField("purchaseStatus");
        status.setAccessible(true);
        ((MutableStateFlow<Boolean>) status.get(billing)).setValue(purchased);
    }
}
