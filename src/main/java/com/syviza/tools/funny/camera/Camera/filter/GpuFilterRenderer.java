/*
 * Shows CameraX preview frames through a GPUImage filter on a GLSurfaceView. CameraX is handed a
 * Surface backed by a SurfaceTexture on an external OES texture. Each frame-available callback
 * sets a flag and requests a render. onDrawFrame then takes in the frame, draws it through the
 * stream's transform matrix into an offscreen RGBA texture, and has the active filter draw that
 * texture to the view. Public methods run on the caller's thread and hand GL work to the GL thread
 * with queueEvent. Filter swaps pass through an atomic pending slot. attach must precede any
 * surface request, or CameraX is refused a surface.
 */
package com.syviza.tools.funny.camera.Camera.filter;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Single-pass OES render path using GPUImage filters directly:
 * CameraX OES -> FBO -> GPUImageFilter.onDraw() -> preview surface.
 */
public final class GpuFilterRenderer implements GLSurfaceView.Renderer, Preview.SurfaceProvider {
    private static final String TAG = "GpuFilterRenderer";

    /**
     * Full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /**
     * One texture coordinate per vertex above; the vertex shader multiplies each by the
     * SurfaceTexture transform before sampling.
     */
    private static final float[] TEX_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    /**
     * Applies uTexMatrix to the texture coordinate, so the rotation, flip or crop reported by the
     * camera stream is applied when the frame is copied.
     */
    private static final String OES_VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * Samples the external OES texture, which needs the image_external extension and a
     * samplerExternalOES rather than sampler2D.
     */
    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Direct, native-order buffers, because glVertexAttribPointer reads client memory at draw
     * time.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    private GLSurfaceView glSurfaceView;
    private SurfaceTexture inputSurfaceTexture;
    private Surface inputSurface;
    /**
     * At most one surface request parked until the GL surface and texture exist; an older parked
     * request is refused when a newer one arrives.
     */
    private SurfaceRequest pendingInputRequest;

    private int oesProgram;
    private int oesPositionHandle;
    private int oesTexCoordHandle;
    private int oesMatrixHandle;
    private int oesTextureHandle;
    /**
     * -1 marks "not created"; deleteFbo, ensureFbo and releaseGlResources test these ids against
     * it.
     */
    private int oesTextureId = -1;

    private int fboId = -1;
    private int fboTextureId = -1;
    private int fboWidth;
    private int fboHeight;

    /**
     * Written by getTransformMatrix after each latched frame and read by renderOesToFbo; identity
     * until the first frame.
     */
    private final float[] transformMatrix = new float[16];
    private final FloatBuffer filterCubeBuffer;
    private final FloatBuffer filterTexBuffer;
    /**
     * Staging arrays rewritten by initGpuImageBuffers and copied into the direct filter buffers on
     * every filter draw.
     */
    private final float[] gpuImageCubeBuffer = new float[8];
    private final float[] gpuImageTexBuffer = new float[8];

    /**
     * Hand-off slot between setFilter and the GL thread; null means nothing is waiting. It starts
     * with a pass-through filter, so the first applyPendingFilter installs one.
     */
    private final AtomicReference<GPUImageFilter> pendingFilter = new AtomicReference<>(new GPUImageFilter());
    private GPUImageFilter activeFilter = new GPUImageFilter();

    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Set by the frame listener and cleared by onDrawFrame, so each signalled frame is taken in
     * once.
     */
    private final AtomicBoolean frameAvailable = new AtomicBoolean(false);
    /**
     * True between onSurfaceCreated and releaseGlResources; decides whether callers queue work for
     * the GL thread or act at once.
     */
    private boolean glReady;

    private int outputWidth;
    private int outputHeight;
    /**
     * Size last passed to the filter's onOutputSizeChanged; 0 makes the next filter draw send the
     * size again.
     */
    private int lastFilterOutputWidth;
    private int lastFilterOutputHeight;

