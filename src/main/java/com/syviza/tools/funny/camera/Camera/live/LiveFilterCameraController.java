/*
 * Runs a CameraX preview into a GPU filter renderer attached to a GLSurfaceView and saves filtered
 * stills as JPEGs. bind() attaches the renderer, gets the camera provider once (asynchronously on
 * the first call) and then binds a 4:3 Preview, whose surface provider is the renderer, plus an
 * ImageCapture to the lifecycle owner. A generation counter, bumped by bind, unbind, switchCamera
 * and shutdown, makes pending asynchronous binds drop out. capture() grabs the renderer's current
 * frame, saves it on a single background thread and posts the result to the main thread only while
 * the owner is at least STARTED.
 */
package com.syviza.tools.funny.camera.Camera.live;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.syviza.tools.funny.camera.Camera.capture.MediaStoreSaver;
import com.syviza.tools.funny.camera.Camera.filter.GpuFilterRenderer;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * CameraX preview + JPEG capture routed through {@link GpuFilterRenderer}.
 * Captures take the currently displayed filtered frame from the renderer.
 */
public final class LiveFilterCameraController {

    /**
     * Both methods run on the main thread, and only if the owner passed to capture() is still at
     * least STARTED when the result is posted; otherwise neither is called.
     */
    public interface CaptureCallback {
        void onSuccess(@NonNull Uri outputUri);
        void onError(@NonNull String message);
    }

    private static final String TAG = "LiveFilterCamera";

    private final Context appContext;
    /**
     * Single worker, so JPEG saves run one after another off the main thread.
     */
    private final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    /**
     * Allows one capture at a time; a second capture() while this is true gets "Camera not ready".
     * It is cleared on a null frame or in the save task's finally block.
     */
    private final AtomicBoolean captureInProgress = new AtomicBoolean(false);
    // Bumped on every (re)bind/unbind so stale async bind callbacks are ignored.
    private final AtomicInteger bindGeneration = new AtomicInteger(0);

    /**
     * Cached after the first successful future; unbind() and shutdown() keep it, so later binds
     * skip the asynchronous lookup.
     */
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    /**
     * preview, imageCapture and boundCamera are set by bindUseCases() and nulled together by
     * unbindUseCasesOnly().
     */
    private ImageCapture imageCapture;
    private Camera boundCamera;
    private LifecycleOwner lifecycleOwner;
    @Nullable private GLSurfaceView glSurfaceView;
    @Nullable private GpuFilterRenderer filterRenderer;

    /**
     * Starts as a plain GPUImageFilter, and setFilter() replaces null with one, so the renderer is
     * always handed a non-null filter.
     */
    private GPUImageFilter currentFilter = new GPUImageFilter();
    /**
     * Front lens by default, which also turns on horizontal mirroring in the renderer.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    /**
     * Kept across rebinds so a new ImageCapture gets the matching flash mode and the new camera
     * gets the torch state.
     */
    private boolean torchEnabled;

