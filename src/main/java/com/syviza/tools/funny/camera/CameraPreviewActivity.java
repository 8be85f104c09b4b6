/*
 * Shows a camera bitmap and its overlay that were handed over in AppHelper, and saves the combined
 * result. After layout, loadPreviewImages puts both bitmaps into views and scales the overlay to
 * the camera bitmap's size. The save button opens a confirm dialog; on yes, Async_save shows a
 * loader and runs takeScreenShot on the UI thread, which draws the rl_ss container into a bitmap.
 * saveImg writes that bitmap as a PNG under the Pictures folder and asks the media scanner to
 * index it. It then stores a file URI in AppHelper.pick_uri and replaces this screen with
 * GalleryActivity.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.utils.PhUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CameraPreviewActivity extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the last instance created.
     */
    public static Activity camera_preview_activity;

    Animation pushanim;
    RelativeLayout rl_back, rl_save, rl_ss;
    ImageView img_overlay;

    /**
     * Static, so any class can reach the current camera image view.
     */
    public static ImageView img_camera;

    File destination;
    /**
     * Holds the full path of the latest file written by saveImg, as directory plus "/" plus file
     * name.
     */
    static String savedPath = null;

    Animation slide_down, slide_up;
    Dialog dialog_loader;
    LottieAnimationView lottie_loader;
    Dialog dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        camera_preview_activity = this;
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        // Not cancelable, so the loader stays up until Async_save dismisses it in onPostExecute.
        dialog_loader = new Dialog(this, R.style.TransparentBackground);
        dialog_loader.setContentView(R.layout.dialog_loader);
        dialog_loader.setCancelable(false);
        lottie_loader = dialog_loader.findViewById(R.id.lottie);

        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_camera = findViewById(R.id.img_camera);
        img_overlay = findViewById(R.id.img_overlay);
        rl_save = findViewById(R.id.rl_save);
        rl_ss = findViewById(R.id.rl_ss);

        // Wait until the layout is ready
        img_camera.post(this::loadPreviewImages);

        rl_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                DialogSave();

            }
        });
    }

    // -------------------- LOAD PREVIEW IMAGES --------------------
    private void loadPreviewImages() {
        // Both bitmaps come from AppHelper; either may be null, and each view is filled only when
        // its bitmap exists.
        Bitmap cameraBitmap = AppHelper.selected_camera_bitmap;
        Bitmap overlayBitmap = AppHelper.selected_camera_overlay;

        // Set camera bitmap
        if (cameraBitmap != null) {
            img_camera.setImageBitmap(cameraBitmap);
            img_camera.setAdjustViewBounds(true);
        }

        // Set overlay bitmap if available
        if (overlayBitmap != null) {
            img_overlay.setImageBitmap(overlayBitmap);
            img_overlay.setAdjustViewBounds(true);

            // Ensure overlay exactly matches camera image size
            if (cameraBitmap != null) {
                // Example: a 720x1280 overlay on a 1080x1920 camera bitmap is scaled to 1080x1920,
                // so the two views line up.
                if (overlayBitmap.getWidth() != cameraBitmap.getWidth() ||
                        overlayBitmap.getHeight() != cameraBitmap.getHeight()) {

                    Bitmap scaledOverlay = Bitmap.createScaledBitmap(
                            overlayBitmap,
                            cameraBitmap.getWidth(),
                            cameraBitmap.getHeight(),
                            true
                    );

                    // The old overlay is recycled only when a new bitmap was created, so a bitmap
                    // still in use is never freed.
                    if (scaledOverlay != overlayBitmap) {
                        overlayBitmap.recycle();
                    }

                    // Save updated overlay
                    AppHelper.selected_camera_overlay = scaledOverlay;
                    img_overlay.setImageBitmap(scaledOverlay);
                }
            }
        }
    }

    // -------------------- SAVE CONFIRMATION DIALOG --------------------
    private void DialogSave() {
        dialog1 = new Dialog(CameraPreviewActivity.this);
        // The dialog's own background is made transparent so the confirm layout defines the
        // visible shape.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_confirm);

        TextView tv_msg = dialog1.findViewById(R.id.tv_msg);
        RelativeLayout rl_ok = dialog1.findViewById(R.id.rl_yes);
        RelativeLayout rl_no = dialog1.findViewById(R.id.rl_no);

        tv_msg.setText("Do you want to save this image ?");

        rl_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(pushanim);
                dialog1.dismiss();
                // The dialog is dismissed before the save starts, so only the loader is on screen
                // while saving.
                new Async_save().execute();
            }
        });

        rl_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(pushanim);
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    // -------------------- BITMAP CAPTURE --------------------
    public static Bitmap loadBitmapFromView(View v) {
        try {
            Bitmap returnedBitmap;
            // A view not yet measured has height 0, so it is measured with UNSPECIFIED specs and
            // laid out at 0,0 at its own natural size.
            if (v.getMeasuredHeight() <= 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(returnedBitmap);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
            } else {
                // A laid-out view is drawn at its current width and height, keeping its position
                // in the parent.
                returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(returnedBitmap);
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                v.draw(c);
            }
            return returnedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // -------------------- TAKE SCREENSHOT --------------------
    private void takeScreenShot() {
        // Resolves a subfolder of the shared Pictures directory from the AppConstants folder
        // names, trimming the app folder name, and creates it if needed.
        File file_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + AppConstants.app_folder_name.trim() + File.separator + AppConstants.snap_folder_name);
        if (!file_dir.exists()) file_dir.mkdirs();
        destination = file_dir;

        // The captured view is rl_ss, which contains both image views, so the saved file holds the
        // camera image with the overlay on top.
        Bitmap bitmap = loadBitmapFromView(rl_ss);
        if (bitmap != null) {
            // The file name is the current time in milliseconds followed by ".png".
            String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
            saveImg(bitmap, now + ".png");
        } else {
            runOnUiThread(() -> Toast.makeText(this, "Something will wrong.. try again..", Toast.LENGTH_SHORT).show());
        }
    }

    // -------------------- SAVE IMAGE --------------------
    public void saveImg(Bitmap bitmap, String fileName) {
        // destination is set by takeScreenShot, so this method expects that to have run first.
        if (!destination.exists()) destination.mkdirs();
        try {
            savedPath = destination.toString() + "/" + fileName;
            FileOutputStream fileOutputStream = new FileOutputStream(savedPath);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            try {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            Toast.makeText(this, "Something will wrong.. try again..", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            Toast.makeText(this, "Something will wrong.. try again..", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only when the file was written.
        RefreshGallery(savedPath);
        AppHelper.pick_uri = Uri.parse("file://" + savedPath);
        PhUtils.sendAnalyticsEvent("photo_saved");
        // Called before GalleryScreen with a value of 1000, while this activity is still the
        // current context.
        PhUtils.showHappyMomentOnNextActivity(CameraPreviewActivity.this, 1000);
        GalleryScreen();
    }

    // -------------------- ASYNC TASK --------------------
    public class Async_save extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loader is visible when the
            // capture is posted.
            dialog_loader.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Views are drawn only on the UI thread, so the capture and save run there; the
            // loader closes after them.
            runOnUiThread(CameraPreviewActivity.this::takeScreenShot);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            dialog_loader.dismiss();
        }
    }

    // -------------------- REFRESH GALLERY --------------------
    public void RefreshGallery(String path) {
        // Sends a media-scanner broadcast for the new file so it shows up in gallery apps.
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(new File(path)));
        sendBroadcast(i);
    }

    private void GalleryScreen() {
        Intent ii = new Intent(this, GalleryActivity.class);
        startActivity(ii);
        finish();
    }

    @Override
    public void onBackPressed() {
        BackScreen();
        // BackScreen has already finished the activity and set the exit transition; the later
        // zero-duration override is the last transition call made here.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        finish();
        AppConstants.overridePendingTransitionExit(CameraPreviewActivity.this);
    }
}
