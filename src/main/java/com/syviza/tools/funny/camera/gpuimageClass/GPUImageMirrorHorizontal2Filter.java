/*
 * Pairs a contrast pass at 1.0, which leaves the image unchanged, with GPUImageMirrorFilter in
 * direction 3. The upper and lower halves (in texture y) each show the central band from 0.25 to
 * 0.75, with one side mirrored. GPUImageFilterGroup runs the contrast pass first and feeds its
 * output to the mirror.
 */
package com.syviza.tools.funny.camera.gpuimageClass;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GPUImageMirrorHorizontal2Filter extends GPUImageFilterGroup {

    public GPUImageMirrorHorizontal2Filter() {
        super(createFilters());
    }

    /**
     * Static because it is evaluated inside the super(...) call.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<>(2);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageMirrorFilter(GPUImageMirrorFilter.DIRECTION_HORIZONTAL_TWO));
        return filters;
    }

    public void setLineSize(final float size) {
        // Only 3x3 sampling passes have a line size; the other passes are left as they are.
        for (GPUImageFilter filter : getFilters()) {
            if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                ((GPUImage3x3TextureSamplingFilter) filter).setLineSize(size);
            }
        }
    }

}
