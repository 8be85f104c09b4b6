/*
 * Drives a CameraX controller that sends frames to an ML Kit face detector and draws the chosen
 * face on a graphic overlay. It also takes still photos paired with a bitmap of an overlay view.
 * bind sets up the overlay graphic, detector, analyzer and camera and binds them to a lifecycle.
 * unbind stops analysis and detaches the camera, while shutdown also closes the detector and drops
 * the view references, so bind must run again before reuse. Analysis results arrive on the main
 * executor and are filtered by a generation counter, and capture allows one photo at a time
 * through an atomic flag.
 */
package com.syviza.tools.funny.camera.Camera.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.syviza.tools.funny.camera.Camera.FaceGraphic;
import com.syviza.tools.funny.camera.Camera.GraphicOverlay;
import com.syviza.tools.funny.camera.Camera.capture.CaptureBitmapUtils;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class StickerCameraController {

  private static final String TAG = "StickerCamera";
  /**
   * A face is cleared only on the seventh empty frame in a row, since the check is strictly
   * greater than this.
   */
  private static final int MAX_MISSED_FACE_FRAMES = 6;

  private final Context appContext;

  /**
   * Single worker thread on which the analyzer runs and on which image capture callbacks arrive.
   */
  private final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();

  /**
   * Set from the moment a capture is accepted until its result is delivered or it fails, so a
   * second request is rejected instead of overlapping.
   */
  private final AtomicBoolean captureInProgress = new AtomicBoolean(false);
  /**
   * Incremented on each bind and unbind; each analyzer captures the value current at its creation,
   * and results carrying an older value are dropped.
   */
  private final AtomicInteger analysisGeneration = new AtomicInteger(0);

  private LifecycleCameraController cameraController;
  private LifecycleOwner lifecycleOwner;
  private PreviewView previewView;
  private GraphicOverlay graphicOverlay;
  private FaceGraphic faceGraphic;
  private FaceDetector faceDetector;

  private int lensFacing = CameraSelector.LENS_FACING_FRONT;
  private boolean torchEnabled;
  /**
   * Cleared by unbind; while false, every analysis result is discarded.
   */
  private volatile boolean analysisActive;
  /**
   * Records whether faceGraphic is already in the overlay, so repeated binds do not add it twice.
   */
  private boolean faceGraphicAdded;
  /**
   * Tracking id of the face last followed, kept so the same face stays selected while several are
   * visible; reset on bind, unbind and camera switch.
   */
  private Integer preferredTrackingId;
  /**
   * Consecutive analysis results with no faces, reset to zero as soon as a face is seen.
   */
  private int missedFaceFrames;

  public StickerCameraController(Context context) {
    // Only the application context is kept, so the controller holds no activity.
    this.appContext = context.getApplicationContext();
  }

  public void bind(
      @NonNull LifecycleOwner lifecycleOwner,
      @NonNull PreviewView previewView,
      @NonNull GraphicOverlay graphicOverlay,
      @NonNull Context sceneContext) {
    // Binding again with the same owner and preview while analysis is live only refreshes the
    // overlay size and keeps the existing analyzer and camera binding.
    if (this.lifecycleOwner == lifecycleOwner
        && this.previewView == previewView
        && cameraController != null
        && analysisActive) {
      updateOverlayViewSize();
      return;
    }

    this.lifecycleOwner = lifecycleOwner;
    this.previewView = previewView;
    this.graphicOverlay = graphicOverlay;

    // The graphic and its overlay membership survive unbind, so only the first bind after
    // construction or shutdown creates and adds it.
    if (faceGraphic == null) {
      faceGraphic = new FaceGraphic(graphicOverlay, sceneContext.getApplicationContext());
    }
    if (!faceGraphicAdded) {
      graphicOverlay.add(faceGraphic);
      faceGraphicAdded = true;
    }

    ensureFaceDetector();

    // Tracking state is reset so the first face seen after this bind is picked afresh.
    analysisActive = true;
    preferredTrackingId = null;
    missedFaceFrames = 0;

    // The controller is created once and reused across binds, with the capture and analysis use
    // cases enabled.
    if (cameraController == null) {
      cameraController = new LifecycleCameraController(appContext);
      cameraController.setEnabledUseCases(
          CameraController.IMAGE_CAPTURE | CameraController.IMAGE_ANALYSIS);
    }

    // The result callback below captures this generation, which makes any analyzer from an earlier
    // bind stale.
    int generation = analysisGeneration.incrementAndGet();
    // The detector is captured too, so results are also dropped once this detector is replaced or
    // closed.
    FaceDetector detector = faceDetector;
    if (detector == null) {
      return;
    }

    // View-referenced coordinates make the analyzer report faces in PreviewView coordinates,
    // matching setViewCoordinates(true) on the overlay; results are delivered on the main thread.
    MlKitAnalyzer analyzer =
        new MlKitAnalyzer(
            List.of(detector),
            ImageAnalysis.COORDINATE_SYSTEM_VIEW_REFERENCED,
            ContextCompat.getMainExecutor(appContext),
            result -> handleAnalysisResult(generation, detector, result));

    // The old analyzer is removed before the new one is installed. The selector follows the
    // current lensFacing, which switchCamera may have changed while unbound.
    cameraController.clearImageAnalysisAnalyzer();
    cameraController.setImageAnalysisAnalyzer(cameraExecutor, analyzer);
    cameraController.setCameraSelector(buildCameraSelector());
    previewView.setController(cameraController);

    cameraController.bindToLifecycle(lifecycleOwner);

    // Posted so the preview has a chance to be laid out before its size is read.
    previewView.post(this::updateOverlayViewSize);
  }

  private void ensureFaceDetector() {
    if (faceDetector != null) {
      return;
    }
    // Fast mode with all landmarks and no classification. Tracking is enabled so faces carry ids
    // for selectTrackedFace, and a minimum face size of 0.15 relative to the image is set.
    FaceDetectorOptions options =
        new FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
            .enableTracking()
            .setMinFaceSize(0.15f)
            .build();
    faceDetector = FaceDetection.getClient(options);
  }

  private CameraSelector buildCameraSelector() {
    return new CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .build();
  }

  /**
   * Gives the overlay the facing opposite to the lens in use; for example, the FRONT lens yields
   * BACK.
   */
  private int overlayFacing() {
    return lensFacing == CameraSelector.LENS_FACING_FRONT
        ? CameraSelector.LENS_FACING_BACK
        : CameraSelector.LENS_FACING_FRONT;
  }

  /**
   * If the preview has no size yet, this reposts itself to a later main-thread message and repeats
   * until both sides are positive.
   */
  private void updateOverlayViewSize() {
    if (graphicOverlay == null || previewView == null) {
      return;
    }
    int width = previewView.getWidth();
    int height = previewView.getHeight();
    if (width <= 0 || height <= 0) {
      previewView.post(this::updateOverlayViewSize);
      return;
    }
    graphicOverlay.setViewCoordinates(true);
    graphicOverlay.setCameraInfo(width, height, overlayFacing());
  }

  /**
   * Results are ignored after unbind, once a newer bind has replaced this analyzer, after shutdown
   * has removed the graphic, or when the detector is no longer the current one.
   */
  private void handleAnalysisResult(
      int generation, FaceDetector detector, MlKitAnalyzer.Result result) {
    if (!analysisActive
        || generation != analysisGeneration.get()
        || faceGraphic == null
        || detector != faceDetector) {
      return;
    }

    // An error is only logged; it neither counts as a missed frame nor clears the face.
    Throwable error = result.getThrowable(detector);
    if (error != null) {
      Log.w(TAG, "Face detection error", error);
      return;
    }

    List<Face> faces = result.getValue(detector);
    // Short gaps keep the last face drawn: with the limit of 6, empty frames one to six leave it
    // and the seventh clears it. The counter keeps rising after that, so every further empty frame
    // clears again.
    if (faces == null || faces.isEmpty()) {
      missedFaceFrames++;
      if (missedFaceFrames > MAX_MISSED_FACE_FRAMES) {
        faceGraphic.clearFace();
      }
      return;
    }

    missedFaceFrames = 0;
    Face face = selectTrackedFace(faces);
    if (face == null) {
      return;
    }

    faceGraphic.updateMlKitFace(face);
  }

  /**
   * Prefers the face whose tracking id matches the remembered one; otherwise it takes the first
   * face and remembers its id, if any. With remembered id 3 and faces 5 and 3, face 3 wins. If
   * face 3 leaves, face 5 is chosen and becomes preferred. A face without an id is returned but
   * leaves the preference unchanged.
   */
  private Face selectTrackedFace(List<Face> faces) {
    if (preferredTrackingId != null) {
      for (Face face : faces) {
        Integer trackingId = face.getTrackingId();
        if (trackingId != null && trackingId.equals(preferredTrackingId)) {
          return face;
        }
      }
    }
    Face fallback = faces.get(0);
    Integer trackingId = fallback.getTrackingId();
    if (trackingId != null) {
      preferredTrackingId = trackingId;
    }
    return fallback;
  }

  /**
   * Analysis is stopped first, so results already queued on the main thread fail the generation
   * check. The camera is then detached and released and the drawn face erased, while the detector,
   * controller and views stay for a later bind.
   */
  public void unbind() {
    analysisActive = false;
    analysisGeneration.incrementAndGet();
    missedFaceFrames = 0;
    preferredTrackingId = null;

    if (previewView != null) {
      previewView.setController(null);
    }
    if (cameraController != null) {
      cameraController.clearImageAnalysisAnalyzer();
      cameraController.unbind();
    }
    if (faceGraphic != null) {
      faceGraphic.clearFace();
    }
  }

  /**
   * Because faceDetector, faceGraphic and cameraController become null, a later bind builds a new
   * detector, graphic and controller.
   */
  public void shutdown() {
    unbind();
    closeFaceDetectorAsync();
    if (graphicOverlay != null && faceGraphic != null) {
      graphicOverlay.remove(faceGraphic);
    }
    faceGraphicAdded = false;
    faceGraphic = null;
    cameraController = null;
    lifecycleOwner = null;
    previewView = null;
    graphicOverlay = null;
  }

  private void closeFaceDetectorAsync() {
    // The field is cleared before the close is queued, so pending results fail the detector check
    // and a later bind creates a fresh detector; close failures are only logged.
    FaceDetector detector = faceDetector;
    faceDetector = null;
    if (detector == null) {
      return;
    }
    ContextCompat.getMainExecutor(appContext).execute(
        () -> {
          try {
            detector.close();
          } catch (Exception e) {
            Log.w(TAG, "Face detector close failed", e);
          }
        });
  }

  /**
   * BACK becomes FRONT and anything else becomes BACK. The selector and the overlay facing are
   * reapplied only while a controller and owner exist; otherwise the new facing takes effect at
   * the next bind.
   */
  public void switchCamera() {
    lensFacing =
        lensFacing == CameraSelector.LENS_FACING_BACK
            ? CameraSelector.LENS_FACING_FRONT
            : CameraSelector.LENS_FACING_BACK;
    preferredTrackingId = null;
    if (cameraController != null && lifecycleOwner != null) {
      cameraController.setCameraSelector(buildCameraSelector());
      updateOverlayViewSize();
    }
  }

  public void setTorchEnabled(boolean enabled) {
    torchEnabled = enabled;
    applyTorch();
  }

  private void applyTorch() {
    // Until the controller has a camera, getCameraControl returns null and the torch state is only
    // stored.
    if (cameraController != null && cameraController.getCameraControl() != null) {
      cameraController.getCameraControl().enableTorch(torchEnabled);
    }
  }

  /**
   * Delivers onSuccess with the photo and a photo-sized overlay, or onError, always on the main
   * thread and only while owner is at least STARTED.
   */
  public void capture(
      @NonNull LifecycleOwner owner,
      @NonNull View overlayHost,
      @NonNull CaptureCallback callback) {
    // compareAndSet both checks and claims the single capture slot. When another capture holds it,
    // the flag is left for that capture to reset.
    if (cameraController == null
        || graphicOverlay == null
        || !captureInProgress.compareAndSet(false, true)) {
      deliverError(owner, callback, "Camera not ready");
      return;
    }

    // Readiness is checked again on the main thread because unbind or shutdown may have run in
    // between; every early exit releases the flag.
    ContextCompat.getMainExecutor(appContext).execute(
        () -> {
          LifecycleCameraController controller = cameraController;
          if (!isLifecycleActive(owner) || controller == null || !controller.isImageCaptureEnabled()) {
            captureInProgress.set(false);
            deliverError(owner, callback, "Camera not ready");
            return;
          }

          // The callback runs on cameraExecutor, so decoding the image stays off the main thread.
          controller.takePicture(
              cameraExecutor,
              new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
                  Bitmap photo = null;
                  try {
                    photo = imageProxyToBitmap(imageProxy);
                    if (photo == null) {
                      captureInProgress.set(false);
                      deliverError(owner, callback, "Failed to decode capture");
                      return;
                    }
                    Bitmap capturedPhoto = photo;

                    // The overlay view must be drawn on the main thread, so composition is posted
                    // there. The outer finally closes the proxy right after posting, so only the
                    // decoded bitmap is used here.
                    ContextCompat.getMainExecutor(appContext).execute(
                        () -> {
                          // If the owner stopped meanwhile, the photo is recycled and no callback
                          // is made.
                          if (!isLifecycleActive(owner)) {
                            capturedPhoto.recycle();
                            captureInProgress.set(false);
                            return;
                          }
                          try {
                            Bitmap overlayRaw = captureViewBitmap(overlayHost);
                            if (overlayRaw == null) {
                              capturedPhoto.recycle();
                              deliverError(owner, callback, "Failed to capture sticker overlay");
                              return;
                            }
                            Bitmap overlay =
                                mapOverlayToPhoto(
                                    overlayRaw, capturedPhoto.getWidth(), capturedPhoto.getHeight());
                            overlayRaw.recycle();
                            deliverSuccess(owner, callback, capturedPhoto, overlay);
                          } catch (Exception e) {
                            capturedPhoto.recycle();
                            deliverError(
                                owner,
                                callback,
                                e.getMessage() != null ? e.getMessage() : "Capture failed");
                          } finally {
                            // The flag is released here whatever the outcome on this path.
                            captureInProgress.set(false);
                          }
                        });
                  } catch (Exception e) {
                    // A failure before composition was posted recycles any decoded photo and
                    // releases the flag itself, since the main-thread step will never run.
                    if (photo != null) {
                      photo.recycle();
                    }
                    deliverError(
                        owner, callback, e.getMessage() != null ? e.getMessage() : "Capture failed");
                    captureInProgress.set(false);
                  } finally {
                    // Closing the proxy returns its buffer to CameraX so later captures can
                    // proceed.
                    imageProxy.close();
                  }
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                  captureInProgress.set(false);
                  deliverError(
                      owner,
                      callback,
                      exception.getMessage() != null ? exception.getMessage() : "Capture failed");
                }
              });
        });
  }

  /**
   * Returns null when the view has no size yet or drawing throws; otherwise an ARGB bitmap of the
   * view's current size.
   */
  private Bitmap captureViewBitmap(View view) {
    try {
      if (view.getWidth() <= 0 || view.getHeight() <= 0) {
        return null;
      }
      Bitmap bitmap =
          Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      view.draw(canvas);
      return bitmap;
    } catch (Exception e) {
      Log.e(TAG, "Overlay capture failed", e);
      return null;
    }
  }

  /**
   * Scales the overlay to cover the photo and center-crops whatever overflows. Example: a
   * 1080x1920 overlay on a 3000x4000 photo gives scales 2.78 and 2.08, so 2.78 is used; the
   * overlay becomes 3000x5333 and sits 667 pixels above the top so the centers line up.
   */
  private Bitmap mapOverlayToPhoto(Bitmap overlay, int width, int height) {
    Bitmap mapped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mapped);
    float scale = Math.max((float) width / overlay.getWidth(), (float) height / overlay.getHeight());
    float dw = overlay.getWidth() * scale;
    float dh = overlay.getHeight() * scale;
    float dx = (width - dw) / 2f;
    float dy = (height - dh) / 2f;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    canvas.drawBitmap(
        overlay, null, new android.graphics.RectF(dx, dy, dx + dw, dy + dh), paint);
    return mapped;
  }

  /**
   * If the owner is no longer started, both bitmaps are recycled because nobody will receive them;
   * otherwise the callback takes them over.
   */
  private void deliverSuccess(
      LifecycleOwner owner, CaptureCallback callback, Bitmap photo, Bitmap overlay) {
    ContextCompat.getMainExecutor(appContext).execute(
        () -> {
          if (!isLifecycleActive(owner)) {
            photo.recycle();
            overlay.recycle();
            return;
          }
          callback.onSuccess(photo, overlay);
        });
  }

  /**
   * Messages are dropped silently while the owner is below STARTED.
   */
  private void deliverError(LifecycleOwner owner, CaptureCallback callback, String message) {
    ContextCompat.getMainExecutor(appContext).execute(
        () -> {
          if (!isLifecycleActive(owner)) {
            return;
          }
          callback.onError(message);
        });
  }

  /**
   * STARTED or RESUMED counts as active; a null owner counts as inactive.
   */
  private static boolean isLifecycleActive(LifecycleOwner owner) {
    return owner != null
        && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
  }

  private Bitmap imageProxyToBitmap(ImageProxy imageProxy) {
    // Uses lensFacing as it stands when the capture callback runs.
    return CaptureBitmapUtils.fromJpegImageProxy(imageProxy, lensFacing);
  }

  /**
   * On success, the photo and the photo-sized overlay are separate bitmaps handed to the receiver.
   */
  public interface CaptureCallback {
    void onSuccess(Bitmap photo, Bitmap overlay);

    void onError(String message);
  }
}
