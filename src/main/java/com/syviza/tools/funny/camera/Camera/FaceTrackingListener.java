/*
 * Callbacks a face tracker fires to report head movement direction, a good smile, and detection
 * errors.
 */
package com.syviza.tools.funny.camera.Camera;

public interface FaceTrackingListener {
    void onFaceUpMove();

    void onFaceDownMove();

    void onFaceLeftMove();

    void onFaceRightMove();

    void onGoodSmile();

    void onMultipleFaceError();

    void onEyeCloseError();

    void onMouthOpenError();
}
