/*
 * Shows an info screen with the app's version name and three rows that hand off to PhUtils for
 * sharing the app, showing a rating dialog and opening further settings. All setup runs inside a
 * single try block in SetView, so an exception at any step is printed and every step after it is
 * skipped.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.funny.camera.utils.PhUtils;

public class InfoActivity extends AppCompatActivity {
    /**
     * Holds this instance statically from SetView on; nothing in this class resets it.
     */
    public static Activity info_activity;
    RelativeLayout rel_share_app, rel_rate_us, rel_more_settings;
    TextView txt_version_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        try {
            setContentView(R.layout.activity_info);
            info_activity = this;
            rel_share_app = findViewById(R.id.setting_rel_share_app);
            rel_rate_us = findViewById(R.id.setting_rel_rate_us);
            rel_more_settings = findViewById(R.id.setting_rel_more_settings);
            txt_version_name = findViewById(R.id.setting_txt_version);
            // Reads this package's own info. A NameNotFoundException here is caught below, and the
            // listeners after this line are then never attached.
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // When versionName is null, the version text is hidden instead of showing an empty
            // label.
            if (pkgInfo.versionName != null) {
                txt_version_name.setVisibility(View.VISIBLE);
                txt_version_name.setText(pkgInfo.versionName);
            } else {
                txt_version_name.setVisibility(View.GONE);
            }
            rel_share_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhUtils.shareMyApp(InfoActivity.this);
                }
            });
            rel_rate_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhUtils.showRateDialog(getSupportFragmentManager());
                }
            });
            rel_more_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhUtils.openPhSettings(InfoActivity.this);
                }
            });
        } catch (Exception e) {
            // Only the stack trace is printed; the screen stays open with whatever setup finished
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Suppresses the closing transition so the screen disappears without animation.
        overridePendingTransition(0, 0);
    }
}