    /**
     * Makes no GL calls, so it can run on any thread: it fills the quad buffers, sets an identity
     * transform and loads non-mirrored filter coordinates.
     */
    public GpuFilterRenderer() {
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinds after put so GL reads from the first vertex.
        vertexBuffer.put(VERTICES).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(TEX_COORDS).position(0);

        // 8 floats, from 4 vertices times 2 components.
        filterCubeBuffer = ByteBuffer.allocateDirect(8 * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        filterTexBuffer = ByteBuffer.allocateDirect(8 * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        Matrix.setIdentityM(transformMatrix, 0);
        initGpuImageBuffers(false);
    }

    /**
     * The client version and config chooser must be set before setRenderer starts the GL thread,
     * and setRenderMode needs a renderer already set.
     */
    public void attach(@NonNull GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        // RGBA 8-8-8-8 colour with a 16-bit depth buffer and no stencil.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.setRenderer(this);
        // Frames are drawn only on requestRender, which the frame-available listener issues.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void release() {
        // Set first, so GL callbacks, queued captures and new surface requests that run after this
        // point stop early.
        released.set(true);
        SurfaceRequest request = pendingInputRequest;
        if (request != null) {
            request.willNotProvideSurface();
            pendingInputRequest = null;
        }
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(this::releaseGlResources);
        }
    }

    /**
     * A null filter becomes a pass-through GPUImageFilter. If several calls come before the GL
     * thread applies one, only the last is installed. Before GL is ready, the filter waits in the
     * slot for onSurfaceCreated or the next draw.
     */
    public void setFilter(@Nullable GPUImageFilter filter) {
        pendingFilter.set(filter != null ? filter : new GPUImageFilter());
        lastFilterOutputWidth = 0;
        lastFilterOutputHeight = 0;
        if (glReady && glSurfaceView != null) {
            glSurfaceView.queueEvent(() -> {
                applyPendingFilter();
                requestRender();
            });
        }
    }

    /**
     * While GL is running, the change is queued, so the staging arrays are not rewritten during a
     * draw.
     */
    public void setMirrorHorizontal(boolean mirrorHorizontal) {
        if (glSurfaceView != null && glReady) {
            glSurfaceView.queueEvent(() -> initGpuImageBuffers(mirrorHorizontal));
        } else {
            initGpuImageBuffers(mirrorHorizontal);
        }
    }

    /**
     * Passes null to the callback when not attached, not ready, unsized, released or on GL
     * failure. That null arrives on the caller's thread in the first case and is posted to the UI
     * thread otherwise. The frame is drawn again and read back within one GL event.
     */
    public void captureDisplayedFrame(@NonNull Consumer<Bitmap> callback) {
        if (glSurfaceView == null || !glReady || outputWidth <= 0 || outputHeight <= 0) {
            callback.accept(null);
            return;
        }
        glSurfaceView.queueEvent(() -> {
            if (released.get()) {
                glSurfaceView.post(() -> callback.accept(null));
                return;
            }
            Bitmap bitmap = null;
            try {
                if (inputSurfaceTexture != null) {
                    try {
                        // Takes in the newest camera frame if one is queued; on failure the
                        // previously latched texture is drawn instead.
                        inputSurfaceTexture.updateTexImage();
                        inputSurfaceTexture.getTransformMatrix(transformMatrix);
                    } catch (Exception e) {
                        Log.w(TAG, "capture updateTexImage skipped: " + e.getMessage());
                    }
                }
                ensureFbo(outputWidth, outputHeight);
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                renderOesToFbo();
                renderFilterToOutput();
                bitmap = readDisplayPixels(outputWidth, outputHeight);
            } catch (Exception e) {
                Log.e(TAG, "GL capture failed", e);
            }
            final Bitmap result = bitmap;
            glSurfaceView.post(() -> callback.accept(result));
        });
    }

    @NonNull
    private Bitmap readDisplayPixels(int width, int height) {
        // 4 bytes per RGBA pixel; 1080x1920 gives 8,294,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        // glReadPixels yields R,G,B,A bytes, the same in-memory layout as ARGB_8888, so the bytes
        // copy straight across.
        bmp.copyPixelsFromBuffer(buffer);

        // GL rows start at the bottom, so flip vertically
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // Scaling y by -1 about the centre swaps row 0 with row height-1.
        flip.preScale(1f, -1f, width / 2f, height / 2f);
        Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, width, height, flip, true);
        // createBitmap can return its source unchanged; the source is recycled only when a new
        // bitmap came back.
        if (flipped != bmp) {
            bmp.recycle();
        }
        return flipped;
    }

