/*
 * Shows a live camera preview on a GLSurfaceView with a selectable GPU filter, and saves a
 * capture. LiveFilterCameraController is bound in onStart, unbound in onStop and shut down in
 * onDestroy, while the GL surface is paused and resumed with the activity. Filter choices reach
 * the controller through applyLiveFilter, after this activity registers itself as the
 * LiveFilterHost in FilterListTools. A successful capture stores its Uri in AppHelper.pick_uri and
 * switches to GalleryActivity.
 */
package com.syviza.tools.funny.camera;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Camera.live.LiveFilterCameraController;
import com.syviza.tools.funny.camera.Camera.live.LiveFilterHost;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.CameraSettingPreferences;
import com.syviza.tools.funny.camera.Classes.FilterListTools;
import com.syviza.tools.funny.camera.adapter.FilterAdapter;
import com.syviza.tools.funny.camera.utils.PhUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FunnyCameraActivity extends AppCompatActivity implements LiveFilterHost {
    private CameraHelper mCameraHelper;
    /**
     * Cleared in onDestroy, so it is null once the screen is destroyed.
     */
    public static FunnyCameraActivity camera_activity;

    private GLSurfaceView glSurfaceView;
    private RecyclerView mFilterListView;
    private RelativeLayout button_capture, rel_mirror_effect, RotateCamera, Effectlist;
    private LiveFilterCameraController cameraController;
    /**
     * Holds the flash setting, which decides the torch state each time the camera binds.
     */
    private String mFlashMode;
    private Animation objAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_camera);
        camera_activity = this;
        objAnimation = AnimationUtils.loadAnimation(FunnyCameraActivity.this, R.anim.view_push);

        // A fresh start reads the saved preference. A recreated screen keeps the value it saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mFlashMode = CameraSettingPreferences.getCameraFlashMode(getApplicationContext());
        } else {
            mFlashMode = savedInstanceState.getString("flash_mode");
        }

        button_capture = findViewById(R.id.rl_capture);
        rel_mirror_effect = findViewById(R.id.rl_mirror_effects);
        RotateCamera = findViewById(R.id.rl_camera_front);
        Effectlist = findViewById(R.id.rl_effect_img);

        glSurfaceView = findViewById(R.id.glSurfaceView);
        cameraController = new LiveFilterCameraController(this);
        // Cleared again in onDestroy so FilterListTools does not keep a destroyed screen as its
        // host.
        FilterListTools.setLiveFilterHost(this);

        mCameraHelper = new CameraHelper(this);
        // Toggles only the visibility of the effect-list view.
        rel_mirror_effect.setOnClickListener(v -> {
            if (Effectlist.getVisibility() == View.VISIBLE) {
                Effectlist.setVisibility(View.GONE);
            } else {
                Effectlist.setVisibility(View.VISIBLE);
            }
        });

        button_capture.setOnClickListener(v -> {
            // The button stays disabled until one of the two callbacks runs, so a second capture
            // cannot start while one is pending. Both callbacks hide the progress bar again.
            button_capture.setEnabled(false);
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            cameraController.capture(FunnyCameraActivity.this, new LiveFilterCameraController.CaptureCallback() {
                @Override
                public void onSuccess(Uri pick_uri) {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                    button_capture.setEnabled(true);
                    AppHelper.pick_uri = pick_uri;
                    Toast.makeText(FunnyCameraActivity.this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
                    PhUtils.showHappyMomentOnNextActivity(FunnyCameraActivity.this, 1000);
                    GalleryScreen();
                }

                @Override
                public void onError(String message) {
                    button_capture.setEnabled(true);
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                    Toast.makeText(FunnyCameraActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        });
        RotateCamera.setOnClickListener(v -> {
            // On this device model the camera is never switched; only a message is shown.
            if (Build.MODEL.equalsIgnoreCase("Nexus 6")) {
                Toast.makeText(FunnyCameraActivity.this, "Filter Not Support to your Back Camera", Toast.LENGTH_SHORT).show();
            } else {
                cameraController.switchCamera();
            }
        });
        // Switching needs both cameras, so the control is hidden if either one is missing.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            RotateCamera.setVisibility(View.GONE);
        }

        initFilterLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraController.bind(FunnyCameraActivity.this, glSurfaceView);
        // The torch is on only when the mode is exactly "on".
        cameraController.setTorchEnabled("on".equals(mFlashMode));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL surface follows the activity's resume and pause.
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        cameraController.unbind();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The host is cleared before shutdown, so no filter is forwarded to a controller that is
        // shutting down.
        FilterListTools.setLiveFilterHost(null);
        cameraController.shutdown();
        camera_activity = null;
        super.onDestroy();
    }

    private void initFilterLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mFilterListView = findViewById(R.id.filter_listView);
        mFilterListView.setLayoutManager(layoutManager);
        FilterAdapter adapter = new FilterAdapter(this, FilterListTools.filterList());
        mFilterListView.setAdapter(adapter);
    }

    @Override
    public void applyLiveFilter(GPUImageFilter filter) {
        cameraController.setFilter(filter);
    }

    /**
     * Ignores a null filter, so the current one stays active.
     */
    public void switchFilterTo(GPUImageFilter filter) {
        if (filter != null) {
            applyLiveFilter(filter);
        }
    }

    /**
     * Opens the gallery, closes any open album screen and then finishes this screen.
     */
    public void GalleryScreen() {
        startActivity(new Intent(FunnyCameraActivity.this, GalleryActivity.class));
        if (AlbumImageActivity.album_activity != null) {
            AlbumImageActivity.album_activity.finish();
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the flash mode across recreation; onCreate reads it back under the same key.
        outState.putString("flash_mode", mFlashMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes without a transition animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }
}
