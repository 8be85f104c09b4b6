/*
 * Combines a neutral contrast pass with the same bulge distortion added twice, and
 * GPUImageFilterGroup runs the passes in sequence.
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

public class GPUImageFishFilter extends GPUImageFilterGroup {
    public GPUImageFishFilter() {
        super(createFilters());
    }


    /**
     * Static because it is called inside super(...), and the capacity of 3 covers the three
     * passes. Both bulges use radius 0.31, a scale of about 0.42 and center (0.5, 0.3). The second
     * pass reads the first one's output, so the swelling is applied on top of itself and comes out
     * stronger than a single pass would.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(3);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBulgeDistortionFilter(0.31f, 0.42000002f, new PointF(0.5f, 0.3f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.31f, 0.42000002f, new PointF(0.5f, 0.3f)));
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
