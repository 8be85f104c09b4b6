/*
 * Answers whether the device has a front or back camera by scanning the camera2 service's camera
 * ids for one whose lens facing matches.
 */
package com.syviza.tools.funny.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** Which cameras the device has. */
public class CameraHelper {
    private final CameraManager cameraManager;

    public CameraHelper(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public boolean hasFrontCamera() {
        return hasCamera(CameraCharacteristics.LENS_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(CameraCharacteristics.LENS_FACING_BACK);
    }

    /**
     * Returns true on the first match. A camera that reports no lens facing is skipped, and a
     * CameraAccessException counts as no camera.
     */
    private boolean hasCamera(int facing) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Integer lensFacing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == facing) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            return false;
        }
        return false;
    }
}
