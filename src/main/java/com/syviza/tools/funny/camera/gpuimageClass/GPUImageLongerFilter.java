/*
 * Groups a neutral contrast pass with two wide bulges at the left and right quarter points, and
 * GPUImageFilterGroup runs them one after another.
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

public class GPUImageLongerFilter extends GPUImageFilterGroup {

    public GPUImageLongerFilter() {
        super(createFilters());
    }

    /**
     * Static because it feeds super(...). The scale 0.98f * 0.4 is computed in double as about
     * 0.392, then cast to float. With radius 0.46, each circle around x 0.25 and x 0.75 reaches
     * past the middle (0.25 + 0.46 = 0.71). So the second bulge also moves pixels the first one
     * already moved.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(3);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBulgeDistortionFilter(0.46f, (float) (0.98f * 0.4), new PointF(0.25f, 0.5f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.46f, (float) (0.98f * 0.4), new PointF(0.75f, 0.5f)));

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
