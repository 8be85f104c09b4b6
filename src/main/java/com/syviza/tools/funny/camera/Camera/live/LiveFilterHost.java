package com.syviza.tools.funny.camera.Camera.live;

import androidx.annotation.NonNull;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Implemented by hosts that can apply a filter to the live preview.
 */
public interface LiveFilterHost {
    /**
     * The filter is non-null. Implementations apply it to the live preview.
     */
    void applyLiveFilter(@NonNull GPUImageFilter filter);
}
