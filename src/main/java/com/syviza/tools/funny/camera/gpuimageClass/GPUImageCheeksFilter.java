/*
 * Groups a neutral contrast pass (1.0) with two bulge distortions placed side by side at the same
 * height, and GPUImageFilterGroup applies them one after the other.
 */
package com.syviza.tools.funny.camera.gpuimageClass;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GPUImageCheeksFilter extends GPUImageFilterGroup {

    public GPUImageCheeksFilter() {
        super(createFilters());
    }

    /**
     * Static so it can feed the super(...) call. The centers sit mirrored around x = 0.5, at 0.35
     * and 0.65. The second radius is 0.23 against 0.2, so the two swellings are not the same size.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<>(3);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBulgeDistortionFilter(0.2f, 0.48000002f, new PointF(0.35f, 0.5f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.23f, 0.48000002f, new PointF(0.65f, 0.5f)));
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
