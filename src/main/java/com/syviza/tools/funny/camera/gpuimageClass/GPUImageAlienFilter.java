/*
 * Builds a fixed ten-pass filter group. The first pass is contrast at 1.0, which leaves the image
 * unchanged. It is followed by nine bulge distortions whose centers form a three-by-three grid.
 * GPUImageFilterGroup runs the passes in list order, and each pass reads the previous pass's
 * output, so overlapping bulges warp pixels that are already warped.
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

public class GPUImageAlienFilter extends GPUImageFilterGroup {
    public GPUImageAlienFilter() {
        super(createFilters());
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists. The capacity
     * of 10 covers the one contrast pass plus nine bulges.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(10);
        filters.add(new GPUImageContrastFilter(1.0f));
        // The arguments are radius, scale and center in 0..1 texture coordinates. The scale 0.84f
        // * 0.4 is computed in double as about 0.336, then cast back to float. With radius 0.39
        // and centers only 0.125 apart, neighbouring circles overlap.
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.125f, 0.125f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.125f, 0.250f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.125f, 0.375f)));

        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.5f, 0.125f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.5f, 0.250f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.5f, 0.375f)));

        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.875f, 0.125f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.875f, 0.250f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.39f, (float) (0.84f * 0.4), new PointF(0.875f, 0.375f)));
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
