/*
 * Tests of the saved-work screens: the list of saved pictures and the preview of one picture. Each
 * test first writes small PNGs into a SnapFaceDetection folder under the public pictures directory
 * and sends a media scan broadcast for each. It then opens MyWorkActivity or ImagePreviewActivity
 * and checks sharing, deleting and going home through started intents, dialogs, toasts and the
 * files left on disk.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedWorkTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The folder that the tests write into and that the screens are expected to read pictures
     * from.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SnapFaceDetection");

    /** A picture saved as the app saves one: the file, then a media scan broadcast. */
    private File save(String name) throws Exception {
        // mkdirs does nothing when the folder exists, so save can be called several times in one
        // test.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The main looper is idled after the broadcast, so any receiver has handled the new file
        // before a screen opens.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    private ImagePreviewActivity preview(File file) {
        // The preview takes the file's path in its path extra.
        return Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(app, ImagePreviewActivity.class).putExtra("path", file.getPath())).setup().get();
    }

    @Test
    public void previewSharesThroughTheFileProvider() throws Exception {
        File file = save("1.png");
        ImagePreviewActivity preview = preview(file);
        // The image loads asynchronously, so the share click waits until a drawable is set.
        TestSupport.waitFor(() -> ((android.widget.ImageView) preview.findViewById(R.id.img)).getDrawable() != null);
        preview.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must be shared as a content URI under the package's .provider authority,
        // with read permission granted to the receiver.
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void previewDeleteRemovesTheFileAndCloses() throws Exception {
        File file = save("2.png");
        ImagePreviewActivity preview = preview(file);
        preview.findViewById(R.id.rl_delete).performClick();
        // Confirming with rl_yes must delete the file and finish the screen right after the click,
        // without idling the looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        assertFalse(file.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void homeFinishesTheOtherScreens() throws Exception {
        File file = save("3.png");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ImagePreviewActivity preview = preview(file);
        // Home must also finish the list screen, which was not the one clicked.
        preview.findViewById(R.id.rl_home).performClick();
        assertTrue(myWork.isFinishing());
        assertTrue(preview.isFinishing());
    }

    /**
     * Lays out and polls until the adapter is set and every item has a bound child view; this can
     * finish only when all items fit on screen, as the few small files here do.
     */
    private static RecyclerView grid(MyWorkActivity myWork) throws InterruptedException {
        RecyclerView grid = myWork.findViewById(R.id.rv_data);
        TestSupport.waitFor(() -> {
            TestSupport.layOut(myWork);
            return grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount();
        });
        return grid;
    }

    @Test
    public void myWorkListsOpensAndDeletes() throws Exception {
        save("100.png");
        save("200.png");
        List<String> expected = new ArrayList<>();
        // The expected order is the reverse of the order listFiles returns.
        for (File f : folder.listFiles()) expected.add(f.getName());
        Collections.reverse(expected);
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        RecyclerView grid = grid(myWork);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_filename)).getText().toString());
        }
        assertEquals(expected, shown);

        grid.getChildAt(0).findViewById(R.id.rl_img).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), open.getComponent().getClassName());
        // Opening an item passes that file's full path.
        assertEquals(new File(folder, expected.get(0)).getPath(), open.getStringExtra("path"));

        grid.getChildAt(0).findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        assertFalse(new File(folder, expected.get(0)).exists());
        // After one of the two items is deleted, the adapter count drops to 1 asynchronously, so
        // the test polls for it.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1);

        myWork.findViewById(R.id.rl_delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        // Delete all empties the folder, the empty view then appears, and a further delete all
        // only shows a toast.
        assertEquals(0, folder.listFiles().length);
        TestSupport.waitFor(() -> myWork.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        myWork.findViewById(R.id.rl_delete_all).performClick();
        assertEquals("No files to delete", ShadowToast.getTextOfLatestToast());
    }
}