    public LiveFilterCameraController(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** Bind camera use cases to the lifecycle. Idempotent when already bound to the same owner and surface. */
    public void bind(@NonNull LifecycleOwner owner, @NonNull GLSurfaceView surfaceView) {
        // The shortcut needs a bound camera, so a call after a failed or skipped bind (boundCamera
        // null) retries.
        if (boundCamera != null && this.glSurfaceView == surfaceView && this.lifecycleOwner == owner) {
            return;
        }
        // Invalidates any provider callback still pending from an earlier bind.
        bindGeneration.incrementAndGet();
        // A renderer draws only into the view it was attached to, so another view gets a new one.
        if (filterRenderer != null && this.glSurfaceView != surfaceView) {
            filterRenderer.release();
            filterRenderer = null;
        }
        this.lifecycleOwner = owner;
        this.glSurfaceView = surfaceView;

        // The renderer is created and attached once per view, then kept across rebinds to that
        // view until shutdown() clears it.
        if (filterRenderer == null) {
            filterRenderer = new GpuFilterRenderer();
            filterRenderer.attach(surfaceView);
        }
        filterRenderer.setFilter(currentFilter);
        filterRenderer.setMirrorHorizontal(lensFacing == CameraSelector.LENS_FACING_FRONT);

        // With the provider cached, binding happens synchronously on the calling thread.
        if (cameraProvider != null) {
            bindUseCases(bindGeneration.get());
            return;
        }
        final ListenableFuture<ProcessCameraProvider> future =
                ProcessCameraProvider.getInstance(appContext);
        // Read after the increment; any later bind, unbind, switchCamera or shutdown changes the
        // counter, and the posted block below then returns without binding.
        final int generation = bindGeneration.get();
        future.addListener(() -> {
            try {
                // Stored even when the bind is stale, so the next bind() uses the cached provider.
                cameraProvider = future.get();
                ContextCompat.getMainExecutor(appContext).execute(() -> {
                    if (generation != bindGeneration.get()) {
                        return;
                    }
                    bindUseCases(generation);
                });
            } catch (Exception e) {
                // Only logged; cameraProvider stays null, so the next bind() requests the provider
                // again.
                Log.e(TAG, "Failed to obtain ProcessCameraProvider", e);
            }
        }, ContextCompat.getMainExecutor(appContext));
    }

    public void unbind() {
        // Cancels pending asynchronous binds; the renderer, owner and view are kept, so bind()
        // with the same view reuses the renderer.
        bindGeneration.incrementAndGet();
        unbindUseCasesOnly();
    }

    /**
     * Unbinds just this controller's use cases when both exist; if either is missing, or the
     * scoped call throws, unbindAll removes every use case bound on the provider.
     */
    private void unbindUseCasesOnly() {
        if (cameraProvider != null && preview != null && imageCapture != null) {
            try {
                cameraProvider.unbind(preview, imageCapture);
            } catch (Exception e) {
                Log.w(TAG, "Scoped unbind failed, falling back to unbindAll", e);
                cameraProvider.unbindAll();
            }
        } else if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        boundCamera = null;
        preview = null;
        imageCapture = null;
    }

    private void bindUseCases(int generation) {
        // Stale generations and a bind after shutdown() (owner, view and renderer null) do
        // nothing.
        if (generation != bindGeneration.get() || cameraProvider == null || lifecycleOwner == null
                || glSurfaceView == null || filterRenderer == null) {
            return;
        }
        // An owner below STARTED gets no binding and no later retry here; a new bind() or
        // switchCamera() call is needed.
        if (!lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // The previous Preview and ImageCapture are removed before new ones are built, so a lens
        // switch never binds two sets.
        unbindUseCasesOnly();
        if (generation != bindGeneration.get()) {
            return;
        }

        final CameraSelector selector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        preview = new Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build();
        // Preview frames go to the renderer, which draws them through the current filter.
        preview.setSurfaceProvider(filterRenderer);

        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setTargetRotation(getDisplayRotation())
                .setFlashMode(torchEnabled ? ImageCapture.FLASH_MODE_ON : ImageCapture.FLASH_MODE_OFF)
                .build();

        try {
            boundCamera = cameraProvider.bindToLifecycle(
                    lifecycleOwner, selector, preview, imageCapture);
            // CameraControl exists only on a bound camera, so the torch is reapplied after every
            // successful bind.
            applyTorch();
        } catch (Exception e) {
            // For example when no camera has the requested lens facing; with boundCamera null,
            // applyTorch() does nothing and bind() will try again.
            boundCamera = null;
            Log.e(TAG, "bindToLifecycle failed", e);
        }
    }

    public void setFilter(@Nullable GPUImageFilter filter) {
        currentFilter = filter != null ? filter : new GPUImageFilter();
        if (filterRenderer != null) {
            filterRenderer.setFilter(currentFilter);
        }
    }

    @NonNull
    public GPUImageFilter getCurrentFilter() {
        return currentFilter;
    }

    public void switchCamera() {
        // Toggles the lens, e.g. front becomes back and mirroring is turned off.
        lensFacing = (lensFacing == CameraSelector.LENS_FACING_FRONT)
                ? CameraSelector.LENS_FACING_BACK
                : CameraSelector.LENS_FACING_FRONT;
        if (filterRenderer != null) {
            filterRenderer.setMirrorHorizontal(lensFacing == CameraSelector.LENS_FACING_FRONT);
        }
        // Without a provider or owner only the lens choice is stored, and the next bind() uses it.
        if (cameraProvider != null && lifecycleOwner != null) {
            bindGeneration.incrementAndGet();
            bindUseCases(bindGeneration.get());
        }
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
        // Updates the flash mode on the live ImageCapture; applyTorch() switches the torch on the
        // bound camera, if any.
        if (imageCapture != null) {
            imageCapture.setFlashMode(enabled
                    ? ImageCapture.FLASH_MODE_ON
                    : ImageCapture.FLASH_MODE_OFF);
        }
        applyTorch();
    }

    private void applyTorch() {
        if (boundCamera != null) {
            boundCamera.getCameraControl().enableTorch(torchEnabled);
        }
    }

    /**
     * This prefers the surface's display, then the default display, and falls back to ROTATION_0
     * when no display is available.
     */
    private int getDisplayRotation() {
        if (glSurfaceView != null && glSurfaceView.getDisplay() != null) {
            return glSurfaceView.getDisplay().getRotation();
        }
        // The application context has no display of its own, so the default display stands in.
        final Display display = appContext.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        return display != null ? display.getRotation() : android.view.Surface.ROTATION_0;
    }

    public void capture(@NonNull LifecycleOwner owner, @NonNull CaptureCallback callback) {
        final GpuFilterRenderer renderer = this.filterRenderer;
        // Thanks to short-circuiting, a null renderer (never bound, or after shutdown) fails
        // without setting the in-progress flag.
        if (renderer == null || !captureInProgress.compareAndSet(false, true)) {
            deliverError(owner, callback, "Camera not ready");
            return;
        }
        renderer.captureDisplayedFrame(bitmap -> {
            if (bitmap == null) {
                captureInProgress.set(false);
                deliverError(owner, callback, "Failed to capture image");
                return;
            }
            // Saving and recycling run on the worker thread; the flag is released in finally only
            // after the result has been posted.
            cameraExecutor.execute(() -> {
                try {
                    Uri uri = MediaStoreSaver.saveJpeg(appContext, bitmap, "MirrorFace");
                    // The bitmap is recycled once the save returns, whether or not a Uri came
                    // back.
                    bitmap.recycle();
                    if (uri == null) {
                        deliverError(owner, callback, "Failed to save image");
                    } else {
                        deliverSuccess(owner, callback, uri);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Capture processing failed", e);
                    bitmap.recycle();
                    // Falls back to "Capture failed" when the exception carries no message.
                    deliverError(owner, callback, e.getMessage() != null
                            ? e.getMessage() : "Capture failed");
                } finally {
                    captureInProgress.set(false);
                }
            });
        });
    }

    private void deliverSuccess(
            @NonNull LifecycleOwner owner,
            @NonNull CaptureCallback callback,
            @NonNull Uri uri) {
        ContextCompat.getMainExecutor(appContext).execute(() -> {
            // A stopped or destroyed owner silently drops the result, though the image may already
            // be saved.
            if (!isLifecycleActive(owner)) {
                return;
            }
            callback.onSuccess(uri);
        });
    }

    private void deliverError(
            @NonNull LifecycleOwner owner, @NonNull CaptureCallback callback, @NonNull String msg) {
        ContextCompat.getMainExecutor(appContext).execute(() -> {
            if (!isLifecycleActive(owner)) {
                return;
            }
            callback.onError(msg);
        });
    }

    private static boolean isLifecycleActive(@Nullable LifecycleOwner owner) {
        return owner != null
                && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /** Unbind the camera and release the rendering pipeline. */
    public void shutdown() {
        // The provider stays cached, so a later bind() creates a new renderer and binds
        // synchronously.
        bindGeneration.incrementAndGet();
        unbindUseCasesOnly();
        if (filterRenderer != null) {
            filterRenderer.release();
            filterRenderer = null;
        }
        lifecycleOwner = null;
        glSurfaceView = null;
    }
}
