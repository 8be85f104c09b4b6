/*
 * Builds a group of one neutral contrast pass and three distortion passes with a negative scale,
 * so each one shrinks the area it covers instead of swelling it. GPUImageFilterGroup applies them
 * in list order, each reading the previous result.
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

public class GPUImageDroopyFilter extends GPUImageFilterGroup {

    public GPUImageDroopyFilter() {
        super(createFilters());
    }

    /**
     * Static so it can be passed to super(...). All three passes share radius 0.22 and a scale of
     * about -0.288, and only their centers differ. The centers are (0.5, 0.7), (0.3, 0.75) and
     * (0.7, 0.25), which are not placed symmetrically.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<>(4);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBulgeDistortionFilter(0.22f, -0.28800002f, new PointF(0.5f, 0.7f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.22f, -0.28800002f, new PointF(0.3f, 0.75f)));
        filters.add(new GPUImageBulgeDistortionFilter(0.22f, -0.28800002f, new PointF(0.7f, 0.25f)));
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
