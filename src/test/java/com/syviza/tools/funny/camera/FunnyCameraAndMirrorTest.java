/*
 * Robolectric tests, with native graphics, of the camera filters, media saving, photo picking and
 * mirror screens. Tests drive activities by clicking their views. They then read static fields
 * such as FilterListTools.mFilter, GPUImageFilterTools.paramGpuImageFilter and
 * AppHelper.mirror_path, or the shadow application's started activities and toasts. pickablePhoto
 * writes a green PNG and registers it with the media provider; two tests use it as the picked
 * photo. Tests that set AppHelper fields do so before building the activity. effect and describe
 * turn a filter into a comparable string, so that distinct filter numbers can be counted.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syviza.tools.funny.camera.Camera.capture.MediaStoreSaver;
import com.syviza.tools.funny.camera.Camera.live.LiveFilterCameraController;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.FilterListTools;
import com.syviza.tools.funny.camera.Classes.GPUImageFilterTools;
import com.syviza.tools.funny.camera.Mirror.PromoMirrorView;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageFishFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunnyCameraAndMirrorTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void filterStripHas22FiltersAndATapGoesLive() {
        // The camera permission is granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FunnyCameraActivity camera = Robolectric.buildActivity(FunnyCameraActivity.class).setup().get();
        RecyclerView strip = camera.findViewById(R.id.filter_listView);
        // Laying out gives the RecyclerView a size, so it creates the child rows the test reads.
        TestSupport.layOut(camera);
        assertEquals(22, strip.getAdapter().getItemCount());
        // The first row starts selected. Tapping the second row moves the selected mark to it and
        // makes the current filter a GPUImageFishFilter.
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.filter_thumb_selected).getVisibility());
        strip.getChildAt(1).findViewById(R.id.filter_root).performClick();
        TestSupport.layOut(camera);
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.filter_thumb_selected).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.filter_thumb_selected).getVisibility());
        assertTrue(FilterListTools.mFilter instanceof GPUImageFishFilter);

        // The effects button toggles the filter strip: one click hides it, and a second click
        // shows it again.
        View effects = camera.findViewById(R.id.rl_mirror_effects);
        effects.performClick();
        assertFalse(strip.isShown());
        effects.performClick();
        assertTrue(strip.isShown());
    }

    @Test
    public void aCapturedPictureIsSavedAsAJpegThroughTheMediaProvider() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // saveJpeg returns a content Uri. Decoding what it points to gives back 64x48, so the
        // stored file holds the whole picture.
        Uri saved = MediaStoreSaver.saveJpeg(app, picture, "Funny");
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            Bitmap back = BitmapFactory.decodeStream(in);
            assertEquals(64, back.getWidth());
            assertEquals(48, back.getHeight());
        }
    }

    @Test
    public void everyFilterNumberHasItsOwnFilter() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Set<String> seen = new HashSet<>();
        // Numbers 1 to 22 without 9 make 21 filters. With 21 distinct effect strings, no two
        // numbers give the same passes and settings.
        for (int n = 1; n <= 22; n++) {
            if (n == 9) continue;
            GPUImageFilterTools.showDialog(activity, n);
            // The effect is recorded right after showDialog and before setLineSize, so that call
            // cannot change what is counted.
            seen.add(effect(GPUImageFilterTools.paramGpuImageFilter));
            // a face filter's line size goes to the 3x3 sampling passes it has, if any
            try {
                GPUImageFilterTools.paramGpuImageFilter.getClass().getMethod("setLineSize", float.class).invoke(GPUImageFilterTools.paramGpuImageFilter, 2f);
            } catch (NoSuchMethodException e) {
                // a filter with no line size
            }
        }
        assertEquals(21, seen.size());
        // createFilterForType maps FISH straight to the fish filter class.
        assertTrue(GPUImageFilterTools.createFilterForType(activity, GPUImageFilterTools.FilterType.FISH) instanceof GPUImageFishFilter);
    }

    /** What a filter does: its passes, less those that change nothing (a contrast of 1.0). */
    private static String effect(GPUImageFilter filter) {
        // A group is split into its merged passes; any other filter counts as one pass.
        List<GPUImageFilter> passes = filter instanceof GPUImageFilterGroup ? ((GPUImageFilterGroup) filter).getMergedFilters() : List.of(filter);
        StringBuilder s = new StringBuilder();
        for (GPUImageFilter pass : passes) {
            String described = pass.getClass().getSimpleName() + describe(pass);
            // A contrast pass is dropped only when its fields describe as exactly "0 1.0"; a
            // contrast of 1.5 would stay in the string.
            if (!described.equals("GPUImageContrastFilter 0 1.0")) s.append(described).append(';');
        }
        return s.toString();
    }

    /** Filters of one class told apart by their settings. */
    private static String describe(Object filter) {
        StringBuilder s = new StringBuilder();
        for (java.lang.reflect.Field f : filter.getClass().getDeclaredFields()) {
            // Only instance fields of primitive type are read, so object-valued fields never enter
            // the string. getDeclaredFields covers the filter's own class, not inherited fields.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() == false) continue;
            // Lets private fields be read.
            f.setAccessible(true);
            try {
                s.append(' ').append(f.get(filter));
            } catch (IllegalAccessException e) {
                // A field that still cannot be read fails the test.
                throw new AssertionError(e);
            }
        }
        return s.toString();
    }

    @Test
    public void theLiveCameraBindsAViewThatIsNotOnScreenYet() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FunnyCameraActivity camera = Robolectric.buildActivity(FunnyCameraActivity.class).setup().get();
        // The controller is bound to a GLSurfaceView that is never attached to the window.
        LiveFilterCameraController controller = new LiveFilterCameraController(camera);
        controller.bind(camera, new GLSurfaceView(camera));
        // About a second of short sleeps, idling the main looper each time, so that work posted
        // after binding gets to run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // bound again to another view, the preview is drawn there
        GLSurfaceView other = new GLSurfaceView(camera);
        controller.bind(camera, other);
        // The new view set to RENDERMODE_WHEN_DIRTY shows that bind configured it. shutdown then
        // releases the controller.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, other.getRenderMode());
        controller.shutdown();
    }

    private Uri pickablePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // A 400x400 green PNG in the app's external files folder.
        File file = new File(app.getExternalFilesDir(null), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        // The row records the file path in the DATA column; that path is what AlbumImageActivity
        // later stores in mirror_path.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void pickedPhotoOpensTheMirrorAndACancelledPickSaysSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class).setup().get();
        // The gallery button starts a pick for a result, which the test then answers by hand.
        album.findViewById(R.id.Gallery_layout).performClick();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data shows the no-image toast.
        shadowOf(album).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("No image Selected", ShadowToast.getTextOfLatestToast());

        album.findViewById(R.id.Gallery_layout).performClick();
        pick = shadowOf(album).getNextStartedActivityForResult().intent;
        Uri photo = pickablePhoto();
        // An OK result carrying the registered Uri stores the file's path, starts MirrorActivity
        // and finishes the album screen.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(new File(app.getExternalFilesDir(null), "picked.png").getPath(), AppHelper.mirror_path);
        assertEquals(MirrorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());

        // a picked photo that the media provider has no row for gives no path
        album = Robolectric.buildActivity(AlbumImageActivity.class).setup().get();
        // A new activity is built because the previous one finished after its successful pick.
        album.findViewById(R.id.Gallery_layout).performClick();
        pick = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(photo, "0")));
        assertEquals(null, AppHelper.mirror_path);
    }

    @Test
    public void eachMirrorModePutsThePhotoWhereItSays() {
        // left half red, right half blue; top half of the blue side is blue, as is all of the right
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // clipRect narrows the existing clip, so after the second call drawing is limited to the
        // bottom right quarter.
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(50, 50, 100, 100);
        canvas.drawColor(Color.GREEN);
        // quarters: top left red, top right blue, bottom left red, bottom right green
        int[][] expected = {
                // corners: top left, top right, bottom left, bottom right
                {Color.RED, Color.RED, Color.RED, Color.RED},          // 0 left onto right
                {Color.BLUE, Color.BLUE, Color.GREEN, Color.GREEN},    // 1 right onto left
                {Color.RED, Color.BLUE, Color.RED, Color.BLUE},        // 2 top onto bottom
                {Color.RED, Color.GREEN, Color.RED, Color.GREEN},      // 3 bottom onto top
                {Color.RED, Color.RED, Color.RED, Color.RED},          // 4 top left quarter
                {Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE},      // 5 top right quarter
                {Color.RED, Color.RED, Color.RED, Color.RED},          // 6 bottom left quarter
                {Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN},  // 7 bottom right quarter
                {Color.BLUE, Color.RED, Color.GREEN, Color.RED},       // 8 flipped
        };
        // Each mode draws the 100x100 photo into a 100x100 view, and corners are sampled 10 pixels
        // in so each falls well inside one quarter. For mode 8, a left-right flip, the top left
        // shows the blue top right quarter, and the bottom left shows the green quarter.
        for (int mode = 0; mode < 9; mode++) {
            PromoMirrorView view = new PromoMirrorView(app, 100, 100, photo, mode);
            // A view outside a window has no size until it is measured and laid out.
            view.measure(0, 0);
            view.layout(0, 0, 100, 100);
            Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(out));
            int[] corners = {out.getPixel(10, 10), out.getPixel(90, 10), out.getPixel(10, 90), out.getPixel(90, 90)};
            for (int c = 0; c < 4; c++) {
                // Hex strings make a failed colour compare readable in the message.
                assertEquals("mode " + mode + " corner " + c, Integer.toHexString(expected[mode][c]), Integer.toHexString(corners[c]));
            }
        }
    }

    @Test
    public void aMirrorStyleFoldsInTheMiddleOfTheMirrorArea() throws Exception {
        // green along the top quarter, red below
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 400, 100, paint(Color.GREEN));
        File file = new File(app.getExternalFilesDir(null), "striped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // mirror_path is set before the activity is built, because MirrorActivity reads the photo
        // from it.
        AppHelper.mirror_path = file.getPath();
        MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        TestSupport.layOut(mirror);
        ViewGroup styles = mirror.findViewById(R.id.ll_mirror_temp);
        ((ViewGroup) styles.getChildAt(2).findViewById(R.id.mainicon)).getChildAt(2).performClick();
        // The style click gets a second of main-looper time for delayed work and is laid out again
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.layOut(mirror);
        View area = mirror.findViewById(R.id.rl_mirror_img_ll);
        Bitmap out = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(out));
        // style 2 puts the top half, mirrored, onto the bottom
        int x = out.getWidth() / 2;
        int h = out.getHeight();
        // The photo's top half holds green rows above red ones, so its mirror puts red next to the
        // fold and green at the bottom edge: green at y=10, red at the middle, green again 10
        // pixels from the bottom.
        assertEquals(Color.GREEN, out.getPixel(x, 10));
        assertEquals(Color.RED, out.getPixel(x, h / 2));
        assertEquals(Color.GREEN, out.getPixel(x, h - 10));
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    @Test
    public void mirrorSaveWritesAPngAndOpensThePreview() throws Exception {
        // pick_uri and mirror_path both point at the same green photo before MirrorActivity
        // starts.
        Uri photo = pickablePhoto();
        AppHelper.pick_uri = photo;
        AppHelper.mirror_path = new File(app.getExternalFilesDir(null), "picked.png").getPath();
        MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        TestSupport.layOut(mirror);
        shadowOf(Looper.getMainLooper()).idle();
        mirror.findViewById(R.id.rl_save).performClick();
        // Save asks for confirmation in a dialog, and rl_yes confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // The preview is not started at once, so the test waits until a started activity is
        // queued.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap png = BitmapFactory.decodeFile(preview.getStringExtra("path"));
        assertNotNull(png);
        // The centre of the saved PNG shows the photo's green.
        assertEquals(Color.GREEN, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertFalse(preview.getStringExtra("path").isEmpty());

        // a save folder that takes no files
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The save folder is emptied, removed and replaced by a symbolic link to /proc, where new
        // files cannot be created, so the next save fails.
        File folder = new File(pictures, "SnapFaceDetection");
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        java.nio.file.Files.createSymbolicLink(folder.toPath(), java.nio.file.Paths.get("/proc"));
        mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        TestSupport.layOut(mirror);
        mirror.findViewById(R.id.rl_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // The failed save shows a toast, and no preview activity is started.
        TestSupport.waitFor(() -> "Something will wrong.. try again..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
