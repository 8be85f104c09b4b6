/*
 * Lets the user pick a GPU image filter for the shared bitmap in AppHelper.pick_bitmap and writes
 * the result back to the screen that opened it. onCreate loads the bitmap and sets up the preview
 * and a horizontal thumbnail strip, then renders one preview per filter on a worker thread. A tap
 * on a thumbnail comes back through onFilterSelected, which always filters a fresh copy of
 * originalImage and keeps the result in finalImage. Done copies finalImage into
 * AppHelper.pick_bitmap, shows it on the calling screen's static ImageView ("camera" or "gallery"
 * extra) and closes.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.GpuThumbnailItem;
import com.syviza.tools.funny.camera.Effect.SpacesItemDecoration;
import com.syviza.tools.funny.camera.Effect.ThumbnailsAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class EffectActivity extends AppCompatActivity implements ThumbnailsAdapter.ThumbnailsAdapterListener {
    /**
     * Set in onCreate so other code can reach this screen statically; it is never cleared here.
     */
    public static Activity effects_activity;
    Animation slide_down, slide_up, viewpush;
    public static RelativeLayout rl_rv_effect;
    RecyclerView recyclerView;
    ThumbnailsAdapter thumbnailsAdapter;

    ImageView imagePreview;

    /**
     * originalImage is the shared AppHelper bitmap itself, not a copy. filteredImage is a fresh
     * mutable copy made for each render. finalImage is what Done publishes.
     */
    Bitmap originalImage, filteredImage, finalImage, thumbImage;
    /**
     * Neutral adjustment values (no brightness offset, 1.0 multipliers) that resetControls
     * restores.
     */
    int brightnessFinal = 0;
    float saturationFinal = 1.0f;
    float contrastFinal = 1.0f;

    RelativeLayout rl_done, rl_back;
    String activity_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        // Any failure during setup, such as a missing "type_activity" extra or a null shared
        // bitmap, is only printed. Views wired before the failure stay as they are.
        try {

            effects_activity = EffectActivity.this;
            // Must be "camera" or "gallery" for Done to update a calling screen; any other value
            // only closes this one.
            activity_type = getIntent().getExtras().getString("type_activity");
            slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            viewpush = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_push);
            rl_rv_effect = findViewById(R.id.rl_rv_effect);

            imagePreview = findViewById(R.id.image_preview);
            rl_done = findViewById(R.id.rl_done);
            rl_back = findViewById(R.id.rl_back);

            rl_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(viewpush);
                    onBackPressed();
                }
            });

            // Has to run before any thumbnail tap, because onFilterSelected copies originalImage,
            // which is set here.
            loadImage();

            recyclerView = findViewById(R.id.recyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(EffectActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Converts 8 dp to pixels for the gap between thumbnails; at a density of 2.0 this
            // gives 16 px.
            int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new SpacesItemDecoration(space));

            // Null makes the previews render from the full-size shared bitmap instead of a 100x100
            // scaled copy.
            prepareThumbnail(null);

            rl_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(viewpush);
                    // If no filter was tapped, finalImage is still the unfiltered copy made in
                    // loadImage.
                    AppHelper.pick_bitmap = finalImage;
                    if (activity_type.equals("camera")) {
                        CameraPreviewActivity.img_camera.setImageBitmap(AppHelper.pick_bitmap);
                    } else if (activity_type.equals("gallery")) {
                        GalleryActivity.img.setImageBitmap(AppHelper.pick_bitmap);
                    }
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both copies are mutable ARGB_8888 bitmaps, so later filtering never touches the shared
     * original.
     */
    private void loadImage() {
        originalImage = AppHelper.pick_bitmap;
        filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
        finalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
        imagePreview.setImageBitmap(originalImage);

    }

    /**
     * A non-null bitmap is first scaled to exactly 100x100 without smoothing, so previews ignore
     * its aspect ratio. Null uses AppHelper.pick_bitmap at full size.
     */
    public void prepareThumbnail(final Bitmap bitmap) {
        // Filter previews are rendered off the UI thread, then handed to the adapter
        Runnable r = () -> {
            Bitmap source = AppHelper.pick_bitmap;

            if (bitmap == null) {
                source = AppHelper.pick_bitmap;
            } else {
                source = bitmap;
                source = Bitmap.createScaledBitmap(source, 100, 100, false);
            }

            // With no source image, no adapter is set and the strip stays empty.
            if (source == null) {
                return;
            }
            List<GpuThumbnailItem> thumbnailItemList = new ArrayList<>();
            // One GPUImage is reused for every filter, so the source is set again on each pass
            // before that filter is applied.
            GPUImage gpuImage = new GPUImage(EffectActivity.this);

            List<GpuThumbnailItem> filters = getGpuFilters(source);

            for (GpuThumbnailItem gpuFilter : filters) {
                gpuImage.setImage(source);
                gpuImage.setFilter(gpuFilter.filter);

                // A blocking render of the whole source, which is why this loop stays on the
                // worker thread.
                Bitmap thumbnail = gpuImage.getBitmapWithFilterApplied();

                GpuThumbnailItem thumbnailItem = new GpuThumbnailItem();
                thumbnailItem.image = thumbnail;
                thumbnailItem.filter = gpuFilter.filter;
                thumbnailItem.filterName = gpuFilter.filterName;

                thumbnailItemList.add(thumbnailItem);
            }

            // The adapter is created and attached on the UI thread, because RecyclerView may only
            // be touched there.
            runOnUiThread(() -> {
                thumbnailsAdapter = new ThumbnailsAdapter(EffectActivity.this, thumbnailItemList, EffectActivity.this, activity_type);
                recyclerView.setAdapter(thumbnailsAdapter);
            });
        };
        new Thread(r).start();
    }

    /**
     * Builds the 17 filter entries in display order, each holding the unrendered source image.
     * prepareThumbnail later replaces those images with rendered previews.
     */
    private List<GpuThumbnailItem> getGpuFilters(Bitmap image) {

        List<GpuThumbnailItem> filters = new ArrayList<>();

        filters.add(createItem(image, new GPUImageFilter(), "Normal"));
        filters.add(createItem(image, new GPUImageGrayscaleFilter(), "Grayscale"));
        filters.add(createItem(image, new GPUImageSepiaFilter(), "Sepia"));
        filters.add(createItem(image, new GPUImageContrastFilter(1.5f), "Contrast"));
        filters.add(createItem(image, new GPUImageBrightnessFilter(0.2f), "Brightness"));
        filters.add(createItem(image, new GPUImageSharpenFilter(1.0f), "Sharpen"));
        filters.add(createItem(image, new GPUImageSaturationFilter(1.5f), "Saturation"));
        filters.add(createItem(image, new GPUImageExposureFilter(0.5f), "Exposure"));
        filters.add(createItem(image, new GPUImageHighlightShadowFilter(0.5f, 1.0f), "Highlight"));
        filters.add(createItem(image, new GPUImageHueFilter(90.0f), "Hue"));
        filters.add(createItem(image, new GPUImageWhiteBalanceFilter(5000, 1.2f), "Warm"));
        filters.add(createItem(image, new GPUImageSketchFilter(), "Sketch"));
        filters.add(createItem(image, new GPUImageToonFilter(), "Toon"));
        filters.add(createItem(image, new GPUImagePosterizeFilter(), "Poster"));
        filters.add(createItem(image, new GPUImagePixelationFilter(), "Pixel"));
        filters.add(createItem(image, new GPUImageGaussianBlurFilter(3.0f), "Blur"));
        // A diagonal matrix that scales each channel on its own. A pixel with red 0.5, green 0.5
        // and blue 0.5 becomes 0.6, 0.55 and 0.65, and alpha stays the same.
        filters.add(createItem(image, new GPUImageColorMatrixFilter(1.0f, new float[]{
                1.2f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.1f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.3f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        }), "Vintage"));

        return filters;
    }

    /**
     * A plain holder that performs no rendering.
     */
    private GpuThumbnailItem createItem(Bitmap image, GPUImageFilter filter, String filterName) {
        GpuThumbnailItem item = new GpuThumbnailItem();

        item.image = image;
        item.filter = filter;
        item.filterName = filterName;

        return item;
    }

    private void resetControls() {
        brightnessFinal = 0;
        saturationFinal = 1.0f;
        contrastFinal = 1.0f;

    }

    /**
     * BackScreen finishes with a zero transition, so the screen closes without animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Each tap renders synchronously from a new copy of originalImage, so filters never stack.
     * Choosing Sepia and then Grayscale gives a grayscale version of the original, not of the
     * sepia result.
     */
    @Override
    public void onFilterSelected(GPUImageFilter gpuFilter) {
        Bitmap bmp;
        GPUImage mGPUImage = new GPUImage(EffectActivity.this);
        filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
        mGPUImage.setImage(filteredImage);
        mGPUImage.setFilter(gpuFilter);
        bmp = mGPUImage.getBitmapWithFilterApplied();
        imagePreview.setImageBitmap(bmp);
        finalImage = bmp;

    }
}
