/*
 * Robolectric tests that drive the sticker camera across its screens. They open the camera from
 * home behind the camera permission, fill the sticker strip for each category and choose a
 * sticker. They also keep the sticker on one tracked face, place each sticker type around a face
 * box, and save a preview as one PNG. Screens hand data to each other through AppHelper's static
 * fields: the chosen drawable and type, and the captured bitmap and overlay. Tests either set
 * these fields directly or read them after clicks. Results that the code posts to the main thread
 * only appear after the main looper is idled, so the tests idle it after clicks and frames.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;
import com.syviza.tools.funny.camera.Camera.FaceGraphic;
import com.syviza.tools.funny.camera.Classes.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCameraTest {
    /**
     * The application context is where the shadow calls land: granting permissions and reading the
     * queue of started activities.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Granting CAMERA before setup lets the activity's create path find the permission already
     * held. The layout pass that follows gives the strip and the face overlay real sizes to bind
     * and draw into.
     */
    private CameraActivity openCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.layOut(camera);
        return camera;
    }

    /**
     * Layout runs again after the lookup because a category click swaps the adapter, and rows
     * exist as children only after a layout pass.
     */
    private static RecyclerView strip(CameraActivity camera) {
        RecyclerView strip = camera.findViewById(R.id.rv_sticker);
        TestSupport.layOut(camera);
        return strip;
    }

    @Test
    public void cameraOpensFromHomeOnlyWithThePermission() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click posts the permission request, so the looper must be idled before the request
        // can be read back.
        home.findViewById(R.id.btn_sticker_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric records the system permission prompt as a started activity. Taking it off
        // the queue here means the null check after denial sees only what home itself starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // the user denies: home stays
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the permission is held, the same click starts CameraActivity directly, with no new
        // request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btn_sticker_camera).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeCategoryFillsTheStripAndATapChoosesTheSticker() {
        CameraActivity camera = openCamera();
        // Animal is a free category: one click fills the strip with its 18 stickers, with no
        // dialog.
        camera.findViewById(R.id.ll_animal).performClick();
        RecyclerView strip = strip(camera);
        assertEquals(18, strip.getAdapter().getItemCount());
        // Child 1 is the second row, and it selects animal2 with type "animal". So strip position
        // n maps to drawable n+1 of the category.
        strip.getChildAt(1).performClick();
        assertEquals(R.drawable.animal2, AppHelper.selected_sticker_drawable);
        assertEquals("animal", AppHelper.selected_sticker_type);
        // The None button clears the selection by setting the drawable back to 0.
        camera.findViewById(R.id.ll_None).performClick();
        assertEquals(0, AppHelper.selected_sticker_drawable);
    }

    @Test
    public void paidCategoryOpensAfterTheRewardedAdOrAtOnceWhenPurchased() throws Exception {
        CameraActivity camera = openCamera();
        // Funny is a paid category. After the click and an idle the strip is still empty, and the
        // adapter may not exist yet, which is why the null check is there.
        camera.findViewById(R.id.ll_funny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, strip(camera).getAdapter() == null ? 0 : strip(camera).getAdapter().getItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, strip(camera).getAdapter().getItemCount());

        // With the purchase status switched to paid, the crown category fills with 27 stickers on
        // the click itself, with no dialog and no idle.
        TestSupport.setPurchased(true);
        camera.findViewById(R.id.ll_crown).performClick();
        assertEquals(27, strip(camera).getAdapter().getItemCount());
    }

    /**
     * Builds a 200×200 face box at (left, top) with the given tracking id. Both eyes sit 80 px
     * down, at 50 and 150 px in, so the eye midpoint is the box's centre column.
     */
    private static Face face(int id, int left, int top) {
        return new Face(new Rect(left, top, left + 200, top + 200), id, 0f, Arrays.asList(
                new FaceLandmark(FaceLandmark.LEFT_EYE, new PointF(left + 50, top + 80)),
                new FaceLandmark(FaceLandmark.RIGHT_EYE, new PointF(left + 150, top + 80))));
    }

    /**
     * Draws the overlay into a fresh ARGB bitmap and reports whether the pixel at (x, y) has any
     * alpha. The point must lie inside the overlay, which is 720×1280 after layout.
     */
    private static boolean drawnAt(CameraActivity camera, int x, int y) {
        View overlay = camera.findViewById(R.id.faceOverlay);
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(x, y)) > 0;
    }

    @Test
    public void theTrackedFaceKeepsTheStickerUntilSevenFramesMissIt() {
        CameraActivity camera = openCamera();
        AppHelper.selected_sticker_drawable = R.drawable.face1;
        AppHelper.selected_sticker_type = "funny";
        // Frame 1 has face 1 centred at (200, 200) and face 2 at (500, 800). Only the first face
        // listed gets the sticker, and its id becomes the remembered one.
        MlKitAnalyzer.showFaces(Arrays.asList(face(1, 100, 100), face(2, 400, 700)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawnAt(camera, 200, 200));
        assertFalse(drawnAt(camera, 500, 800));
        // the remembered face wins even when another comes first
        MlKitAnalyzer.showFaces(Arrays.asList(face(2, 400, 700), face(1, 300, 300)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawnAt(camera, 400, 400));
        assertFalse(drawnAt(camera, 500, 800));
        // Six empty frames in a row still leave the sticker drawn at face 1's last place. The
        // seventh empty frame, below, removes it.
        for (int frame = 1; frame <= 6; frame++) {
            MlKitAnalyzer.showFaces(Collections.emptyList());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawnAt(camera, 400, 400));
        MlKitAnalyzer.showFaces(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawnAt(camera, 400, 400));
    }

    private static void assertRect(RectF expected, RectF actual) {
        // Each edge of the result is rounded before the strings are compared, so a float edge such
        // as 39.6 matches an expected 40.
        assertEquals(expected.toShortString(), new RectF(Math.round(actual.left), Math.round(actual.top), Math.round(actual.right), Math.round(actual.bottom)).toShortString());
    }

    @Test
    public void eachStickerTypeSitsWhereItsTypeSays() {
        // The box is 200 wide and 300 tall, and the eyes are 100 apart on y = 200, with their
        // midpoint at (200, 200). Expected outcomes: goggles give a 220×220 square centred on that
        // midpoint; crown keeps the box's 200 width and runs from -80 to 120, crossing the box
        // top; animal is 320×320, centred at x 200.
        RectF box = new RectF(100, 100, 300, 400);
        PointF left = new PointF(150, 200);
        PointF right = new PointF(250, 200);
        assertRect(new RectF(40, 30, 360, 350), FaceGraphic.placeSticker("animal", box, left, right, 1f));
        assertRect(new RectF(90, 90, 310, 310), FaceGraphic.placeSticker("goggles", box, left, right, 1f));
        assertRect(new RectF(100, -80, 300, 120), FaceGraphic.placeSticker("crown", box, left, right, 1f));
        assertRect(new RectF(80, 100, 320, 340), FaceGraphic.placeSticker("male_face", box, left, right, 1f));
        assertRect(new RectF(85, 135, 315, 365), FaceGraphic.placeSticker("mask", box, left, right, 1f));
        assertRect(new RectF(95, 95, 305, 305), FaceGraphic.placeSticker("halfmask", box, left, right, 1f));
        assertRect(new RectF(90, 140, 310, 360), FaceGraphic.placeSticker("funny", box, left, right, 1f));
    }

    @Test
    public void captureWithoutACameraSaysSo() {
        CameraActivity camera = openCamera();
        // No camera device is available here, so the capture click ends in a toast and no screen
        // is started.
        camera.findViewById(R.id.rl_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // no camera device here: CameraX's own failure reaches the user
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not bound to a valid Camera"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void previewSavesOnePngWithPhotoAndOverlayThenOpensTheEditor() throws Exception {
        // The photo is solid red. The overlay is clear except for a blue 40×40 square around its
        // centre pixel (100, 50).
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap overlay = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        overlay.setPixel(100, 50, Color.BLUE);
        new Canvas(overlay).drawRect(80, 30, 120, 70, new android.graphics.Paint() {{ setColor(Color.BLUE); }});
        AppHelper.selected_camera_bitmap = photo;
        AppHelper.selected_camera_overlay = overlay;
        // The preview reads AppHelper's bitmap and overlay during setup, which is why both are
        // assigned before the activity is built.
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        TestSupport.layOut(preview);
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.rl_save).performClick();
        // The save button opens a confirm dialog, and rl_yes in that dialog starts the actual
        // save.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // The save finishes off the main thread, so the test polls until GalleryActivity is
        // queued. peek leaves that intent in the queue.
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && GalleryActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SnapFaceDetection/SnapFace");
        File[] saved = dir.listFiles();
        // Exactly one file in the folder shows that a single save writes a single PNG.
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        int w = png.getWidth();
        int h = png.getHeight();
        // Blue at the centre proves the overlay was drawn over the photo. Reading row h/2+100
        // works only if the PNG is taller than 200 px, so the saved image is larger than the
        // 200×100 input, and red there comes from the photo.
        assertEquals(Color.BLUE, png.getPixel(w / 2, h / 2));
        assertEquals(Color.RED, png.getPixel(w / 2, h / 2 + 100));
    }

    @Test
    public void aPreviewSaveThatCannotWriteSaysSoAndStays() throws Exception {
        AppHelper.selected_camera_bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        AppHelper.selected_camera_overlay = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // a save folder that takes no files
        File blocked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SnapFaceDetection/SnapFace");
        blocked.getParentFile().mkdirs();
        java.nio.file.Files.createSymbolicLink(blocked.toPath(), java.nio.file.Paths.get("/proc"));
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        TestSupport.layOut(preview);
        preview.findViewById(R.id.rl_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // The test waits for the failure toast, then checks that nothing was started and that the
        // preview has not begun finishing.
        TestSupport.waitFor(() -> "Something will wrong.. try again..".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(preview.isFinishing());
    }
}
