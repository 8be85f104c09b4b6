/*
 * Maps a numbered filter choice to a GPUImage filter. The number picks a FilterType from a lookup
 * table, and createFilterForType builds a new filter of that type. showDialog stores the filter in
 * the static paramGpuImageFilter for other code to read, and briefly names it on screen. That
 * static field is shared state, replaced on each showDialog call.
 */
package com.syviza.tools.funny.camera.Classes;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.syviza.tools.funny.camera.gpuimageClass.GPUImageAlienFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageCheeksFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageDinosaurFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageDroopyFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageFishFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageForeheadFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageLongerFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageMirrorHorizontal2Filter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageMirrorHorizontalFilter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageMirrorVertical2Filter;
import com.syviza.tools.funny.camera.gpuimageClass.GPUImageMirrorVerticalFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;

/**
 * The funny filters: the app's own (gpuimageClass) and GPUImage's distortions, one a filter number.
 */
public class GPUImageFilterTools {

    /**
     * Declaration order is not used for numbering; BY_NUMBER alone fixes which number each type
     * has.
     */
    public enum FilterType {
        FISH, ALIEN, CHEEKS, DINOSAUR, DROOPY, FOREHEAD, LONGER, PIXELATE, MIRROR_HORIZONTAL,
        MIRROR_HORIZONTAL_2, MIRROR_VERTICAL, MIRROR_VERTICAL_2, BULGE, PINCH, SWIRL, SPHERE, GLASS_SPHERE,
        SKETCH, EMBOSS, TOON, OIL_PAINT
    }

    /** Filter number n (1 to 8 and 10 to 22, as the filter list numbers them) is BY_NUMBER[n]. */
    private static final FilterType[] BY_NUMBER = {
            null, FilterType.FISH, FilterType.ALIEN, FilterType.CHEEKS, FilterType.DINOSAUR, FilterType.DROOPY,
            FilterType.FOREHEAD, FilterType.LONGER, FilterType.PIXELATE, null, FilterType.MIRROR_HORIZONTAL,
            FilterType.MIRROR_HORIZONTAL_2, FilterType.MIRROR_VERTICAL, FilterType.MIRROR_VERTICAL_2, FilterType.BULGE,
            FilterType.PINCH, FilterType.SWIRL, FilterType.SPHERE, FilterType.GLASS_SPHERE, FilterType.SKETCH,
            FilterType.EMBOSS, FilterType.TOON, FilterType.OIL_PAINT};

    /** The filter that the last showDialog chose. */
    public static GPUImageFilter paramGpuImageFilter;

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case FISH: return new GPUImageFishFilter();
            case ALIEN: return new GPUImageAlienFilter();
            case CHEEKS: return new GPUImageCheeksFilter();
            case DINOSAUR: return new GPUImageDinosaurFilter();
            case DROOPY: return new GPUImageDroopyFilter();
            case FOREHEAD: return new GPUImageForeheadFilter();
            case LONGER: return new GPUImageLongerFilter();
            case PIXELATE: return new GPUImagePixelationFilter();
            case MIRROR_HORIZONTAL: return new GPUImageMirrorHorizontalFilter();
            case MIRROR_HORIZONTAL_2: return new GPUImageMirrorHorizontal2Filter();
            case MIRROR_VERTICAL: return new GPUImageMirrorVerticalFilter();
            case MIRROR_VERTICAL_2: return new GPUImageMirrorVertical2Filter();
            // BULGE and PINCH are the same bulge filter with opposite scale signs, radius 0.45,
            // centred at (0.5, 0.5), the middle of the image in texture coordinates.
            case BULGE: return new GPUImageBulgeDistortionFilter(0.45f, 0.5f, new PointF(0.5f, 0.5f));
            case PINCH: return new GPUImageBulgeDistortionFilter(0.45f, -0.5f, new PointF(0.5f, 0.5f));
            case SWIRL: return new GPUImageSwirlFilter(0.5f, 1.0f, new PointF(0.5f, 0.5f));
            // The sphere and glass sphere share the same centre, radius 0.4 and refractive index
            // 0.71.
            case SPHERE: return new GPUImageSphereRefractionFilter(new PointF(0.5f, 0.5f), 0.4f, 0.71f);
            case GLASS_SPHERE: return new GPUImageGlassSphereFilter(new PointF(0.5f, 0.5f), 0.4f, 0.71f);
            case SKETCH: return new GPUImageSketchFilter();
            case EMBOSS: return new GPUImageEmbossFilter();
            case TOON: return new GPUImageToonFilter();
            // OIL_PAINT is the only type without a case, so it reaches the default and gets a
            // Kuwahara filter.
            default: return new GPUImageKuwaharaFilter();
        }
    }

    /**
     * Sets paramGpuImageFilter to a new filter number n and names it in a short dialog.
     */
    public static void showDialog(Context context, int n) {
        // n must be one of the listed numbers: 10 gives MIRROR_HORIZONTAL and 22 gives OIL_PAINT,
        // and any other value ends in an exception.
        FilterType type = BY_NUMBER[n];
        paramGpuImageFilter = createFilterForType(context, type);
        // The message is the type name with underscores as spaces, so MIRROR_HORIZONTAL_2 shows as
        // "MIRROR HORIZONTAL 2". The context must be able to show a dialog window, such as an
        // activity.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(type.name().replace('_', ' ')).show();
        // A main-looper handler dismisses the dialog after 700 ms, whatever thread showDialog was
        // called from.
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 700);
    }
}
