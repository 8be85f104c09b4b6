package com.syviza.tools.funny.camera;

import android.os.Environment;
import android.provider.MediaStore;
import android.provider.standin.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it (for the tests and the start runner, by Robolectric's "Test"
 * naming rule): the app's own Application, plus the media provider stand-in in place of the host's, and external storage laid out
 * as on a device.
 */
public class TestFireBaseInitializeApp extends FireBaseInitializeApp {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // as on a device, Pictures lies inside the external storage that FileProvider's external-path names
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }
}
