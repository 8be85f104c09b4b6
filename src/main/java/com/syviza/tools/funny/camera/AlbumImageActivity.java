/*
 * Shows a live camera preview with a distorting GPUImage filter, starting with the FISH filter,
 * and offers three exits: the system photo picker, the full camera screen and back. The preview is
 * bound in onStart and unbound in onStop, and also before each screen change, with previewActive
 * keeping bind and unbind from running twice. A picked or cropped image is handed on through the
 * static AppHelper fields mirror_path and pick_uri before MirrorActivity opens and this activity
 * finishes. FilterListTools reaches this screen through the LiveFilterHost interface, which is
 * registered in onCreate and cleared in onDestroy.
 */
package com.syviza.tools.funny.camera;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.funny.camera.Camera.live.LiveFilterCameraController;
import com.syviza.tools.funny.camera.Camera.live.LiveFilterHost;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.FilterListTools;
import com.syviza.tools.funny.camera.Classes.GPUImageFilterTools;
import com.syviza.tools.funny.camera.utils.PhUtils;
import com.yalantis.ucrop.UCrop;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AlbumImageActivity extends AppCompatActivity implements LiveFilterHost {
    /**
     * Set in onCreate and reset to null in onDestroy, so it refers to this activity only while it
     * exists.
     */
    @SuppressLint("StaticFieldLeak")
    public static AlbumImageActivity album_activity;
    private RelativeLayout rel_Gallery_layout;
    private RelativeLayout rel_live_camera;
    private RelativeLayout rl_back;
    private ActivityResultLauncher<PickVisualMediaRequest> launcher;

    private GLSurfaceView glSurfaceView;
    private LiveFilterCameraController cameraController;
    /**
     * True only between a bind and the matching unbind on cameraController.
     */
    private boolean previewActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_images);

        album_activity = this;

        // GL camera preview
        glSurfaceView = findViewById(R.id.glSurfaceView);
        cameraController = new LiveFilterCameraController(this);

        // Registers this activity so filter changes from FilterListTools arrive in
        // applyLiveFilter.
        FilterListTools.setLiveFilterHost(this);
        GPUImageFilter defaultFilter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.FISH);
        cameraController.setFilter(defaultFilter);

        rl_back = findViewById(R.id.rl_back);
        rel_live_camera = findViewById(R.id.rel_livecamera);
        rel_Gallery_layout = findViewById(R.id.Gallery_layout);

        // The listener reads launcher only when clicked, so it is already assigned by the
        // registration below.
        rel_Gallery_layout.setOnClickListener(view -> {
            stopPreview();
            PhUtils.ignoreNextAppStart();
            launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        });

        rel_live_camera.setOnClickListener(view -> {
            stopPreview();
            startActivity(new Intent(AlbumImageActivity.this, FunnyCameraActivity.class));
        });

        rl_back.setOnClickListener(view -> onBackPressed());

        // Registered in onCreate, because registerForActivityResult has to run before the activity
        // is started.
        launcher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), pick_uri -> {
            // A null URI means the picker closed with nothing chosen, so the preview is brought
            // back.
            if (pick_uri == null) {
                Toast.makeText(this, "No image Selected", Toast.LENGTH_SHORT).show();
                startPreview();
                return;
            }

            stopPreview();
            // May store null when the provider gives no row or no DATA value; pick_uri is set
            // either way.
            AppHelper.mirror_path = getRealPathFromUri(AlbumImageActivity.this, pick_uri);
            AppHelper.pick_uri = pick_uri;
            MirrorScreen();
        });
    }

    // Camera preview control
    private void startPreview() {
        // Guarded so a second call, such as from onStart after a cancelled pick, does not bind the
        // camera twice.
        if (!previewActive) {
            cameraController.bind(this, glSurfaceView);
            previewActive = true;
        }
    }

    private void stopPreview() {
        if (previewActive) {
            cameraController.unbind();
            previewActive = false;
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. Returns null when the resolver gives no
     * cursor or no row.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Finishing here means back from MirrorActivity does not return to this screen.
     */
    private void MirrorScreen() {
        stopPreview();
        startActivity(new Intent(AlbumImageActivity.this, MirrorActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView needs these lifecycle calls forwarded so its render thread pauses and
        // resumes with the activity.
        if (glSurfaceView != null) glSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        if (glSurfaceView != null) glSurfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is held only while the screen is visible; onStop releases it.
        startPreview();
    }

    @Override
    protected void onStop() {
        stopPreview();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so a filter chosen during teardown does not reach a controller that is
        // shutting down.
        FilterListTools.setLiveFilterHost(null);
        stopPreview();
        cameraController.shutdown();
        album_activity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uCrop request is handled; other request codes go no further than the super
        // call.
        if (requestCode == UCrop.REQUEST_CROP) {
            try {
                if (resultCode == RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        // Uses the path part of the output URI, which is taken to be a file path
                        // here.
                        AppHelper.mirror_path = resultUri.getPath();
                        AppHelper.pick_uri = resultUri;
                        MirrorScreen();
                    } else {
                        startPreview();
                    }
                } else {
                    startPreview();
                }
            } catch (Exception e) {
                Log.e("UCropError", "Error handling UCrop result: " + e.getMessage());
                startPreview();
            }
        }
    }


    // LiveFilterHost implementation
    @Override
    public void applyLiveFilter(GPUImageFilter filter) {
        // Replaces the filter on the running preview; it is also used for the default filter in
        // onCreate.
        cameraController.setFilter(filter);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so this stop, finish and zero-duration transition replace the
        // default back handling.
        stopPreview();
        finish();
        overridePendingTransition(0, 0);
    }
}
