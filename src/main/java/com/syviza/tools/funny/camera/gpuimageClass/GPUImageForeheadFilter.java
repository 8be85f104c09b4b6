/*
 * Applies a neutral contrast pass and then four shrinking distortions, one centered in each
 * quarter of the image. GPUImageFilterGroup chains the passes in order.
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

public class GPUImageForeheadFilter extends GPUImageFilterGroup {

    public GPUImageForeheadFilter() {
        super(createFilters());
    }

    /**
     * Static so it can be used in the super(...) call. Every distortion uses radius 0.36 and a
     * scale of about -0.216, and a negative scale pulls the covered area inward. The centers are
     * (0.25, 0.25), (0.75, 0.25), (0.25, 0.75) and (0.75, 0.75), which are 0.5 apart. With radius
     * 0.36, neighbouring circles overlap, so later passes warp the result of earlier ones.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(5);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBulgeDistortionFilter(0.36f, -0.21600002f, new PointF(0.25f, 0.25f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.36f, -0.21600002f, new PointF(0.75f, 0.25f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.36f, -0.21600002f, new PointF(0.25f, 0.75f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.36f, -0.21600002f, new PointF(0.75f, 0.75f)));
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