    @Override
    public void onSurfaceRequested(@NonNull SurfaceRequest request) {
        if (released.get()) {
            request.willNotProvideSurface();
            return;
        }
        if (glSurfaceView == null) {
            request.willNotProvideSurface();
            return;
        }
        glSurfaceView.queueEvent(() -> handleInputSurface(request));
    }

    @Override
    public void onSurfaceCreated(@NonNull GL10 gl, @NonNull EGLConfig config) {
        glReady = true;
        oesProgram = buildProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        oesPositionHandle = GLES20.glGetAttribLocation(oesProgram, "aPosition");
        oesTexCoordHandle = GLES20.glGetAttribLocation(oesProgram, "aTexCoord");
        oesMatrixHandle = GLES20.glGetUniformLocation(oesProgram, "uTexMatrix");
        oesTextureHandle = GLES20.glGetUniformLocation(oesProgram, "sTexture");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // Run again after the context was lost, this replaces the texture and surface made for
        // the old context, so those are released first.
        if (inputSurface != null) {
            inputSurface.release();
        }
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.release();
        }
        inputSurfaceTexture = new SurfaceTexture(oesTextureId);
        // May fire off the GL thread, so it only sets the flag and asks for a render.
        inputSurfaceTexture.setOnFrameAvailableListener(st -> {
            frameAvailable.set(true);
            requestRender();
        });
        inputSurface = new Surface(inputSurfaceTexture);
        // The old context took its FBO and the filter's GL objects with it: the FBO is made anew,
        // and the active filter, unless another one is pending, is initialised again without
        // deleting ids that now mean nothing.
        fboId = -1;
        fboTextureId = -1;
        // A filter that setFilter left pending wins; otherwise the current filter is queued again
        // for a fresh init.
        pendingFilter.compareAndSet(null, activeFilter);
        activeFilter = null;
        applyPendingFilter();

