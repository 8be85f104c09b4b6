/*
 * Sends the frame through a neutral contrast pass and then GPUImageMirrorFilter in direction 4.
 * That direction splits the height into four stripes that each show the middle band, alternating
 * straight and flipped.
 */
package com.syviza.tools.funny.camera.gpuimageClass;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GPUImageMirrorVertical2Filter extends GPUImageFilterGroup {

    public GPUImageMirrorVertical2Filter() {
        super(createFilters());
    }

    /**
     * Static because it runs inside super(...). The mirror pass samples the contrast pass's
     * output, so the two entries keep this order.
     */
    private static List<GPUImageFilter> createFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(2);
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageMirrorFilter(GPUImageMirrorFilter.DIRECTION_VERTICAL_TWO));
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
