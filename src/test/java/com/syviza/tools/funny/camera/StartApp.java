/*
 * Each screen shown gets a running number n, which callers increment before passing it on and
 * which pickPhoto returns, so printed lines and screenshot names follow visit order. The launch
 * chain keeps its last screen that is not the premium offer. After the server-driven offer is
 * shown, each clickable Button of that kept screen is clicked, and a camera or album screen opened
 * that way gets an extra step. Nothing is asserted, so the run fails only when a step throws.
 */
package com.syviza.tools.funny.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentValues;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.test.core.app.ApplicationProvider;

import com.google.mlkit.vision.face.Face;
import com.syviza.tools.funny.camera.utils.PhUtils;
import com.telriro.premium.PhPremiumActivity;
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start runner: launches the launcher activity as Android would, follows every screen it opens,
 * shows the premium offering from a server-driven layout served on this machine, then taps each
 * live button of the screen it reached, and saves a screenshot of each screen under target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the user allows the camera when the app asks
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A package with no launcher activity gives null, and the run ends without failing.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) {
            System.out.println("[start] the build has no launcher activity yet");
            return;
        }
        int n = 0;
        Activity last = null;
        // Follows the started intents one screen at a time, up to 8 screens, stopping when a
        // screen starts nothing.
        for (; next != null && n < 8; next = shadowOf(app).getNextStartedActivity()) {
            Activity screen = open(next, ++n);
            // The premium screen is closed and not kept as last, so buttons are gathered from the
            // screen below it.
            if (screen instanceof PhPremiumActivity) {
                // the onboarding offer over the home screen: the new user closes it
                screen.findViewById(com.telriro.premiumhelper.R.id.ph_close).performClick();
                // Polls until the close click has finished the activity.
                TestSupport.waitFor(screen::isFinishing);
            } else {
                last = screen;
            }
        }
        // then each live button of the screen reached: the screen it opens
        List<View> buttons = new ArrayList<>();
        // This needs at least one screen in the chain that is not the premium screen; otherwise
        // last is null.
        collectButtons(last.getWindow().getDecorView(), buttons);
        serverDrivenOffer(last, ++n);
        for (View button : buttons) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each click is followed by one read of the queue; a click that starts nothing, or an
            // intent with no component, is skipped.
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (opened != null && opened.getComponent() != null) {
                Activity screen = open(opened, ++n);
                if (screen instanceof CameraActivity) {
                    showSticker(screen, ++n);
                } else if (screen instanceof AlbumImageActivity) {
                    // pickPhoto numbers the screens it opens and returns the last number it used.
                    n = pickPhoto(screen, n);
                }
            }
        }
    }

    /**
     * The premium offering with a server-driven layout served from this machine (the setting
     * server_driven_layout_url points at a local server).
     */
    private static void serverDrivenOffer(Activity home, int n) throws Exception {
        // The body is a server-driven layout: a padded column holding a title, a price
        // placeholder, a purchase button and a close button.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"layout\": {\"type\": \"Column\", \"modifier\": {\"fillMaxSize\": true, \"padding\": {\"all\": 24}, \"background\": {\"color\": \"#4A148C\"}}, \"children\": ["
                + "{\"type\": \"Text\", \"content\": \"Go premium\", \"fontSize\": 28, \"color\": \"#FFFFFF\"},"
                + "{\"type\": \"Text\", \"content\": \"{price}\", \"fontSize\": 20, \"color\": \"#FFC107\"},"
                + "{\"type\": \"Button\", \"onClick\": \"purchase\", \"backgroundColor\": \"#FFC107\", \"children\": [{\"type\": \"Text\", \"content\": \"Buy\"}]},"
                + "{\"type\": \"Button\", \"onClick\": \"close\", \"children\": [{\"type\": \"Text\", \"content\": \"Close\", \"color\": \"#FFFFFF\"}]}]}}"));
        server.start();
        Application app = home.getApplication();
        // commit writes synchronously, so the URL is stored before initialize runs.
        app.getSharedPreferences("toto_config", 0).edit().putString("server_driven_layout_url", server.url("/premium.json").toString()).commit();
        PhUtils.initialize(app);
        PhUtils.showPremiumOffering(home, "start");
        // Robolectric does not start activities itself, so the offer's intent is taken from the
        // shadow queue and built by hand.
        Activity offer = Robolectric.buildActivity(ServerDrivenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Sleeps in real time and advances the looper clock in 20 ms steps, 100 times (about 2 s),
        // so the fetch on another thread can finish and its posted results can run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("[start] screen " + n + ": ServerDrivenActivity -> " + shot(offer, n + "-ServerDrivenActivity"));
        server.shutdown();
    }

    /** "Gallery" with a photo picked (made here, served by the media provider stand-in): the mirror screen, in two styles. */
    private static int pickPhoto(Activity album, int n) throws Exception {
        // A 600x600 filled background with a filled circle, so the screen that results has visible
        // content.
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(255, 183, 77));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(121, 85, 72));
        canvas.drawCircle(220, 260, 160, paint);
        File file = new File(album.getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The file is registered with the media provider, so the returned content URI points at
        // it.
        Uri picked = album.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        album.findViewById(R.id.Gallery_layout).performClick();
        // The album screen starts a picker for a result; the test answers it with RESULT_OK and
        // the inserted URI as data.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        Activity mirror = open(shadowOf((Application) album.getApplicationContext()).getNextStartedActivity(), ++n);
        // Picks the third child of the mainicon group in the fifth style entry.
        ViewGroup styles = mirror.findViewById(R.id.ll_mirror_temp);
        ((ViewGroup) styles.getChildAt(4).findViewById(R.id.mainicon)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] screen " + ++n + ": MirrorActivity, style 5 -> " + shot(mirror, n + "-MirrorActivity-style5"));
        return n;
    }

    /** The sticker camera with the first animal sticker chosen and a face handed to the stand-in face model. */
    private static void showSticker(Activity camera, int n) throws Exception {
        camera.findViewById(R.id.ll_animal).performClick();
        TestSupport.layOut(camera);
        ((ViewGroup) camera.findViewById(R.id.rv_sticker)).getChildAt(0).performClick();
        // A 300 px square face box is handed to the analyzer, so the camera screen draws the
        // chosen sticker.
        MlKitAnalyzer.showFaces(Collections.singletonList(new Face(new Rect(210, 400, 510, 700), 1, 10f, Collections.emptyList())));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] screen " + n + ": CameraActivity with a sticker -> " + shot(camera, n + "-CameraActivity-sticker"));
    }

    /**
     * Loads the activity class named by the intent's component, builds the activity with that
     * intent, and advances the main looper by 5 seconds before taking the shot.
     */
    private static Activity open(Intent intent, int n) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("[start] screen " + n + ": " + cls.getSimpleName() + " -> " + shot(activity, n + "-" + cls.getSimpleName()));
        return activity;
    }

    private static void collectButtons(View view, List<View> out) {
        // Keeps Buttons that have a click listener; the search goes into ViewGroups only, so a
        // kept Button's children are not searched.
        if (view instanceof Button && view.hasOnClickListeners()) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window at phone size into target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws Exception {
        TestSupport.layOut(activity);
        // Layout runs first so the decor view has sizes; the bitmap is always 720x1280, whatever
        // the window size.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        // The path is relative to the working directory, its parent folders are created as needed,
        // and an existing file with the same name is overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