        // Now that the texture exists, the parked request gets its surface.
        if (pendingInputRequest != null) {
            handleInputSurface(pendingInputRequest);
            pendingInputRequest = null;
        }
    }

    @Override
    public void onSurfaceChanged(@NonNull GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        lastFilterOutputWidth = 0;
        lastFilterOutputHeight = 0;
        if (width > 0 && height > 0) {
            ensureFbo(width, height);
        }
    }

    @Override
    public void onDrawFrame(@NonNull GL10 gl) {
        // A render requested with no new camera frame, such as the one queued by setFilter,
        // returns without drawing.
        if (released.get() || inputSurfaceTexture == null) {
            return;
        }
        if (!frameAvailable.getAndSet(false)) {
            return;
        }
        try {
            // The flag was already cleared, so a failed frame is dropped rather than retried.
            inputSurfaceTexture.updateTexImage();
        } catch (Exception e) {
            Log.w(TAG, "updateTexImage skipped: " + e.getMessage());
            return;
        }
        inputSurfaceTexture.getTransformMatrix(transformMatrix);

        if (outputWidth > 0 && outputHeight > 0) {
            ensureFbo(outputWidth, outputHeight);
        }

        // The view is cleared to opaque black before the two passes.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        renderOesToFbo();
        renderFilterToOutput();
    }

    /**
     * Runs on the GL thread only, being queued by onSurfaceRequested or called from
     * onSurfaceCreated.
     */
    private void handleInputSurface(@NonNull SurfaceRequest request) {
        if (released.get()) {
            request.willNotProvideSurface();
            return;
        }
        if (!glReady || inputSurfaceTexture == null) {
            // Keep only the newest request until the GL surface exists
            if (pendingInputRequest != null) {
                pendingInputRequest.willNotProvideSurface();
            }
            pendingInputRequest = request;
            return;
        }
        Size size = request.getResolution();
        // Camera buffers are sized to the requested resolution.
        inputSurfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // The FBO follows the view size; before onSurfaceChanged has run, the camera resolution is
        // used instead.
        if (outputWidth > 0 && outputHeight > 0) {
            ensureFbo(outputWidth, outputHeight);
        } else {
            ensureFbo(size.getWidth(), size.getHeight());
        }
        // Each served request gets a new Surface on the same SurfaceTexture, and the previous one
        // is released.
        if (inputSurface != null) {
            inputSurface.release();
        }
        inputSurface = new Surface(inputSurfaceTexture);
        // Release callbacks are posted to the UI thread; if the view is gone they are not run.
        request.provideSurface(inputSurface, r -> {
            if (glSurfaceView != null) {
                glSurfaceView.post(r);
            }
        }, result -> Log.d(TAG, "Input surface result: " + result.getResultCode()));
    }

    /**
     * Copies the camera frame into the FBO texture through the transform matrix, then rebinds the
     * default framebuffer for the filter pass.
     */
    private void renderOesToFbo() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glViewport(0, 0, fboWidth, fboHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(oesProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        // The sampler reads texture unit 0, the unit bound just above.
        GLES20.glUniform1i(oesTextureHandle, 0);
        GLES20.glUniformMatrix4fv(oesMatrixHandle, 1, false, transformMatrix, 0);

        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(oesPositionHandle);
        GLES20.glVertexAttribPointer(oesPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        texCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(oesTexCoordHandle);
        GLES20.glVertexAttribPointer(oesTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(oesPositionHandle);
        GLES20.glDisableVertexAttribArray(oesTexCoordHandle);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * GPUImage filters sample an ordinary 2D texture, so they draw from the FBO texture rather
     * than the OES one.
     */
    private void renderFilterToOutput() {
        if (activeFilter == null) {
            return;
        }
        // Picks up any filter set since the last draw.
        applyPendingFilter();
        // A view turning from 1080x1920 to 1920x1080 differs from the sent size, so the filter is
        // told once and later frames skip this.
        if (outputWidth > 0 && outputHeight > 0
                && (outputWidth != lastFilterOutputWidth || outputHeight != lastFilterOutputHeight)) {
            activeFilter.onOutputSizeChanged(outputWidth, outputHeight);
            lastFilterOutputWidth = outputWidth;
            lastFilterOutputHeight = outputHeight;
        }
        // clear then put copies the current staging arrays, so a mirror change takes effect on the
        // next draw.
        filterCubeBuffer.clear();
        filterCubeBuffer.put(gpuImageCubeBuffer).position(0);
        filterTexBuffer.clear();
        filterTexBuffer.put(gpuImageTexBuffer).position(0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        activeFilter.onDraw(fboTextureId, filterCubeBuffer, filterTexBuffer);
    }

    /**
     * getAndSet empties the slot, so each pending filter is initialised exactly once.
     */
    private void applyPendingFilter() {
        GPUImageFilter next = pendingFilter.getAndSet(null);
        if (next == null) {
            return;
        }
        // The same instance is destroyed too, since init below builds its GL objects anew.
        if (activeFilter != null) {
            activeFilter.destroy();
        }
        activeFilter = next;
        activeFilter.init();
        // Uses the view size, else the FBO size. With neither, the sent size is zeroed and
        // renderFilterToOutput sends the size later.
        int w = outputWidth > 0 ? outputWidth : fboWidth;
        int h = outputHeight > 0 ? outputHeight : fboHeight;
        if (w > 0 && h > 0) {
            activeFilter.onOutputSizeChanged(w, h);
            lastFilterOutputWidth = w;
            lastFilterOutputHeight = h;
        } else {
            lastFilterOutputWidth = 0;
            lastFilterOutputHeight = 0;
        }
    }

    /**
     * Does nothing for a non-positive size or when a matching FBO exists; otherwise it deletes the
     * old FBO and allocates an empty RGBA texture as its colour target.
     */
    private void ensureFbo(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (fboId != -1 && fboWidth == width && fboHeight == height) {
            return;
        }
        deleteFbo();
        fboWidth = width;
        fboHeight = height;

        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        fboId = fbo[0];

        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        fboTextureId = tex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, fboTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Resets both ids to -1 so the next ensureFbo builds a new FBO.
     */
    private void deleteFbo() {
        if (fboId != -1) {
            int[] fbo = new int[]{fboId};
            GLES20.glDeleteFramebuffers(1, fbo, 0);
            fboId = -1;
        }
        if (fboTextureId != -1) {
            int[] tex = new int[]{fboTextureId};
            GLES20.glDeleteTextures(1, tex, 0);
            fboTextureId = -1;
        }
    }

    /**
     * Runs on the GL thread. It deletes the filter, FBO, OES texture and program, then the Surface
     * and SurfaceTexture, and leaves an uninitialised pass-through filter as the active one.
     */
    private void releaseGlResources() {
        glReady = false;
        if (activeFilter != null) {
            activeFilter.destroy();
            activeFilter = new GPUImageFilter();
        }
        deleteFbo();
        if (oesTextureId != -1) {
            int[] textures = new int[]{oesTextureId};
            GLES20.glDeleteTextures(1, textures, 0);
            oesTextureId = -1;
        }
        if (oesProgram != 0) {
            GLES20.glDeleteProgram(oesProgram);
            oesProgram = 0;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.release();
            inputSurfaceTexture = null;
        }
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * The cube order matches VERTICES. Mirroring swaps u between 0 and 1, so vertex (-1,-1)
     * samples u=1, flipping the image left to right.
     */
    private void initGpuImageBuffers(boolean mirrorHorizontal) {
        gpuImageCubeBuffer[0] = -1f;
        gpuImageCubeBuffer[1] = -1f;
        gpuImageCubeBuffer[2] = 1f;
        gpuImageCubeBuffer[3] = -1f;
        gpuImageCubeBuffer[4] = -1f;
        gpuImageCubeBuffer[5] = 1f;
        gpuImageCubeBuffer[6] = 1f;
        gpuImageCubeBuffer[7] = 1f;

        if (mirrorHorizontal) {
            gpuImageTexBuffer[0] = 1f;
            gpuImageTexBuffer[1] = 0f;
            gpuImageTexBuffer[2] = 0f;
            gpuImageTexBuffer[3] = 0f;
            gpuImageTexBuffer[4] = 1f;
            gpuImageTexBuffer[5] = 1f;
            gpuImageTexBuffer[6] = 0f;
            gpuImageTexBuffer[7] = 1f;
        } else {
            gpuImageTexBuffer[0] = 0f;
            gpuImageTexBuffer[1] = 0f;
            gpuImageTexBuffer[2] = 1f;
            gpuImageTexBuffer[3] = 0f;
            gpuImageTexBuffer[4] = 0f;
            gpuImageTexBuffer[5] = 1f;
            gpuImageTexBuffer[6] = 1f;
            gpuImageTexBuffer[7] = 1f;
        }
    }

    /**
     * Shaders are deleted after linking; the program still holds them while they stay attached.
     */
    private static int buildProgram(@NonNull String vertexSource, @NonNull String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, @NonNull String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

}
