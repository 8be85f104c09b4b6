/*
 * Chains a contrast pass at 1.0, which leaves the image as it is, with three bulge distortions run
 * in order by GPUImageFilterGroup. Two of the bulges form a matching pair side by side, and the
 * third is a larger, weaker bulge at a smaller y.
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

public class GPUImageDinosaurFilter extends GPUImageFilterGroup {

    public GPUImageDinosaurFilter() {
        super(createFilters());
    }

    /**
     * Static because it runs before the group exists. The pair at x 0.4 and 0.6 share radius 0.2
     * and scale 0.54. The third, centered at (0.5, 0.3), uses radius 0.25 and a scale of about
     * 0.42.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(4);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBulgeDistortionFilter(0.2f, 0.54f, new PointF(0.4f, 0.5f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.2f, 0.54f, new PointF(0.6f, 0.5f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.25f, 0.42000002f, new PointF(0.5f, 0.3f)));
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
