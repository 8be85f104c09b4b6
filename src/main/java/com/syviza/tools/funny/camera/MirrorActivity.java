/*
 * Loads the picture at AppHelper.mirror_path and scales it to the screen. It shows the picture
 * through a full-screen PromoMirrorView whose mode is picked from a row of nine small live
 * previews. A second tab snapshots the composed layout into originalImage and renders seventeen
 * GPUImage filter thumbnails on a background thread; tapping one applies that filter to
 * originalImage in the preview. Saving asks for confirmation, then an AsyncTask shows a loader
 * while the active panel is drawn into a PNG bounded by 512 pixels in the public Pictures folder,
 * scanned into the gallery and opened in ImagePreviewActivity. type_effect decides which panel is
 * saved, and new_file_path tells the task whether the write succeeded.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.GpuThumbnailItem;
import com.syviza.tools.funny.camera.Effect.SpacesItemDecoration;
import com.syviza.tools.funny.camera.Effect.ThumbnailsAdapter;
import com.syviza.tools.funny.camera.Mirror.IHandler;
import com.syviza.tools.funny.camera.Mirror.LayoutUtil;
import com.syviza.tools.funny.camera.Mirror.PromoMirrorView;
import com.syviza.tools.funny.camera.utils.PhUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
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

public class MirrorActivity extends AppCompatActivity implements ThumbnailsAdapter.ThumbnailsAdapterListener
{
    /**
     * Static references: onCreate points frameLayoutMirror and mirror_activity at the newest
     * instance, while bmp_selectedPhoto is never assigned in this class and is only read by the
     * style click handler.
     */
    public static FrameLayout frameLayoutMirror;
    public static Activity mirror_activity;
    public static Bitmap bmp_selectedPhoto;

    Animation pushanim;
    int screen_width;
    int selected_color;

    /**
     * Screen size in pixels taken in onCreate; the decode size, the mirror views and every style
     * cell size below are derived from these two values.
     */
    int width, height;
    Dialog dialog1, dialog_loader;

    RelativeLayout rl_back;
    RelativeLayout rl_save;

    RelativeLayout rl_effect_img_ll;
    RelativeLayout rl_mirror_img_ll,rl_mirror_img;
    RelativeLayout rl_mirror, rl_filters;

    /**
     * Chooses which panel takeScreenShot saves and which panel the mirror tab restores; a style
     * click resets it to false.
     */
    public static boolean type_effect = false;

    RecyclerView rv_effect;
    // image thumbnail
    ThumbnailsAdapter thumbnailsAdapter;
    /**
     * Shared list the thumbnail adapter reads; only the UI-thread step of prepareThumbnail
     * replaces its contents.
     */
    ArrayList<GpuThumbnailItem> arrayList_filters_list = new ArrayList<>();
    private LinearLayout ll_mirror_temp;
    ImageView mBorderImage;
    ImageView mFilterImage;
    public static ImageView ivBackgroundBlur;
    public static RelativeLayout mContentRootView;
    private View mViewOldStyle;
    ViewFlipper view_flipper_mirror;
    public static RelativeLayout rl_effect;
    private int posStyle = 0;

    Bitmap thumbImage;
    Bitmap finalBmp;

    File destination;
    String new_file_path;
    static String savedPath;
    ImageView imagePreview;

    LottieAnimationView lottie_loader;
    private Bitmap bitmapMain;

    /**
     * Most recent full-screen mirror added by addMirrorToLayout; style clicks change its mode.
     */
    PromoMirrorView mirrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        mirror_activity = this;

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);
        rl_back = findViewById(R.id.rl_back);
        rl_filters = findViewById(R.id.rl_filters);
        rl_mirror = findViewById(R.id.rl_mirror_effects);
        rl_effect = findViewById(R.id.rl_effect);
        rl_effect_img_ll = findViewById(R.id.rl_effect_img_ll);
        rl_save = findViewById(R.id.rl_save);
        view_flipper_mirror = findViewById(R.id.viewflipper_mirror);
        // Built once and reused by every save; setCancelable(false) keeps back presses from
        // dismissing it while the snapshot is written.
        dialog_loader = new Dialog(MirrorActivity.this, R.style.TransparentBackground);
        dialog_loader.setContentView(R.layout.dialog_loader);
        dialog_loader.setCancelable(false);
        lottie_loader = dialog_loader.findViewById(R.id.lottie);
        view_flipper_mirror.setVisibility(View.VISIBLE);

        view_flipper_mirror.setDisplayedChild(7);


        frameLayoutMirror = findViewById(R.id.frameLayoutMirror);
        rl_mirror_img_ll = findViewById(R.id.rl_mirror_img_ll);
        rl_mirror_img = findViewById(R.id.rl_mirror_img);
        ivBackgroundBlur = findViewById(R.id.ivBackgroundBlur);
        mContentRootView = findViewById(R.id.rlMain);

        // Fallback picture: addBackground replaces it with the decoded file when that succeeds,
        // and the filter tab and loadImage fall back to it when no other image exists.
        bitmapMain = BitmapFactory.decodeResource(getResources(), R.drawable.frame_2);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // Has to follow the DisplayMetrics read, since getResizedBitmap divides by width and fits
        // the bitmap to width and height.
        addBackground(AppHelper.mirror_path);

        rl_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(pushanim);

                DialogSave();
            }
        });
        // Restores the effect picture panel when type_effect is set and the mirror panel
        // otherwise, keeping the flipper with the style row visible; the filter strip rl_effect is
        // hidden either way.
        rl_mirror.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                v.startAnimation(pushanim);
                rl_mirror.setBackgroundResource(R.drawable.rel_bg_press);
                rl_filters.setBackgroundResource(R.drawable.rel_bg_normal);

                if (type_effect) {
                    rl_effect_img_ll.setVisibility(View.VISIBLE);
                    rl_effect.setVisibility(View.INVISIBLE);
                    rl_mirror_img_ll.setVisibility(View.INVISIBLE);
                    view_flipper_mirror.setVisibility(View.VISIBLE);
                } else {
                    rl_effect_img_ll.setVisibility(View.INVISIBLE);
                    rl_effect.setVisibility(View.INVISIBLE);
                    rl_mirror_img_ll.setVisibility(View.VISIBLE);
                    view_flipper_mirror.setVisibility(View.VISIBLE);
                }

            }
        });


        rl_filters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(pushanim);
                rl_mirror_img_ll.setVisibility(View.INVISIBLE);
                view_flipper_mirror.setVisibility(View.INVISIBLE);
                rl_effect.setVisibility(View.VISIBLE);
                rl_effect_img_ll.setVisibility(View.VISIBLE);
                rl_mirror.setBackgroundResource(R.drawable.rel_bg_normal);
                rl_filters.setBackgroundResource(R.drawable.rel_bg_press);

                // Snapshots the composed mirror at most 512 by 512 so filters work on what the
                // user sees; the result is null only when drawing runs out of memory, and then the
                // unmirrored bitmapMain is used instead.
                Bitmap imagesTempMain = loadBitmapFromView(mContentRootView, 512, 512);
                originalImage = imagesTempMain;
                if (imagesTempMain == null) {
                    originalImage = bitmapMain;
                }

                // loadImage shows the new originalImage in the preview before the thumbnails are
                // rebuilt from the same bitmap off the main thread.
                loadImage();
                prepareThumbnail(originalImage);
            }
        });

        imagePreview = findViewById(R.id.image_preview);
        loadImage();

        rv_effect = findViewById(R.id.rv_effect);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_effect.setLayoutManager(horizontalLayoutManager);
        rv_effect.setItemAnimator(new DefaultItemAnimator());
        // 8 dp converted to pixels for the gap between thumbnails and truncated by the cast; at a
        // density of 2.75 this gives 22.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, MirrorActivity.this.getResources().getDisplayMetrics());
        rv_effect.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        // Posted so it runs after the first layout pass; by then bitmapMain is the resized file
        // image if addBackground succeeded, otherwise the frame_2 resource, so the strip is filled
        // before the filter tab is ever opened.
        mContentRootView.post(() -> {
                    if (bitmapMain != null) {
                        originalImage = bitmapMain;
                        prepareThumbnail(originalImage);
                    }
                }
        );


        rl_mirror.setBackgroundResource(R.drawable.rel_bg_press);
        rl_effect.setBackgroundResource(R.drawable.rel_bg_normal);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * originalImage is the source every filter is applied to and is replaced on each filter-tab
     * visit; finalImage holds the latest filtered result or a plain copy of the source.
     */
    Bitmap finalImage,originalImage;

    private void DialogSave() {
        dialog1 = new Dialog(this);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, because a window feature cannot
        // be requested once content has been added.
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_confirm);

        TextView tvMsg = dialog1.findViewById(R.id.tv_msg);
        RelativeLayout rl_yes = dialog1.findViewById(R.id.rl_yes);
        RelativeLayout rl_no = dialog1.findViewById(R.id.rl_no);
        tvMsg.setText("Do you want to save this image ?");

        rl_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(pushanim);
                dialog1.dismiss();
                // A new task is created for each confirmation, since an AsyncTask instance can
                // execute only once.
                new Async_save().execute();
            }
        });

        rl_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(pushanim);
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }
    /**
     * Creates a screen-sized mirror view for the given bitmap and mode index and adds it to
     * frameLayoutMirror; each call adds another view rather than replacing one, and the mirrorView
     * field then points at the newest.
     */
    public void addMirrorToLayout(Bitmap bitmap, int position) {
        mirrorView = new PromoMirrorView(this, width, height, bitmap, position);
        mirrorView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        frameLayoutMirror.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        frameLayoutMirror.addView(mirrorView, params);
        // Posted so startAnimator runs on a later main-thread pass, after the view has been added
        // to the frame.
        mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.startAnimator();
            }
        });
    }

    /**
     * On success the decoded picture becomes both bitmapMain and originalImage, and mode 0 goes
     * into the mirror frame. The same picture fills the background view, and two full-screen image
     * views are stacked on top, the border view added last so it draws above the filter view. The
     * nine style icons are then built. On failure only a toast is shown and the resource frame
     * stays as bitmapMain.
     */
    private void addBackground(String pathImage) {
        Bitmap bmp = getResizedBitmap(pathImage);
        if (bmp != null) {
            bitmapMain = bmp;
            originalImage = bmp;
            addMirrorToLayout(bmp, 0);
            ivBackgroundBlur.setImageBitmap(bitmapMain);

            mFilterImage = LayoutUtil.createImageView(this, 0, 0, width, height);
            mContentRootView.addView(mFilterImage);
            mBorderImage = LayoutUtil.createImageView(this, 0, 0, width, height);
            mContentRootView.addView(mBorderImage);
            addStyleMirror();
        } else {
            Toast.makeText(this, "Images error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the file twice: first only its bounds, then a sampled decode, which is finally scaled
     * to fit inside width by height with its aspect ratio kept. Any exception, such as a missing
     * file or a failed decode, returns null.
     */
    private Bitmap getResizedBitmap(String path) {
        try {
            File file = new File(path);
            InputStream in = new FileInputStream(file);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int imageHeight = o.outHeight;
            int imageWidth = o.outWidth;

            in = new FileInputStream(file);
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Both dimensions are divided by the screen width and the larger result wins. For a
            // 4000 by 3000 file on a 1080-wide screen that is max(3, 2) = 3. The decoder rounds
            // this down to a power of two, 2, giving 2000 by 1500. Results below 1, as for a small
            // image, decode at full size.
            o2.inSampleSize = Math.max(imageWidth / width, imageHeight / width);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            RectF rectFrom = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
            RectF rectTo = new RectF(0.0F, 0.0F, width, height);
            Matrix matrix = new Matrix();
            // CENTER fit uses one scale for both axes, the smaller ratio; fitting 2000 by 1500
            // into 1080 by 2340 gives 0.54, so values[0] and values[4], the x and y scale entries,
            // yield a 1080 by 810 bitmap.
            matrix.setRectToRect(rectFrom, rectTo, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            matrix.getValues(values);
            float targetWidth = values[0] * rectFrom.width();
            float targetHeight = values[4] * rectFrom.height();
            return Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addStyleMirror() {
        // Height of each style cell: a quarter of the difference between screen height and width;
        // on 1080 by 2340 that is (1170 - 540) / 2 = 315 px.
        int heightItem = ((height / 2 - width / 2) / 2);
        ll_mirror_temp = findViewById(R.id.ll_mirror_temp);
        ll_mirror_temp.removeAllViews();
        // One cell per mirror mode 0 to 8, each holding a small live PromoMirrorView in that mode
        // with a transparent click view laid over it.
        for (int i = 0; i < 9; i++) {
            final int styleImage = i;
            View v = View.inflate(this, R.layout.item_style_mirror, null);
            RelativeLayout iconLayout = v.findViewById(R.id.mainicon);

            ImageView imgBg = v.findViewById(R.id.imgBg);
            imgBg.getLayoutParams().width = width / 6;
            imgBg.getLayoutParams().height = heightItem;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.height = width / 7;
            params.width = width / 7;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            // The preview is built width / 6 square (180 px on a 1080 screen) but laid out at
            // width / 7 (154 px), centred in the cell.
            PromoMirrorView mirrorIcon = new PromoMirrorView(this, width / 6, width / 6, bitmapMain, i);

            // the preview icon consumes touches so only the overlay view reacts to clicks
            mirrorIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mirrorIcon.setClickable(false);
            iconLayout.addView(mirrorIcon);
            mirrorIcon.setLayoutParams(params);

            // Added after the icon so it sits on top and takes the clicks; it is a third taller
            // than the cell background, 420 px for a 315 px cell.
            final View viewClick = new View(this);
            iconLayout.addView(viewClick);
            viewClick.getLayoutParams().height = heightItem + heightItem / 3;
            viewClick.getLayoutParams().width = width / 6;
            viewClick.setClickable(true);


            // Cell 0 starts highlighted, matching the mode 0 view that addBackground adds.
            if (i == 0) {
                mViewOldStyle = v;
                ImageView imgBg1 = mViewOldStyle.findViewById(R.id.imgBg);
                imgBg1.setBackgroundResource(R.drawable.sticker_bg_hover);
            }
            // The full mirror frame stays hidden until a style is clicked for the first time.
            frameLayoutMirror.setVisibility(View.GONE);
            viewClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A style click always brings back the mirror panel and clears type_effect, so
                    // a later save snapshots the mirror rather than the effect picture.
                    if(rl_mirror_img_ll.getVisibility() == View.INVISIBLE){
                        type_effect = false;
                        rl_mirror_img_ll.setVisibility(View.VISIBLE);
                        rl_effect_img_ll.setVisibility(View.INVISIBLE);
                    }
                    frameLayoutMirror.setVisibility(View.VISIBLE);

                    // v is the cell captured from the loop, not the clicked view; clicking the
                    // already-highlighted cell stops here after showing the frame, otherwise the
                    // highlight moves from the old cell to this one.
                    if (mViewOldStyle == null) {
                        mViewOldStyle = v;
                    } else if (mViewOldStyle == v) {
                        return;
                    }
                    ImageView imgBg1 = mViewOldStyle.findViewById(R.id.imgBg);
                    imgBg1.setBackgroundResource(R.drawable.sticker_bg);
                    mViewOldStyle = v;
                    ImageView imgBg = mViewOldStyle.findViewById(R.id.imgBg);
                    imgBg.setBackgroundResource(R.drawable.sticker_bg_hover);

                    if (bitmapMain != null) {
                        // The mode change is queued through mIHandlerHandler, so it runs after
                        // this click returns, and it affects only mirrorView, the most recently
                        // added full-screen mirror.
                        handlerDoWork(new IHandler() {
                            @Override
                            public void doWork() {
                                posStyle = styleImage;
                                mirrorView.setCurrentModeIndex(styleImage);

                                mirrorView.invalidate();
                            }
                        });

                    }
                    try {
                        blur(bmp_selectedPhoto, 17);
                    } catch (Exception exception) {
                        Log.e("exception", "" + exception);
                    }
                }
            });

            ll_mirror_temp.addView(v);
        }
        ll_mirror_temp.invalidate();
    }

    /**
     * Returns a blurred copy made with the RenderScript intrinsic, or null for a null image. The
     * intrinsic accepts radii above 0 up to 25, so 0 is replaced by 1. It works on 8-bit RGBA,
     * which needs an ARGB_8888 bitmap.
     */
    public Bitmap blur(Bitmap image, float radius) {
        if (null == image)
            return null;
        Bitmap blurredBitmap = Bitmap.createBitmap(image);
        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Log.e("Blur_radius", "" + radius);

        script.setRadius((radius == 0 ? 1.0f : radius));
        script.setInput(input);
        script.forEach(output);

        output.copyTo(blurredBitmap);
        return blurredBitmap;
    }

    // runs queued IHandler work on the main thread
    final Handler mIHandlerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IHandler iHandler = (IHandler) msg.obj;
            iHandler.doWork();
        }
    };

    /**
     * Wraps iHandler in a message with what 0; even when called on the main thread, doWork runs
     * later, after the current callback has finished.
     */
    public void handlerDoWork(IHandler iHandler) {
        Message msg = mIHandlerHandler.obtainMessage(0, iHandler);
        mIHandlerHandler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();

        setScreenLayout() ;
    }

    /**
     * Called from every onResume to make the mirror panel a square as wide as the screen; the
     * layout params are changed in place, which takes effect at the next layout pass rather than
     * forcing one.
     */
    public void setScreenLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;

        ViewGroup.LayoutParams para_effect_img = rl_mirror_img_ll.getLayoutParams();
        para_effect_img.height = screen_width;
        para_effect_img.width = screen_width;

        selected_color = getResources().getColor(R.color.static_clr);

    }

    /**
     * Creates the app folder under the public Pictures directory when it is missing. It snapshots
     * the effect panel when type_effect is set and the whole mirror layout otherwise. The image is
     * saved as the current time in milliseconds plus .png.
     */
    private void takeScreenShot() {
        // create bitmap screen capture
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + AppConstants.app_folder_name.trim());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        destination = folder;

        if (type_effect) {
            finalBmp = loadBitmapFromView(rl_effect_img_ll, 512, 512);
        } else {
            finalBmp = loadBitmapFromView(mContentRootView, 512, 512);
        }

        saveImg(finalBmp, String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".png");
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap scaled to fit inside the given maximum, keeping
     * its aspect ratio. The size comes from the measured size, else the laid-out size, else a
     * fresh measure. Only OutOfMemoryError is caught, and then null is returned.
     */
    public static Bitmap loadBitmapFromView(View view, int canvasMaxWidth, int canvasMaxHeight) {
        try {
            int width = 0;
            if (view.getMeasuredWidth() > 0) {
                width = view.getMeasuredWidth();
            } else {
                width = view.getWidth();
            }

            int height = 0;
            if (view.getMeasuredHeight() > 0) {
                height = view.getMeasuredHeight();
            } else {
                height = view.getHeight();
            }

            if (width <= 0 || height <= 0) {
                // measure(0, 0) passes UNSPECIFIED specs, so a view that has not been laid out
                // reports the size it wants.
                view.measure(0, 0);
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }

            // Example: a 1080 by 1920 view into 512 by 512 gives ratios 0.474 and 0.267; the
            // smaller wins, so the bitmap is 288 by 512 and the canvas is scaled by 0.267 before
            // the view draws itself.
            float ratioX = (float) canvasMaxWidth / width;
            float ratioY = (float) canvasMaxHeight / height;
            float scale = Math.min(ratioX, ratioY);

            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);

            // max(1, …) stops a view that still measures zero from asking createBitmap for a zero
            // size, which it rejects.
            Bitmap returnedBitmap = Bitmap.createBitmap(Math.max(1, scaledWidth), Math.max(1, scaledHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);

            canvas.scale(scale, scale);
            view.draw(canvas);

            return returnedBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes finalBitmap as PNG into destination; PNG is lossless, so the quality value 100 is
     * ignored.
     */
    public void saveImg(Bitmap finalBitmap, String image_name) {
        if (!destination.exists()) {
            destination.mkdirs();
        }

        try {
            // savedPath is set before writing, so the gallery scan below runs even if writing
            // failed. new_file_path is set only after compress, and a failed write sets it to
            // null.
            savedPath = destination.toString() + "/" + image_name;
            String mPath = destination.toString() + "/" + image_name;
            FileOutputStream fileOutputStream = new FileOutputStream(mPath);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // The inner finally closes the buffered stream, and the file stream with it, whether
            // or not compress or flush throws.
            try {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                new_file_path = mPath;
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            new_file_path = null;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            new_file_path = null;
        }
        RefreshGallery(savedPath);
    }
    /**
     * Passes the written path to the preview screen and finishes this activity; it is reached only
     * after onPostExecute has checked new_file_path for null.
     */
    private void ImagePreviewScreen() {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", new_file_path);
        startActivity(intent);
        finish();
    }

    /**
     * Broadcasts a media-scan request with a file Uri for the path so gallery apps can list the
     * new image.
     */
    public void RefreshGallery(String mCurrentPhotoPath) {
        Intent myMediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File imagesFile = new File(mCurrentPhotoPath);
        Uri imagesUri = Uri.fromFile(imagesFile);
        myMediaScanIntent.setData(imagesUri);
        this.sendBroadcast(myMediaScanIntent);
    }

    Bitmap filteredImage;

    /**
     * Gives filteredImage and finalImage their own mutable ARGB_8888 copies so filtering never
     * changes originalImage, falls back to bitmapMain while originalImage is null and does nothing
     * when both are null; Glide puts the source into the preview.
     */
    private void loadImage() {
        if(originalImage!=null){
            filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            finalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            Glide.with(this).load(originalImage).into(imagePreview);
        }else if(bitmapMain!=null){
            originalImage = bitmapMain;
            filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            finalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            Glide.with(this).load(originalImage).into(imagePreview);
        }
    }

    /**
     * Renders one 100 by 100 thumbnail per filter on a new thread, then hands the list to a new
     * adapter on the UI thread. A null argument falls back to originalImage; with no source at all
     * it returns and leaves the strip as it was. Filters that throw or return null are dropped, so
     * the strip can hold fewer than seventeen entries. When calls overlap, the list from the one
     * that finishes last is shown.
     */
    public void prepareThumbnail(final Bitmap bitmap) {
        new Thread(() -> {
                    Bitmap srcBmp;
                    if (bitmap == null) {
                        srcBmp = originalImage;
                    } else {
                        srcBmp = bitmap;
                    }

                    if (srcBmp == null) {
                        return;
                    }

                    // Squashed to 100 by 100 whatever the aspect ratio, with filtering off, so
                    // every GPU render stays small.
                    Bitmap thumbImage = Bitmap.createScaledBitmap(srcBmp, 100, 100, false);

                    if (thumbImage == null) {
                        return;
                    }

                    // Built in a list of its own; only the UI thread puts it into the shared list
                    // that the adapter reads, so repeated calls do not accumulate duplicates.
                    List<GpuThumbnailItem> items = new ArrayList<>();

                    List<GpuThumbnailItem> filters = getGpuFilters(thumbImage);

                    for (GpuThumbnailItem filter : filters) {
                        try {
                            GPUImage gpuImage = new GPUImage(this);
                            gpuImage.setImage(thumbImage);
                            gpuImage.setFilter(filter.filter);

                            Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                            if (filteredImage == null) continue;

                            GpuThumbnailItem item = new GpuThumbnailItem();
                            item.image = filteredImage;
                            item.filter = filter.filter;
                            item.filterName = filter.filterName;

                            items.add(item);
                        } catch (Exception e) {
                            Log.e("MirrorActivity", "Filter render failed: " + filter.filterName, e);
                        }
                    }
                    runOnUiThread(() -> {
                        arrayList_filters_list.clear();
                        arrayList_filters_list.addAll(items);
                        thumbnailsAdapter = new ThumbnailsAdapter(this, arrayList_filters_list, this, "mirror_activity");
                        rv_effect.setAdapter(thumbnailsAdapter);
                    });
                }).start();
    }

    /**
     * Returns filter templates whose image is the unfiltered thumbnail; prepareThumbnail renders
     * each one and keeps its name and filter. The seventeen entries are in display order: eleven
     * adjustments, four creative styles, then blur and vintage.
     */
    private List<GpuThumbnailItem> getGpuFilters(Bitmap bitmap) {
        List<GpuThumbnailItem> filters = new ArrayList<>();

        filters.add(createItem(bitmap, new GPUImageFilter(), "Normal"));
        filters.add(createItem(bitmap, new GPUImageGrayscaleFilter(), "Grayscale"));
        filters.add(createItem(bitmap, new GPUImageSepiaFilter(), "Sepia"));
        filters.add(createItem(bitmap, new GPUImageContrastFilter(1.5f), "Contrast"));
        filters.add(createItem(bitmap, new GPUImageBrightnessFilter(0.2f), "Brightness"));
        filters.add(createItem(bitmap, new GPUImageSharpenFilter(1.0f), "Sharpen"));
        filters.add(createItem(bitmap, new GPUImageSaturationFilter(1.5f), "Saturation"));
        filters.add(createItem(bitmap, new GPUImageExposureFilter(0.5f), "Exposure"));
        filters.add(createItem(bitmap, new GPUImageHighlightShadowFilter(0.5f, 1.0f), "Highlight"));
        filters.add(createItem(bitmap, new GPUImageHueFilter(90f), "Hue"));
        filters.add(createItem(bitmap, new GPUImageWhiteBalanceFilter(5000f, 1.2f), "Warm"));

        // Creative filters
        filters.add(createItem(bitmap, new GPUImageSketchFilter(), "Sketch"));
        filters.add(createItem(bitmap, new GPUImageToonFilter(), "Toon"));
        filters.add(createItem(bitmap, new GPUImagePosterizeFilter(), "Poster"));
        filters.add(createItem(bitmap, new GPUImagePixelationFilter(), "Pixel"));

        // Blur & Vintage
        filters.add(createItem(bitmap, new GPUImageGaussianBlurFilter(3f), "Blur"));
        // Intensity 1.0 applies the matrix fully; its diagonal scales red by 1.2, green by 1.1 and
        // blue by 1.3 and leaves alpha alone, so a channel value of 0.5 becomes 0.6, 0.55 and
        // 0.65.
        filters.add(createItem(bitmap, new GPUImageColorMatrixFilter(
                1.0f,
                new float[]{
                        1.2f, 0.0f, 0.0f, 0.0f,
                        0.0f, 1.1f, 0.0f, 0.0f,
                        0.0f, 0.0f, 1.3f, 0.0f,
                        0.0f, 0.0f, 0.0f, 1.0f
                } // Vintage
        ), "Vintage"));

        return filters;
    }

    private GpuThumbnailItem createItem(Bitmap bitmap, GPUImageFilter filter, String name) {
        GpuThumbnailItem item = new GpuThumbnailItem();
        item.image = bitmap;
        item.filter = filter;
        item.filterName = name;
        return item;
    }

    @Override
    public void onFilterSelected(GPUImageFilter filter) {

        GPUImage gpuImage = new GPUImage(this);
        filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
        gpuImage.setImage(filteredImage);
        gpuImage.setFilter(filter);
        Bitmap image = gpuImage.getBitmapWithFilterApplied();


        imagePreview.setImageBitmap(image);
        finalImage = image;

    }

    @Override
    public void onBackPressed() {
        BackScreen();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * One instance per save: the loader is shown, the snapshot and file write are queued to the
     * main thread, and on success an analytics event and toasts are sent before the preview screen
     * opens.
     */
    public class Async_save extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loader on the main thread before any work is queued.
            dialog_loader.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Views are drawn only on the UI thread, so the snapshot and save run there.
            runOnUiThread(MirrorActivity.this::takeScreenShot);
            // Returns at once; the snapshot was posted to the main thread before onPostExecute is
            // queued, so new_file_path has been set or cleared by the time it is checked.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog_loader.dismiss();
            // A null path means the file could not be opened or written; the user stays on this
            // screen.
            if (new_file_path == null) {
                Toast.makeText(MirrorActivity.this, "Something will wrong.. try again..", Toast.LENGTH_SHORT).show();
                return;
            }
            PhUtils.sendAnalyticsEvent("photo_saved");

            Toast.makeText(MirrorActivity.this, "Image saved", Toast.LENGTH_SHORT).show();
            PhUtils.showHappyMomentOnNextActivity(MirrorActivity.this,1000);

            ImagePreviewScreen();

        }
    }
}
