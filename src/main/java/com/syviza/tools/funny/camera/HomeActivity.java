/*
 * Home screen that wires four buttons to screens. Two of them wait for the camera permission
 * before opening, and the other two open at once. Every screen opens through open, which also
 * applies the shared enter transition.
 */
package com.syviza.tools.funny.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.funny.camera.utils.PhUtils;

import java.util.Collections;

/**
 * Home screen: opens the sticker camera, the funny camera, My Work and the info screen.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_sticker_camera).setOnClickListener(v -> openWithCamera(CameraActivity.class));
        // This button leads to AlbumImageActivity, yet it still waits on the camera permission.
        findViewById(R.id.btn_funny_camera).setOnClickListener(v -> openWithCamera(AlbumImageActivity.class));
        findViewById(R.id.btn_my_work).setOnClickListener(v -> open(MyWorkActivity.class));
        findViewById(R.id.btn_info).setOnClickListener(v -> open(InfoActivity.class));
    }

    private void open(Class<? extends Activity> screen) {
        startActivity(new Intent(this, screen));
        AppConstants.overridePendingTransitionEnter(this);
    }

    /** The camera screens open only once the camera permission is granted. */
    private void openWithCamera(Class<? extends Activity> screen) {
        PhUtils.requestPermissions(this, Collections.singletonList(Manifest.permission.CAMERA),
                (granted, permissions, settingsDialogDeclined) -> {
                    // A denied request opens nothing; the other two callback values go unused.
                    if (granted) {
                        open(screen);
                    }
                });
    }
}
