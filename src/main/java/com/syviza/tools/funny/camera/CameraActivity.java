/*
 * Runs a live camera screen that draws a chosen face sticker over the preview, captures a photo
 * together with its overlay, and hands both bitmaps to CameraPreviewActivity through AppHelper's
 * static fields. onCreate finds the views, creates one StickerCameraController and wires every
 * button in clickListener; onStart binds the camera and onStop unbinds it, so the controller
 * follows the visible part of the lifecycle. Category buttons fill the RecyclerView with
 * StickerModel rows built from paired drawable and thumbnail arrays, and tapping a row writes the
 * choice into AppHelper and asks the overlay to redraw. Torch state lives in istorchon and is
 * switched off around capture, pause, stop, back and camera switching, then restored where the
 * code does so. Every category but animal opens only after an active purchase or a granted
 * rewarded ad.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Camera.GraphicOverlay;
import com.syviza.tools.funny.camera.Camera.sticker.StickerCameraController;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.StickerModel;
import com.syviza.tools.funny.camera.adapter.StickerAdapter;
import com.syviza.tools.funny.camera.utils.PhUtils;
import com.telriro.ads.fullscreen.rewarded.RewardItem;
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class CameraActivity extends AppCompatActivity {
    /**
     * Log tag for preloadStickerCategory and onDestroy; saveImg logs under the literal string
     * "TAG" instead, so its warnings do not appear under this tag.
     */
    private static final String TAG = "FaceTracker";
    /**
     * Request code matched in onRequestPermissionsResult; results that carry any other code are
     * passed to super untouched.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Type codes accepted by flip, 1 for a vertical mirror and 2 for a horizontal one; any other
     * int passed to flip makes it return null.
     */
    int FLIP_VERTICAL = 1;
    int FLIP_HORIZONTAL=2;
    /**
     * Full path of the last file written by saveImg, kept static so it outlives this instance; it
     * is assigned before the output stream opens, so it holds the path even when the write then
     * fails.
     */
    static String savedPath;
    /**
     * Starts at 0 and is toggled only after switchCamera returns without throwing; the flash
     * button is shown only while it is 1, and rotateImage's default case mirrors the bitmap only
     * while it is 0.
     */
    int camera_face=0;
    /**
     * Null until function_flash sets it to false in onCreate; onStart, onPause, takeImage and the
     * flash and switch handlers unbox it directly, so function_flash must run before any of them
     * or unboxing null throws, while onStop and onBackPressed check for null first.
     */
    private Boolean istorchon;

    private GraphicOverlay mGraphicOverlay;
    private PreviewView previewView;

    ImageView img_flash;
    /**
     * Created once in onCreate, bound in onStart, unbound in onStop and shut down in onDestroy;
     * every torch, switch and capture call goes through this single instance.
     */
    private StickerCameraController stickerCameraController;

    boolean isPresent;
    RelativeLayout rl_flash,rl_capture,rl_camera_front,rl_preview,rl_rv_hide;
    LinearLayout ll_tool,ll_None,ll_sunglass,ll_animal,ll_male_face,ll_funny,ll_female_face,ll_mask,ll_half_mask,ll_crown;
    /**
     * This container and ll_tool are shown alternately: each category builder reveals the sticker
     * list and hides the tool row, and rl_rv_hide does the reverse.
     */
    RelativeLayout rl_rv_sticker;
    RecyclerView rv_sticker;
    StickerAdapter adapter;
    CardView card_sticker;
    /**
     * Loaded once in onCreate and reused by every click, so the same Animation objects are
     * restarted rather than rebuilt.
     */
    Animation slide_up,slide_down,pushanim;
    /**
     * Holds the overlay bitmap from the most recent successful capture; it is the same object
     * stored in AppHelper.selected_camera_overlay.
     */
    Bitmap drawingCache;
    /**
     * Directory resolved by saveImg on each call, under the public Pictures folder.
     */
    File destination;
    public static Bitmap[] animal_list=new Bitmap[13];
    /**
     * Static reference set to this instance in onCreate so other classes can reach the running
     * camera screen.
     */
    public static Activity camera_activity;

    /**
     * Each drawableArray_* is paired by index with the ThumbArray_* of the same category (24
     * entries each here); the list builders index both arrays with the same h up to the drawable
     * array's length, so a shorter thumbnail array would throw ArrayIndexOutOfBoundsException.
     */
    Integer[] drawableArray_funny = new Integer[]{R.drawable.face1,
            R.drawable.face2,
            R.drawable.face3,
            R.drawable.face4,
            R.drawable.face5,
            R.drawable.face6,
            R.drawable.face7,
            R.drawable.face8,
            R.drawable.face9,
            R.drawable.face10,
            R.drawable.face11,
            R.drawable.face12,
            R.drawable.face13,
            R.drawable.face14,
            R.drawable.face15,
            R.drawable.face16,
            R.drawable.face17,
            R.drawable.face18,
            R.drawable.face19,
            R.drawable.face20,
            R.drawable.face21,
            R.drawable.face22,
            R.drawable.face23,
            R.drawable.face24};
    /**
     * Thumbnails shown in the list; entry i is the preview image for drawableArray_funny[i], and
     * the tapped row passes the drawable, not the thumbnail, to AppHelper.
     */
    Integer[] ThumbArray_funny = new Integer[]{R.drawable.faceemotion_thumbnail_1,R.drawable.faceemotion_thumbnail_2,R.drawable.faceemotion_thumbnail_3,R.drawable.faceemotion_thumbnail_4,R.drawable.faceemotion_thumbnail_5,R.drawable.faceemotion_thumbnail_6,R.drawable.faceemotion_thumbnail_7,R.drawable.faceemotion_thumbnail_8,R.drawable.faceemotion_thumbnail_9,R.drawable.faceemotion_thumbnail_10,R.drawable.faceemotion_thumbnail_11,R.drawable.faceemotion_thumbnail_12,R.drawable.faceemotion_thumbnail_13,R.drawable.faceemotion_thumbnail_14,R.drawable.faceemotion_thumbnail_15,R.drawable.faceemotion_thumbnail_16,R.drawable.faceemotion_thumbnail_17,R.drawable.faceemotion_thumbnail_18,R.drawable.faceemotion_thumbnail_19,R.drawable.faceemotion_thumbnail_20,R.drawable.faceemotion_thumbnail_21,R.drawable.faceemotion_thumbnail_22,R.drawable.faceemotion_thumbnail_23,R.drawable.faceemotion_thumbnail_24};

    /**
     * 25 stickers, matched one to one with the 25 entries of ThumbArray_Man.
     */
    Integer[] drawableArray_Man = new Integer[]{R.drawable.man_face1,
            R.drawable.man_face2,
            R.drawable.man_face3,
            R.drawable.man_face4,
            R.drawable.man_face5,
            R.drawable.man_face6,
            R.drawable.man_face7,
            R.drawable.man_face8,
            R.drawable.man_face9,
            R.drawable.man_face10,
            R.drawable.man_face11,
            R.drawable.man_face12,
            R.drawable.man_face13,
            R.drawable.man_face14,
            R.drawable.man_face15,
            R.drawable.man_face16,
            R.drawable.man_face17,
            R.drawable.man_face18,
            R.drawable.man_face19,
            R.drawable.man_face20,
            R.drawable.man_face21,
            R.drawable.man_face22,
            R.drawable.man_face23,
            R.drawable.man_face24,
            R.drawable.man_face25};
    Integer[] ThumbArray_Man = new Integer[]{R.drawable.male_face_thumbnail_1,R.drawable.male_face_thumbnail_2,R.drawable.male_face_thumbnail_3,R.drawable.male_face_thumbnail_4,R.drawable.male_face_thumbnail_5,R.drawable.male_face_thumbnail_6,R.drawable.male_face_thumbnail_7,R.drawable.male_face_thumbnail_8,R.drawable.male_face_thumbnail_9,R.drawable.male_face_thumbnail_10,R.drawable.male_face_thumbnail_11,R.drawable.male_face_thumbnail_12,R.drawable.male_face_thumbnail_13,R.drawable.male_face_thumbnail_14,R.drawable.male_face_thumbnail_15,R.drawable.male_face_thumbnail_16,R.drawable.male_face_thumbnail_17,R.drawable.male_face_thumbnail_18,R.drawable.male_face_thumbnail_19,R.drawable.male_face_thumbnail_20,R.drawable.male_face_thumbnail_21,R.drawable.male_face_thumbnail_22,R.drawable.male_face_thumbnail_23,R.drawable.male_face_thumbnail_24,R.drawable.male_face_thumbnail_25};


    /**
     * 20 stickers, matched one to one with the 20 entries of ThumbArray_FeMale.
     */
    Integer[] drawableArray_FeMale = new Integer[]{R.drawable.female_face1,R.drawable.female_face2,R.drawable.female_face3,
            R.drawable.female_face4,
            R.drawable.female_face5,
            R.drawable.female_face6,
            R.drawable.female_face7,
            R.drawable.female_face8,
            R.drawable.female_face9,
            R.drawable.female_face10,
            R.drawable.female_face11,
            R.drawable.female_face12,
            R.drawable.female_face13,
            R.drawable.female_face14,
            R.drawable.female_face15,
            R.drawable.female_face16,
            R.drawable.female_face17,
            R.drawable.female_face18,
            R.drawable.female_face19,
            R.drawable.female_face20};
    Integer[] ThumbArray_FeMale = new Integer[]{R.drawable.female_face_thumbnail_1,R.drawable.female_face_thumbnail_2,R.drawable.female_face_thumbnail_3,R.drawable.female_face_thumbnail_4,R.drawable.female_face_thumbnail_5,R.drawable.female_face_thumbnail_6,R.drawable.female_face_thumbnail_7,R.drawable.female_face_thumbnail_8,R.drawable.female_face_thumbnail_9,R.drawable.female_face_thumbnail_10,R.drawable.female_face_thumbnail_11,R.drawable.female_face_thumbnail_12,R.drawable.female_face_thumbnail_13,R.drawable.female_face_thumbnail_14,R.drawable.female_face_thumbnail_15,R.drawable.female_face_thumbnail_16,R.drawable.female_face_thumbnail_17,R.drawable.female_face_thumbnail_18,R.drawable.female_face_thumbnail_19,R.drawable.female_face_thumbnail_20};

    /**
     * 20 stickers, matched one to one with ThumbArray_mask.
     */
    Integer[] drawableArray_mask = new Integer[]{R.drawable.mask1,R.drawable.mask2,R.drawable.mask3,R.drawable.mask4,R.drawable.mask5,R.drawable.mask6,R.drawable.mask7,R.drawable.mask8,R.drawable.mask9,R.drawable.mask10,
            R.drawable.mask11,R.drawable.mask12,R.drawable.mask13,R.drawable.mask14,R.drawable.mask15,R.drawable.mask16,R.drawable.mask17,R.drawable.mask18,R.drawable.mask19,R.drawable.mask20};
    Integer[] ThumbArray_mask = new Integer[]{R.drawable.fullmask_thumbnail_1,R.drawable.fullmask_thumbnail_2,R.drawable.fullmask_thumbnail_3,R.drawable.fullmask_thumbnail_4,R.drawable.fullmask_thumbnail_5,R.drawable.fullmask_thumbnail_6,R.drawable.fullmask_thumbnail_7,R.drawable.fullmask_thumbnail_8,R.drawable.fullmask_thumbnail_9,R.drawable.fullmask_thumbnail_10,
            R.drawable.fullmask_thumbnail_11,R.drawable.fullmask_thumbnail_12,R.drawable.fullmask_thumbnail_13,R.drawable.fullmask_thumbnail_14,R.drawable.fullmask_thumbnail_15,R.drawable.fullmask_thumbnail_16,R.drawable.fullmask_thumbnail_17,R.drawable.fullmask_thumbnail_18,R.drawable.fullmask_thumbnail_19,R.drawable.fullmask_thumbnail_20};

    /**
     * 21 stickers, matched one to one with ThumbArray_halfmask.
     */
    Integer[] drawableArray_halfmask = new Integer[]{R.drawable.half_mask_1,R.drawable.half_mask_2,R.drawable.half_mask_3,R.drawable.half_mask_4,R.drawable.half_mask_5,R.drawable.half_mask_6,R.drawable.half_mask_7,R.drawable.half_mask_8,R.drawable.half_mask_9,R.drawable.half_mask_10,
            R.drawable.half_mask_11,R.drawable.half_mask_12,R.drawable.half_mask_13,R.drawable.half_mask_14,R.drawable.half_mask_15,R.drawable.half_mask_16,R.drawable.half_mask_17,R.drawable.half_mask_18,R.drawable.half_mask_19,R.drawable.half_mask_20,R.drawable.half_mask_21};
    Integer[] ThumbArray_halfmask = new Integer[]{R.drawable.halfmask_thumbnail_1,R.drawable.halfmask_thumbnail_2,R.drawable.halfmask_thumbnail_3,R.drawable.halfmask_thumbnail_4,R.drawable.halfmask_thumbnail_5,R.drawable.halfmask_thumbnail_6,R.drawable.halfmask_thumbnail_7,R.drawable.halfmask_thumbnail_8,R.drawable.halfmask_thumbnail_9,R.drawable.halfmask_thumbnail_10,
                                                            R.drawable.halfmask_thumbnail_11,R.drawable.halfmask_thumbnail_12,R.drawable.halfmask_thumbnail_13,R.drawable.halfmask_thumbnail_14,R.drawable.halfmask_thumbnail_15,R.drawable.halfmask_thumbnail_16,R.drawable.halfmask_thumbnail_17,R.drawable.halfmask_thumbnail_18,
                                                            R.drawable.halfmask_thumbnail_19,R.drawable.halfmask_thumbnail_20,R.drawable.halfmask_thumbnail_21};

    /**
     * 38 stickers, the largest category; preloadStickerCategory caps its work at 10, so only
     * goggle1 to goggle10 are decoded ahead.
     */
    Integer[] drawableArray_goggles = new Integer[]{R.drawable.goggle1,R.drawable.goggle2,R.drawable.goggle3,R.drawable.goggle4,R.drawable.goggle5,R.drawable.goggle6,R.drawable.goggle7,R.drawable.goggle8,R.drawable.goggle9,R.drawable.goggle10,
            R.drawable.goggle11,R.drawable.goggle12,R.drawable.goggle13,R.drawable.goggle14,R.drawable.goggle15,R.drawable.goggle16,R.drawable.goggle17,R.drawable.goggle18,R.drawable.goggle19,R.drawable.goggle20,R.drawable.goggle21,
            R.drawable.goggle22,R.drawable.goggle23,R.drawable.goggle24,R.drawable.goggle25,R.drawable.goggle26,R.drawable.goggle27,R.drawable.goggle28,R.drawable.goggle29,R.drawable.goggle30,R.drawable.goggle31,R.drawable.goggle32
            ,R.drawable.goggle33,R.drawable.goggle34,R.drawable.goggle35,R.drawable.goggle36,R.drawable.goggle37,R.drawable.goggle38};
    Integer[] ThumbArray_goggles = new Integer[]{R.drawable.goggles_thumbnail_1,R.drawable.goggles_thumbnail_2,R.drawable.goggles_thumbnail_3,R.drawable.goggles_thumbnail_4,R.drawable.goggles_thumbnail_5,R.drawable.goggles_thumbnail_6,R.drawable.goggles_thumbnail_7,R.drawable.goggles_thumbnail_8,R.drawable.goggles_thumbnail_9,
            R.drawable.goggles_thumbnail_10,R.drawable.goggles_thumbnail_11,R.drawable.goggles_thumbnail_12,R.drawable.goggles_thumbnail_13,R.drawable.goggles_thumbnail_14,R.drawable.goggles_thumbnail_15,R.drawable.goggles_thumbnail_16,R.drawable.goggles_thumbnail_17,R.drawable.goggles_thumbnail_18,R.drawable.goggles_thumbnail_19,R.drawable.goggles_thumbnail_20,R.drawable.goggles_thumbnail_21,
            R.drawable.goggles_thumbnail_22,R.drawable.goggles_thumbnail_23,R.drawable.goggles_thumbnail_24,R.drawable.goggles_thumbnail_25,R.drawable.goggles_thumbnail_26,R.drawable.goggles_thumbnail_27,R.drawable.goggles_thumbnail_28,R.drawable.goggles_thumbnail_29,R.drawable.goggles_thumbnail_30,R.drawable.goggles_thumbnail_31,R.drawable.goggles_thumbnail_32,
                R.drawable.goggles_thumbnail_33,R.drawable.goggles_thumbnail_34,R.drawable.goggles_thumbnail_35,R.drawable.goggles_thumbnail_36,R.drawable.goggles_thumbnail_37,R.drawable.goggles_thumbnail_38};


    /**
     * 27 stickers, matched one to one with ThumbArray_crown.
     */
    Integer[] drawableArray_crown = new Integer[]{R.drawable.crown_1,R.drawable.crown_2,R.drawable.crown_3,R.drawable.crown_4,R.drawable.crown_5,R.drawable.crown_6,R.drawable.crown_7,R.drawable.crown_8,R.drawable.crown_9,R.drawable.crown_10,
            R.drawable.crown_11,R.drawable.crown_12,R.drawable.crown_13,R.drawable.crown_14,R.drawable.crown_15,R.drawable.crown_16,R.drawable.crown_17,R.drawable.crown_18,R.drawable.crown_19,R.drawable.crown_20,R.drawable.crown_21,
            R.drawable.crown_22,R.drawable.crown_23,R.drawable.crown_24,R.drawable.crown_25,R.drawable.crown_26,R.drawable.crown_27};

    Integer[] ThumbArray_crown = new Integer[]{R.drawable.crowns_thumbnail_1,R.drawable.crowns_thumbnail_2,R.drawable.crowns_thumbnail_3,R.drawable.crowns_thumbnail_4,R.drawable.crowns_thumbnail_5,R.drawable.crowns_thumbnail_6,R.drawable.crowns_thumbnail_7,R.drawable.crowns_thumbnail_8,R.drawable.crowns_thumbnail_9,R.drawable.crowns_thumbnail_10,
            R.drawable.crowns_thumbnail_11,R.drawable.crowns_thumbnail_12,R.drawable.crowns_thumbnail_13,R.drawable.crowns_thumbnail_14,R.drawable.crowns_thumbnail_15,R.drawable.crowns_thumbnail_16,R.drawable.crowns_thumbnail_17,R.drawable.crowns_thumbnail_18,R.drawable.crowns_thumbnail_19,R.drawable.crowns_thumbnail_20,R.drawable.crowns_thumbnail_21,
            R.drawable.crowns_thumbnail_22,R.drawable.crowns_thumbnail_23,R.drawable.crowns_thumbnail_24,R.drawable.crowns_thumbnail_25,R.drawable.crowns_thumbnail_26,R.drawable.crowns_thumbnail_27};

    /**
     * 18 stickers; the animal list is the only category built without a preload step and without
     * the purchase or rewarded-ad gate.
     */
    Integer[] drawableArray_animal = new Integer[]{R.drawable.animal1,R.drawable.animal2,R.drawable.animal3,R.drawable.animal4,R.drawable.animal5,R.drawable.animal6,R.drawable.animal7,R.drawable.animal8,R.drawable.animal9,
            R.drawable.animal10,R.drawable.animal11,R.drawable.animal12,R.drawable.animal13,R.drawable.animal14,R.drawable.animal15,R.drawable.animal16,R.drawable.animal17,R.drawable.animal18};
    Integer[] ThumbArray_animal = new Integer[]{R.drawable.animal_thumbnail_1,R.drawable.animal_thumbnail_2,R.drawable.animal_thumbnail_3,R.drawable.animal_thumbnail_4,R.drawable.animal_thumbnail_5,R.drawable.animal_thumbnail_6,R.drawable.animal_thumbnail_7,R.drawable.animal_thumbnail_8,R.drawable.animal_thumbnail_9,
            R.drawable.animal_thumbnail_10,R.drawable.animal_thumbnail_11,R.drawable.animal_thumbnail_12,R.drawable.animal_thumbnail_13,R.drawable.animal_thumbnail_14,R.drawable.animal_thumbnail_15,R.drawable.animal_thumbnail_16,R.drawable.animal_thumbnail_17,R.drawable.animal_thumbnail_18};

    /**
     * Replaced by a new list in every category builder, so it always holds the category shown most
     * recently; setData receives it as a parameter rather than reading the field.
     */
    private static ArrayList<StickerModel> model;
    /**
     * Type tags stored in each StickerModel and copied into AppHelper.selected_sticker_type on
     * tap: 0 animal, 1 funny, 2 goggles, 3 crown, 4 male_face, 5 female_face, 6 mask, 7 halfmask.
     * Each builder picks its index by hand, so reordering this array changes the tag every
     * category sends.
     */
    String[] typeArray = {"animal","funny","goggles", "crown", "male_face","female_face","mask","halfmask"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(CameraActivity.this);
        // The layout must be set before any findViewById call below, which would otherwise return
        // null.
        setContentView(R.layout.activity_camera);
        camera_activity=CameraActivity.this;
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        pushanim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.view_push);


        // The preview and overlay are passed to the controller on every bind and capture, so both
        // must be found before onStart runs.
        previewView = findViewById(R.id.previewView);
        mGraphicOverlay = findViewById(R.id.faceOverlay);

        // Initialize the camera controller
        stickerCameraController = new StickerCameraController(this);


        rl_capture = findViewById(R.id.rl_capture);
        ll_None = findViewById(R.id.ll_None);
        ll_sunglass = findViewById(R.id.ll_sunglass);
        ll_animal = findViewById(R.id.ll_animal);
        ll_male_face = findViewById(R.id.ll_male_face);
        ll_funny = findViewById(R.id.ll_funny);
        ll_female_face = findViewById(R.id.ll_female_face);
        ll_mask = findViewById(R.id.ll_mask);
        ll_half_mask = findViewById(R.id.ll_half_mask);
        ll_crown = findViewById(R.id.ll_crown);
        rl_rv_hide = findViewById(R.id.rl_rv_hide);
        rl_camera_front = findViewById(R.id.rl_camera_front);
        rl_flash = findViewById(R.id.rl_flash);
        img_flash = findViewById(R.id.img_flash);
        rl_rv_sticker = findViewById(R.id.rl_rv_sticker);
        rv_sticker = findViewById(R.id.rv_sticker);
        rl_preview = findViewById(R.id.rl_preview);
        ll_tool = findViewById(R.id.ll_tool);
        card_sticker = findViewById(R.id.card_sticker);

        // Shows the flash button, runs function_flash, then hides it again: the net effect is a
        // hidden button, istorchon set to false, and a dialog when the device reports no flash;
        // hidden matches camera_face starting at 0.
        rl_flash.setVisibility(View.VISIBLE);
        function_flash();
        rl_flash.setVisibility(View.GONE);

        // Reset selected sticker state
        AppHelper.selected_pos = -1;
        // The three values -1, 0 and "Empty" mean no sticker is selected; ll_None writes the same
        // values, and a tap in setData replaces them.
        AppHelper.selected_sticker_drawable = 0;
        AppHelper.selected_sticker_type = "Empty";

        // Wired last because every listener reads view fields that are found above.
        clickListener();

    }

    /**
     * Called from onStart on each start and from a granted permission result; the activity is
     * passed twice alongside the preview and overlay views.
     */
    private void function_camera_start() {
        // Use the sticker camera controller to bind the camera
        stickerCameraController.bind(this, previewView, mGraphicOverlay, this);
    }



    // Preload stickers to improve performance
    private void preloadStickerCategory(final Integer[] drawableArray) {
        // Decoding runs on a plain background thread so the list appears without waiting; a new
        // thread starts on each category tap, even when the same category is opened again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Preload first few stickers of the category
                    final int preloadCount = Math.min(10, drawableArray.length);
                    for (int i = 0; i < preloadCount; i++) {
                        // Just decode the bitmap to cache, but don't keep a reference
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The decoded bitmap is not stored anywhere; temp is dropped at the end of
                        // each iteration, and a null result is simply not logged.
                        Bitmap temp = BitmapFactory.decodeResource(getResources(), drawableArray[i], options);
                        if (temp != null) {
                            Log.d(TAG, "Preloaded sticker " + (i + 1) + " of " + preloadCount);
                        }
                    }
                    Log.d(TAG, "Sticker preloading complete");
                } catch (Exception e) {
                    // Any exception ends the loop early and is only logged, so a failed decode
                    // never reaches the UI thread.
                    Log.e(TAG, "Error preloading stickers: " + e.getMessage());
                }
            }
        }).start();
    }

    private void clickListener() {
        rl_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the sticker card between VISIBLE and GONE with matching slide
                // animations; a card that is INVISIBLE is left unchanged by both branches.
                view.startAnimation(pushanim);
                if (card_sticker.getVisibility() == View.VISIBLE) {
                    card_sticker.setVisibility(View.GONE);
                    card_sticker.startAnimation(slide_down);
                }else if (card_sticker.getVisibility() == View.GONE){
                    card_sticker.setVisibility(View.VISIBLE);
                    card_sticker.startAnimation(slide_up);
                }
            }
        });
        rl_rv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // Acts only when the sticker list is showing: it hides the list and brings back
                // the tool row, the reverse of what each category builder does.
                if(rl_rv_sticker.getVisibility()==View.VISIBLE){
                rl_rv_sticker.setVisibility(View.GONE);
                rl_rv_sticker.startAnimation(slide_down);
                ll_tool.setVisibility(View.VISIBLE);
                ll_tool.startAnimation(slide_up);

                }
            }
        });
        ll_None.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the selection with the same values onCreate uses; the sticker list and
                // tool row are left as they are.
                AppHelper.selected_pos = -1;
                AppHelper.selected_sticker_drawable = 0;
                AppHelper.selected_sticker_type = "Empty";
            }
        });

        ll_animal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reveal step as the other builders, done inline here; the list is rebuilt on
                // every tap even when it is already visible.
                if(rl_rv_sticker.getVisibility()==View.GONE) {
                    rl_rv_sticker.setVisibility(View.VISIBLE);
                    rl_rv_sticker.startAnimation(slide_up);
                    ll_tool.setVisibility(View.GONE);
                }
                model = new ArrayList<>();
                for(int h=0;h<drawableArray_animal.length;h++){
                    model.add(new StickerModel(drawableArray_animal[h],ThumbArray_animal[h],typeArray[0]));
                }
                setData(model);
            }
        });
        ll_funny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When PhUtils.hasActivePurchase() returns true the list opens at once and the
                // return skips the ad request.
                if (PhUtils.hasActivePurchase()) {
                    FaceEmotionList();
                    return;
                }
                // Otherwise the list opens only inside onRewardGranted, so if no reward is granted
                // nothing changes on screen; the same pattern guards the six handlers below.
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        FaceEmotionList();
                    }
                });
            }
        });
        ll_sunglass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhUtils.hasActivePurchase()) {
                    SunglassList();
                    return;
                }
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        SunglassList();
                    }
                });
            }
        });
        ll_crown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhUtils.hasActivePurchase()) {
                    HatCrownList();
                    return;
                }
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        HatCrownList();
                    }
                });
            }
        });
        ll_male_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhUtils.hasActivePurchase()) {
                    MaleFaceList();
                    return;
                }
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        MaleFaceList();
                    }
                });
            }
        });
        ll_female_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhUtils.hasActivePurchase()) {
                    FemaleFaceList();
                    return;
                }
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        FemaleFaceList();
                    }
                });
            }
        });
        ll_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhUtils.hasActivePurchase()) {
                    FullMaskList();
                    return;
                }
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        FullMaskList();
                    }
                });
            }
        });
        ll_half_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhUtils.hasActivePurchase()) {
                    HalfMaskList();
                    return;
                }
                PhUtils.showRewardedAd(CameraActivity.this, new RewardedAdRequestCallback() {
                    @Override
                    public void onRewardGranted(RewardItem rewardItem) {
                        HalfMaskList();
                    }
                });
            }
        });
        rl_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // Flips the torch through the controller, then records the new state and swaps the
                // icon so istorchon and the icon always agree after a tap.
                if(istorchon){
                    // Use the sticker camera controller to toggle flash off
                    stickerCameraController.setTorchEnabled(false);
                    istorchon=false;
                    img_flash.setImageResource(R.drawable.ic_flash_off);
                }else {
                    // Use the sticker camera controller to toggle flash on
                    stickerCameraController.setTorchEnabled(true);
                    istorchon=true;
                    img_flash.setImageResource(R.drawable.ic_flash_on);
                }
            }
        });
        rl_camera_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The torch is turned off and istorchon cleared before switching, so the new
                // camera never starts with a torch state it did not set.
                view.startAnimation(pushanim);
                try{

                        // Turn off the flash if it's on before switching cameras
                    if (istorchon) {
                        stickerCameraController.setTorchEnabled(false);
                        istorchon = false;
                        img_flash.setImageResource(R.drawable.ic_flash_off);
                    }

                    // Switch camera using the sticker camera controller
                    stickerCameraController.switchCamera();


                    // Update UI based on camera type
                    if (camera_face == 0) {
                        camera_face = 1;
                        rl_flash.setVisibility(View.VISIBLE);
                    } else {
                        camera_face = 0;
                        rl_flash.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
        rl_capture .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // Capture and navigation happen in takeImage; this handler only plays the press
                // animation first.
                takeImage();
            }

        });
    }
    /**
     * Every category builder follows the same order: reveal the list and hide the tool row if
     * needed, start the background preload, build a fresh StickerModel list from the paired
     * arrays, then hand it to setData.
     */
    private void SunglassList()
    {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_goggles);
        
        // Each row gets the goggle drawable, its thumbnail and typeArray[2], the goggles tag.
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_goggles.length;h++){
            model.add(new StickerModel(drawableArray_goggles[h],ThumbArray_goggles[h],typeArray[2]));
        }
        setData(model);
    }
    /**
     * Crown category, tagged typeArray[3]; same steps as SunglassList.
     */
    private void HatCrownList() {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_crown);
        
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_crown.length;h++){
            model.add(new StickerModel(drawableArray_crown[h],ThumbArray_crown[h],typeArray[3]));
        }
        setData(model);
    }
    /**
     * Male face category, tagged typeArray[4]; same steps as SunglassList.
     */
    private void MaleFaceList() {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_Man);
        
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_Man.length;h++){
            model.add(new StickerModel(drawableArray_Man[h],ThumbArray_Man[h],typeArray[4]));
        }
        setData(model);
    }
    /**
     * Female face category, tagged typeArray[5]; same steps as SunglassList.
     */
    private void FemaleFaceList() {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_FeMale);
        
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_FeMale.length;h++){
            model.add(new StickerModel(drawableArray_FeMale[h],ThumbArray_FeMale[h],typeArray[5]));
        }
        setData(model);
    }
    /**
     * Full mask category, tagged typeArray[6]; same steps as SunglassList.
     */
    private void FullMaskList() {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_mask);
        
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_mask.length;h++){
            model.add(new StickerModel(drawableArray_mask[h],ThumbArray_mask[h],typeArray[6]));
        }
        setData(model);
    }
    /**
     * Half mask category, tagged typeArray[7]; same steps as SunglassList.
     */
    private void HalfMaskList() {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_halfmask);
        
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_halfmask.length;h++){
            model.add(new StickerModel(drawableArray_halfmask[h],ThumbArray_halfmask[h],typeArray[7]));
        }
        setData(model);
    }

    /**
     * Funny face category, tagged typeArray[1]; same steps as SunglassList.
     */
    private void FaceEmotionList() {
        if(rl_rv_sticker.getVisibility()==View.GONE) {
            rl_rv_sticker.setVisibility(View.VISIBLE);
            rl_rv_sticker.startAnimation(slide_up);
            ll_tool.setVisibility(View.GONE);
        }

        // Preload the first few stickers for better performance
        preloadStickerCategory(drawableArray_funny);
        
        model = new ArrayList<>();
        for(int h=0;h<drawableArray_funny.length;h++){
            model.add(new StickerModel(drawableArray_funny[h],ThumbArray_funny[h],typeArray[1]));
        }
        setData(model);
    }

    /**
     * Installs a new layout manager and a new StickerAdapter on every call, so switching
     * categories replaces the whole list rather than updating the old adapter.
     */
    private void setData( ArrayList<StickerModel> model){

        rv_sticker.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Landscape gives a vertical list and portrait a horizontal strip; the orientation is read
        // at each call, so a list built before a rotation keeps its old direction until a category
        // is opened again.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        }else{
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }

        rv_sticker.setLayoutManager(mLayoutManager);
        adapter = new StickerAdapter(CameraActivity.this, model);
        rv_sticker.setAdapter(adapter);
        adapter.setOnClickListener(new StickerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, StickerModel model) {
                // Stores position + 1, so the first row becomes 1 and -1 stays reserved for no
                // selection.
                AppHelper.selected_pos = position+1;
                AppHelper.selected_sticker_drawable = model.getImage();
                AppHelper.selected_sticker_type = model.getType();
                // postInvalidate schedules a redraw of the overlay on the UI thread, so the new
                // sticker shows without waiting for the next frame callback.
                mGraphicOverlay.postInvalidate();
            }
        });
    }
    @Override
    protected void onPause() {
        // Only the torch hardware is turned off; istorchon stays true, which is what lets onStart
        // turn it back on when the screen returns.
        super.onPause();
        // Turn off flash if it's on when pausing
        if (istorchon) {
            stickerCameraController.setTorchEnabled(false);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Checks for null before unboxing, then unbinds the camera; istorchon is again left
        // unchanged so the next onStart restores the torch.
        if (istorchon!=null && istorchon==true) {
            stickerCameraController.setTorchEnabled(false);

        }
        // Unbind the camera when the activity stops
        stickerCameraController.unbind();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up camera resources
        if (stickerCameraController != null) {
            // Shutdown is the last controller call; after onStop has already unbound, this
            // releases whatever the controller still holds.
            stickerCameraController.shutdown();
        }
        // Clear any cached resources
        System.gc();
        Log.d(TAG, "CameraActivity destroyed and resources cleaned up");
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes belong to super, which gets them unchanged.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first result is checked; an empty array, which signals an interrupted request,
        // falls through to the denial dialog.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            function_camera_start();
            return;
        }

        // Pressing OK on the dialog finishes the activity, since the screen cannot work without
        // the camera.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };
        // The message comes from R.string.no_camera_permission; the dialog offers no way to retry
        // the request.
        new AlertDialog.Builder(this)
                .setTitle("Face Tracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }



    private void takeImage() {
        // The flag is captured before the torch is turned off, because istorchon is never cleared
        // here and the callbacks below need the state from before the capture.
        final boolean wasFlashOn = istorchon;  // Store the flash state

        if (wasFlashOn) {
            // Turn off the flash before taking the picture
            stickerCameraController.setTorchEnabled(false);
        }

        // The controller returns the camera frame and the overlay as two bitmaps; both are kept
        // separate so the preview screen can process them.
        stickerCameraController.capture(this, mGraphicOverlay, new StickerCameraController.CaptureCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, Bitmap overlayBitmap) {
                // Store both bitmaps for processing in the preview screen
                drawingCache = overlayBitmap;
                AppHelper.selected_camera_bitmap = bitmap;
                AppHelper.selected_camera_overlay = drawingCache;

                // Turn the flash back on after a short delay
                if (wasFlashOn) {
                    // The delayed re-enable is posted before CameraPreviewScreen starts the next
                    // activity and finishes this one; it sets the torch back on after 500 ms.
                    new Handler().postDelayed(() -> {
                        stickerCameraController.setTorchEnabled(true);
                        istorchon = true;
                    }, 500); // Wait half a second before turning the flash back on
                }

                // Navigate to the preview screen
                CameraPreviewScreen();
            }

            // On failure a toast shows the error text and, if it was on, the torch is restored at
            // once; istorchon already reads true in that case.
            @Override
            public void onError(String error) {
                Toast.makeText(CameraActivity.this, error, Toast.LENGTH_SHORT).show();
                // Restore flash state after error
                if (wasFlashOn) {
                    stickerCameraController.setTorchEnabled(true);
                }
            }
        });
    }

    /**
     * Stacks bmp2 directly below bmp1 on a new ARGB_8888 bitmap as wide as bmp1: for 720x1280 and
     * 720x200 the result is 720x1480. A wider bmp2 is cut off at bmp1's width, and a narrower one
     * leaves the rest of its rows transparent.
     */
    public Bitmap combineImages(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(),null,true);
        Bitmap bmOverlays = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight()+bmp2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlays);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmOverlay, 0, bmp1.getHeight(), null);
        return bmOverlays;
    }

    /**
     * Writes the bitmap as a PNG named d_name into Pictures/<app folder>/Camera, then asks the
     * media scanner to index it.
     */
    public void saveImg(Bitmap bitmap, String d_name) {

        // The folder name from AppConstants is trimmed so surrounding spaces do not become part of
        // the directory path; mkdirs creates any missing parent folders.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES+File.separator+AppConstants.app_folder_name.trim()+File.separator+"Camera");
        if (!file.exists()) {
            file.mkdirs();
        }
        destination = file;

        if (!destination.exists()) {
            destination.mkdirs();
        }
        try {
            // The path is built with a plain "/" and assumes d_name already carries its extension;
            // a name that exists is overwritten by FileOutputStream.
            savedPath = destination.toString() + "/" + d_name;
            FileOutputStream out = new FileOutputStream(savedPath);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output; the
                // finally block closes the stream even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }

        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        }
        // Runs after both success and a logged failure, using whatever path savedPath holds at
        // that point.
        RefreshGallery(savedPath);

    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the system media scanner adds
     * the image to the gallery.
     */
    public void RefreshGallery(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Finishing after starting the preview removes this screen from the back stack, so back from
     * the preview does not return to the camera.
     */
    private void CameraPreviewScreen() {
        startActivity(new Intent(CameraActivity.this, CameraPreviewActivity.class));
        finish();
    }

    /**
     * Maps an ExifInterface orientation constant to a Matrix and applies it; the angle parameter
     * holds that constant, not a number of degrees.
     */
    private Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();

        switch (angle) {
            // A normal orientation returns the source itself, which is neither copied nor
            // recycled.
            case ExifInterface.ORIENTATION_NORMAL:
                return source;
            // ROTATE_90 and ROTATE_180 rotate clockwise by the named angle; TRANSPOSE rotates by
            // 90 and then mirrors horizontally.
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            // ROTATE_270, TRANSVERSE and FLIP_VERTICAL each combine a rotation with a horizontal
            // mirror; FLIP_HORIZONTAL mirrors only.
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            // Any other value, such as ExifInterface.ORIENTATION_UNDEFINED, mirrors horizontally
            // when camera_face is 0 and otherwise returns the source unchanged; neither path
            // recycles the source.
            default:
                if(camera_face==0){
                    return flip(source,FLIP_HORIZONTAL);
                }else{
                    return source;
                }

        }

        // The transformed copy replaces the source, which is recycled right after, so callers must
        // not touch the source bitmap once a matrix case succeeds.
        try {
            Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
            // On OutOfMemoryError the method returns null and the source is not recycled, so a
            // caller has to handle null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a mirrored copy: type 1 flips top to bottom and type 2 flips left to right; any
     * other type returns null without touching the bitmap.
     */
    public Bitmap flip(Bitmap d, int type) {
        Matrix m = new Matrix();
        if (type == FLIP_VERTICAL) {
            m.preScale(1, -1);
        }
        else if (type == FLIP_HORIZONTAL) {
            // A scale of -1 on x mirrors each row across the vertical centre line; filtering is on
            // for the copy.
            m.preScale(-1, 1);
        } else {
            return null;
        }
        return Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, true);
    }

    /**
     * Binds the camera on every start, including a return from the background after onStop unbound
     * it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        function_camera_start();
        // The torch is set only after bind, so a torch that was on before onPause or onStop comes
        // back with the camera.
        if (istorchon) {
            stickerCameraController.setTorchEnabled(true);
        }
    }

    /**
     * Resets istorchon to false and warns once per onCreate when the device reports no
     * FEATURE_CAMERA_FLASH; the flash button is still wired either way.
     */
    private void function_flash() {
        istorchon = false;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            AlertDialog alert = new AlertDialog.Builder(CameraActivity.this).create();
            alert.setTitle("Error !!");
            alert.setMessage("Your device doesn't support Flash Light!");
            // The OK handler is empty; the AlertDialog closes itself when the button is pressed.
            alert.setButton(DialogInterface.BUTTON_POSITIVE,"OK",(dialog, which) -> {
            });
            alert.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Checks for null before unboxing, then turns the torch off so it does not stay on after
        // this screen closes.
        if (istorchon!=null && istorchon==true) {
            stickerCameraController.setTorchEnabled(false);
        }
        // BackScreen finishes the activity before super.onBackPressed runs, and the transition
        // after super disables the exit animation.
        BackScreen();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes the activity and disables the transition animation; onBackPressed calls it before
     * its own handling.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
