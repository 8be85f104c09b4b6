/*
 * Robolectric tests of the photo editor with native graphics, so drawn pixels can be read back
 * from views and saved files. Before each test, a solid red 300x480 PNG is written to the cache
 * and passed to the editor through the static AppHelper.pick_uri. The editor is then opened and
 * laid out once it shows that bitmap. Tests tap list items with real touch events, read private
 * StickerView fields by reflection, and compare pixels of saved PNGs with the source drawables.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The editor under test, rebuilt by openAPhoto before every test.
     */
    private GalleryActivity gallery;

    @Before
    public void openAPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor reads the photo location from this static field, so it must be set before the
        // activity is built.
        AppHelper.pick_uri = Uri.fromFile(file);
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Loading is asynchronous; the wait ends only when the static image view holds a bitmap
        // whose pixel (1, 1) is the red written above, so a placeholder drawable does not pass.
        TestSupport.waitFor(() -> GalleryActivity.img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) GalleryActivity.img.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);
        TestSupport.layOut(gallery);
    }

    /**
     * A down and an up at the same point, in the view's own coordinates and 50 ms apart, reach the
     * touch handlers that performClick would bypass.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void tapItem(int listId, int position) {
        RecyclerView list = gallery.findViewById(listId);
        TestSupport.layOut(gallery);
        // getChildAt counts attached children, so position is an index among bound views, and the
        // layout just before makes sure they are placed. The tap lands at the item's centre, e.g.
        // x 50 for an item at left 0 that is 100 wide.
        View item = list.getChildAt(position);
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    /** Save, answered yes: the screen that it opens. */
    private Intent save() throws InterruptedException {
        // Save asks for confirmation first, and rl_yes in the latest dialog confirms it.
        gallery.findViewById(R.id.rl_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // peek leaves the intent queued, so the get that follows returns the same one.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private List<StickerView> stickers() {
        List<StickerView> found = new ArrayList<>();
        ViewGroup canvas = gallery.findViewById(R.id.rl_gallery_ss);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof StickerView) found.add((StickerView) canvas.getChildAt(i));
        }
        return found;
    }

    /**
     * Reads the private inEdit field of a sticker.
     */
    private static boolean inEdit(StickerView sticker) throws Exception {
        Field field = StickerView.class.getDeclaredField("inEdit");
        field.setAccessible(true);
        return field.getBoolean(sticker);
    }

    @Test
    public void stickersComeFromFreeAndRewardedCategoriesAndOneIsEdited() throws Exception {
        // The animal category adds stickers with no dialog; one tap adds one sticker.
        gallery.findViewById(R.id.ll_animal).performClick();
        tapItem(R.id.rv_data, 0);
        assertEquals(1, stickers().size());

        // The funny category first shows a dialog, and its positive button has to be pressed
        // before its items are tapped.
        gallery.findViewById(R.id.ll_funny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapItem(R.id.rv_data, 2);
        List<StickerView> added = stickers();
        assertEquals(2, added.size());
        // Only the newest sticker is in edit mode; adding the second one clears it on the first.
        assertFalse(inEdit(added.get(0)));
        assertTrue(inEdit(added.get(1)));

        // the newest sticker's delete handle is its top-left corner
        StickerView newest = added.get(1);
        TestSupport.layOut(gallery);
        // The tap point takes the drawn sticker to be a square with half the view's width, centred
        // in the view; its top-left corner is ((w - w/2)/2, (h - w/2)/2), e.g. (100, 200) in a
        // 400x600 view.
        float left = (newest.getWidth() - newest.getWidth() / 2f) / 2;
        float top = (newest.getHeight() - newest.getWidth() / 2f) / 2;
        tap(newest, left, top);
        assertEquals(1, stickers().size());
        // Only the newest sticker is removed, and the one left is the same view instance as the
        // first.
        assertSame(added.get(0), stickers().get(0));
    }

    @Test
    public void theSecondCrownThumbnailAddsTheSecondCrown() throws Exception {
        gallery.findViewById(R.id.ll_crown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the second thumbnail; the sticker's private bitmap must match crown_2 pixel
        // for pixel, so an off-by-one between thumbnails and images fails.
        tapItem(R.id.rv_data, 1);
        Field bitmap = StickerView.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        Bitmap crown2 = BitmapFactory.decodeResource(app.getResources(), R.drawable.crown_2);
        assertTrue(((Bitmap) bitmap.get(stickers().get(0))).sameAs(crown2));
    }

    /**
     * One pointer per (x, y) pair in xy, with ids 0, 1 and so on in that order; e.g. four floats
     * give two pointers.
     */
    private static MotionEvent fingers(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments give meta state 0, x and y precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theSquareFollowsAPinchThatHoldsStill() {
        View square = gallery.findViewById(R.id.im_move_zoom_rotate);
        View parent = (View) square.getParent();
        // as the system delivers them: to the parent, which maps them into the square's own coordinates
        float left = square.getLeft();
        float top = square.getTop() + 10;
        // The second finger goes down 100 px to the left of the first, on the same row; the
        // pointer index 1 is packed into the action's index bits.
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, left + 100, top));
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), left + 100, top, left, top));
        // the first finger goes 100 px down and stays: the fingers are 141 px apart at 45 degrees
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, left + 100, top + 100, left, top));
        shadowOf(Looper.getMainLooper()).idle();
        // The same move is sent again after idling, so the pinch holds still across a frame; the
        // spacing is now 100 times the square root of 2, about 141.4 px, against 100 px at the
        // start, which gives a scale of about 1.414 and a 45 degree turn.
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, left + 100, top + 100, left, top));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(Math.sqrt(2), square.getScaleX(), 0.01);
        assertEquals(45, square.getRotation(), 0.5);
    }

    @Test
    public void topHandleDrawsTheStickerAboveTheOther() {
        gallery.findViewById(R.id.ll_animal).performClick();
        tapItem(R.id.rv_data, 0);
        tapItem(R.id.rv_data, 1);
        TestSupport.layOut(gallery);
        StickerView below = stickers().get(0);
        ViewGroup canvas = gallery.findViewById(R.id.rl_gallery_ss);
        // Same geometry as above, with the sticker square's side equal to half the view's width.
        // The drag starts at the square's centre and moves one side's length to the right,
        // shifting the upper sticker off the spot. The tap at a quarter of the side then picks the
        // lower one, and the tap at (left, top + size) hits the handle.
        float size = below.getWidth() / 2f;
        float left = (below.getWidth() - size) / 2;
        float top = (below.getHeight() - size) / 2;
        // both lie on one spot: move the upper one aside, then pick the lower one and tap its top handle
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + size / 2, top + size / 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, left + size * 1.5f, top + size / 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, left + size * 1.5f, top + size / 2, 0));
        tap(canvas, left + size / 4, top + size / 2);
        tap(canvas, left, top + size);
        // Child order is draw order, so the sticker that started below now sits at index 1 and
        // draws on top.
        assertSame(below, stickers().get(1));
    }

    @Test
    public void aStripOpenedAndClosedLeavesPhotoAndStickerInPlace() throws Exception {
        // Dispatches one pre-draw callback to the window before anything is added.
        gallery.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        gallery.findViewById(R.id.ll_animal).performClick();
        tapItem(R.id.rv_data, 0);
        StickerView sticker = stickers().get(0);
        TestSupport.layOut(gallery);
        // Tapping the sticker's centre selects it before the strip is toggled.
        tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        gallery.findViewById(R.id.rl_rv_hide).performClick();
        TestSupport.layOut(gallery);
        // save returns the preview intent, whose path extra names the written PNG.
        Bitmap png = BitmapFactory.decodeFile(save().getStringExtra("path"));
        int w = png.getWidth();
        int h = png.getHeight();
        // The right edge at mid-height must still be the red photo.
        assertEquals(Color.RED, png.getPixel(w - 1, h / 2));
        // Rows 64 and 120 of the drawable are 56 apart. The expected offset places the sticker's
        // centre at the photo's centre, with w/256 output pixels per drawable pixel, e.g. 112 px
        // below centre in a 512-wide PNG.
        Bitmap animal = BitmapFactory.decodeResource(app.getResources(), R.drawable.animal1);
        // placed in the middle of the photo, the sticker still reaches as low on it
        assertEquals(animal.getPixel(64, 120), png.getPixel(w / 2, h / 2 + Math.round(56 * w / 256f)));
    }

    @Test
    public void framesSetTheOverlayAndNoFrameClearsIt() {
        gallery.findViewById(R.id.ll_frame).performClick();
        // Item 3 sets a background on rl_frame_ll, and the no-frame button sets it back to null.
        tapItem(R.id.rv_frame, 3);
        View frame = gallery.findViewById(R.id.rl_frame_ll);
        assertNotNull(frame.getBackground());
        gallery.findViewById(R.id.img_noframe).performClick();
        assertNull(frame.getBackground());
    }

    @Test
    public void saveWritesAPngOfPictureStickerAndFrameThenOpensThePreview() throws Exception {
        gallery.findViewById(R.id.ll_animal).performClick();
        tapItem(R.id.rv_data, 0);
        gallery.findViewById(R.id.ll_frame).performClick();
        tapItem(R.id.rv_frame, 0);
        Intent preview = save();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap png = BitmapFactory.decodeFile(preview.getStringExtra("path"));
        int w = png.getWidth();
        int h = png.getHeight();
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), R.drawable.frame_1);
        Bitmap sticker = BitmapFactory.decodeResource(app.getResources(), R.drawable.animal1);
        // Near the left edge the pixel must be frame_1's corner, at the centre the sticker's (64,
        // 64), and an eighth up from the bottom the red photo, so each layer shows in the composed
        // PNG.
        assertEquals(frame.getPixel(0, 0), png.getPixel(1, h / 2));
        assertEquals(sticker.getPixel(64, 64), png.getPixel(w / 2, h / 2));
        assertEquals(Color.RED, png.getPixel(w / 2, h - h / 8));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        // A symbolic link to /proc in place of the save folder makes the write fail.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // a save folder that takes no files
        java.nio.file.Files.createSymbolicLink(new File(pictures, "SnapFaceDetection").toPath(), java.nio.file.Paths.get("/proc"));
        gallery.findViewById(R.id.rl_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // The failure shows only as a toast, so the test waits for that text, then checks that no
        // screen opened and the editor stayed open.
        TestSupport.waitFor(() -> "Something will wrong.. try again..".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void effectScreenGetsTheSnapshotAndDoneHandsItBack() {
        gallery.findViewById(R.id.ll_effect).performClick();
        // Clicking effect leaves the current snapshot in the static AppHelper.pick_bitmap and
        // starts the effect screen.
        Bitmap snapshot = AppHelper.pick_bitmap;
        assertNotNull(snapshot);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), intent.getComponent().getClassName());
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
        effect.findViewById(R.id.rl_done).performClick();
        assertTrue(effect.isFinishing());
        // Done finishes the effect screen and puts its bitmap back in the editor's static image
        // view; its width and a sample pixel must equal the snapshot's.
        Bitmap back = ((BitmapDrawable) GalleryActivity.img.getDrawable()).getBitmap();
        assertEquals(snapshot.getWidth(), back.getWidth());
        assertEquals(snapshot.getPixel(10, 10), back.getPixel(10, 10));
    }

    @Test
    public void moveZoomRotateSquareFollowsTwoFingers() {
        View square = gallery.findViewById(R.id.im_move_zoom_rotate);
        long t = SystemClock.uptimeMillis();
        // Pointer properties start with id 0, so the second one is given id 1 to make the fingers
        // distinct.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // These events go straight to the square, so their coordinates are in its own frame.
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        square.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100, 100, 200, 100));
        // spread to twice the spacing: twice the size
        square.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, ids, 100, 100, 300, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // The spacing goes from 100 to 200 px, so the scale is 2 and the angle stays 0.
        assertEquals(2f, square.getScaleX(), 0.001f);
        assertEquals(0f, square.getRotation(), 0.001f);
        // turn the line between the fingers by 45 degrees at the same spacing
        square.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, ids, 100, 100, 241.42f, 241.42f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45f, (square.getRotation() + 360) % 360, 0.01f);
    }

    /**
     * A two-pointer event stamped t + 10, with the given ids and coordinates and the same trailing
     * arguments as fingers.
     */
    private static MotionEvent twoFingers(long t, int action, MotionEvent.PointerProperties[] ids, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        a.x = x0;
        a.y = y0;
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = x1;
        b.y = y1;
        return MotionEvent.obtain(t, t + 10, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
