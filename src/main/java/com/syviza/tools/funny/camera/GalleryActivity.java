/*
 * Lets the user decorate a picked photo: Glide loads AppHelper.pick_uri into img, and the photo
 * container is then sized to the loaded image, clamped to the screen. The user can stack draggable
 * StickerView overlays and a frame background on the photo, and a snapshot of the container is
 * either saved or handed to the effects screen. Each category tap rebuilds the shared model list
 * and feeds it to one of two horizontal RecyclerViews, and item taps in those rows read that same
 * list by position. Most categories open only once PhUtils reports an active purchase or a
 * rewarded ad grants its reward. Saving runs through a confirm dialog, Async_save, takeScreenShot
 * and saveImg, then opens ImagePreviewActivity with the written path.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syviza.tools.funny.camera.Classes.AppHelper;
import com.syviza.tools.funny.camera.Classes.ProportionalImageView;
import com.syviza.tools.funny.camera.Classes.RecyclerItemClickListener;
import com.syviza.tools.funny.camera.Classes.StickerModel;
import com.syviza.tools.funny.camera.adapter.FrameAdapter;
import com.syviza.tools.funny.camera.adapter.StickerAdapter;
import com.syviza.tools.funny.camera.sticker.StickerView;
import com.syviza.tools.funny.camera.utils.PhUtils;
import com.telriro.ads.fullscreen.rewarded.RewardItem;
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps per-screen state in instance fields and a few static ones. The touch, click and Glide
 * callbacks all run on the main thread and change these fields directly, with no locking.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Set to the current instance in onCreate, so a later instance overwrites it; this file only
     * writes it.
     */
    public static Activity gallery_activity;
    /**
     * The photo view that Glide loads into. It is static, so it holds the view bound by whichever
     * instance ran findID last.
     */
    public static ProportionalImageView img;
    /**
     * Container that holds the photo, the frame overlay and every added sticker; drawing it
     * produces the snapshot used for effects and for saving.
     */
    RelativeLayout rl_gallery_ss;
    RequestOptions requestOptions;
    /**
     * Category buttons; each click handler builds the list for one category and shows it.
     */
    LinearLayout ll_frame, ll_effect, ll_animal, ll_funny, ll_sunglass, ll_crown, ll_male_face, ll_female_face, ll_mask, ll_half_mask;
    LinearLayout ll_text_sticker, ll_tattoos, ll_pearcing;
    CardView card_sticker;
    RelativeLayout rl_save;
    RelativeLayout rl_back;
    /**
     * rv_data lists stickers and rv_frame lists frames; a tap in either row indexes into model by
     * position.
     */
    RecyclerView rv_data, rv_frame;
    RelativeLayout rl_data, rl_frame;
    ImageView img_no_frame;
    /**
     * Overlay sized together with the photo; its background is the chosen frame drawable, and a
     * null background means no frame.
     */
    RelativeLayout rl_frame_ll;
    /**
     * Holds the list built by the most recent category tap. Both item-click handlers index into
     * it, so it must match the row currently on screen.
     */
    private static ArrayList<StickerModel> model;
    /**
     * Touch states of the movable square: NONE ignores moves, DRAG follows one finger, and ZOOM
     * scales and turns it with two fingers.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Tapping this slides the sticker row and its card away; the frame row is left as it is.
     */
    RelativeLayout rl_rv_hide;
    Animation slide_up, slide_down;
    /**
     * A square image the user can drag with one finger, and pinch and turn with two.
     */
    ImageView im_move_zoom_rotate;
    private int mode = NONE;
    /**
     * oldDist and oldRot hold the finger spacing and angle captured when the second finger goes
     * down; newRot is the latest angle. oldDist starts at 1 so it is never zero before the first
     * capture.
     */
    private float oldDist = 1f, oldRot = 0f, newRot = 0f;
    /**
     * The last scale the pinch accepted; ZOOM mode also adds it to the square's margins as pixels.
     */
    float scalediff;
    /**
     * Folder under the public Pictures directory; takeScreenShot sets it before saveImg uses it.
     */
    File destination;
    /**
     * Path of the last attempted save, assigned before the file is opened.
     */
    static String savedPath;
    /**
     * dialog_loader is a loader that stays up while a save runs; dialog1 is the confirm dialog,
     * rebuilt on each save tap.
     */
    Dialog dialog_loader, dialog1;
    LottieAnimationView lottie_loader;
    /**
     * Measured pixel size of img, taken in resizeLayout's pre-draw pass.
     */
    int finalWidth, finalHeight;
    /**
     * Path of the last successful save, or null after a failed write; FinalScreen passes it on.
     */
    String new_file_path;
    /**
     * Added stickers in stacking order, with the topmost last, as kept by onTop.
     */
    ArrayList<View> mViews;
    StickerAdapter adapter;
    FrameAdapter frameadapter;
    /**
     * The single sticker in edit mode, or null until the first sticker is added.
     */
    StickerView mCurrentView;


    /**
     * Full-size face stickers, 24 entries, paired by index with ThumbArray_funny. The list
     * builders loop over the length of the drawable array and read the thumb array at the same
     * index, so a shorter thumb array would throw ArrayIndexOutOfBoundsException.
     */
    Integer[] drawableArray_funny = {R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5,
             R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10, R.drawable.face11,
             R.drawable.face12,R.drawable.face13,R.drawable.face14,R.drawable.face15,R.drawable.face16, R.drawable.face17,
             R.drawable.face18,R.drawable.face19,R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23,R.drawable.face24};

    /**
     * Row thumbnails, 24 entries, in the same order as drawableArray_funny.
     */
    Integer[] ThumbArray_funny = {R.drawable.faceemotion_thumbnail_1,R.drawable.faceemotion_thumbnail_2,R.drawable.faceemotion_thumbnail_3,
        R.drawable.faceemotion_thumbnail_4,R.drawable.faceemotion_thumbnail_5,R.drawable.faceemotion_thumbnail_6,R.drawable.faceemotion_thumbnail_7,
        R.drawable.faceemotion_thumbnail_8,R.drawable.faceemotion_thumbnail_9,R.drawable.faceemotion_thumbnail_10,R.drawable.faceemotion_thumbnail_11,
        R.drawable.faceemotion_thumbnail_12,R.drawable.faceemotion_thumbnail_13,R.drawable.faceemotion_thumbnail_14,R.drawable.faceemotion_thumbnail_15,
        R.drawable.faceemotion_thumbnail_16,R.drawable.faceemotion_thumbnail_17,R.drawable.faceemotion_thumbnail_18,R.drawable.faceemotion_thumbnail_19,
        R.drawable.faceemotion_thumbnail_20,R.drawable.faceemotion_thumbnail_21,R.drawable.faceemotion_thumbnail_22,R.drawable.faceemotion_thumbnail_23,
        R.drawable.faceemotion_thumbnail_24};

    /**
     * 25 male face stickers, paired by index with ThumbArray_Man.
     */
    Integer[] drawableArray_Man = {R.drawable.man_face1, R.drawable.man_face2, R.drawable.man_face3, R.drawable.man_face4,
            R.drawable.man_face5, R.drawable.man_face6, R.drawable.man_face7, R.drawable.man_face8,
            R.drawable.man_face9, R.drawable.man_face10, R.drawable.man_face11,R.drawable.man_face12, R.drawable.man_face13,
            R.drawable.man_face14, R.drawable.man_face15, R.drawable.man_face16, R.drawable.man_face17, R.drawable.man_face18,
            R.drawable.man_face19, R.drawable.man_face20, R.drawable.man_face21, R.drawable.man_face22,R.drawable.man_face23,
            R.drawable.man_face24, R.drawable.man_face25};

    /**
     * 25 thumbnails, in the same order as drawableArray_Man.
     */
    Integer[] ThumbArray_Man = {R.drawable.male_face_thumbnail_1,R.drawable.male_face_thumbnail_2,R.drawable.male_face_thumbnail_3
      ,R.drawable.male_face_thumbnail_4,R.drawable.male_face_thumbnail_5,R.drawable.male_face_thumbnail_6,R.drawable.male_face_thumbnail_7,
        R.drawable.male_face_thumbnail_8,R.drawable.male_face_thumbnail_9,R.drawable.male_face_thumbnail_10,R.drawable.male_face_thumbnail_11,
        R.drawable.male_face_thumbnail_12,R.drawable.male_face_thumbnail_13,R.drawable.male_face_thumbnail_14,R.drawable.male_face_thumbnail_15,
        R.drawable.male_face_thumbnail_16,R.drawable.male_face_thumbnail_17,R.drawable.male_face_thumbnail_18,R.drawable.male_face_thumbnail_19,
        R.drawable.male_face_thumbnail_20,R.drawable.male_face_thumbnail_21,R.drawable.male_face_thumbnail_22,R.drawable.male_face_thumbnail_23,
        R.drawable.male_face_thumbnail_24,R.drawable.male_face_thumbnail_25};

    /**
     * 20 female face stickers, paired by index with ThumbArray_FeMale.
     */
    Integer[] drawableArray_FeMale = {R.drawable.female_face1, R.drawable.female_face2, R.drawable.female_face3, R.drawable.female_face4,
            R.drawable.female_face5, R.drawable.female_face6, R.drawable.female_face7, R.drawable.female_face8,
            R.drawable.female_face9, R.drawable.female_face10, R.drawable.female_face11,R.drawable.female_face12, R.drawable.female_face13,
            R.drawable.female_face14, R.drawable.female_face15, R.drawable.female_face16, R.drawable.female_face17, R.drawable.female_face18,
            R.drawable.female_face19, R.drawable.female_face20};
    /**
     * 20 thumbnails, in the same order as drawableArray_FeMale.
     */
    Integer[] ThumbArray_FeMale = {R.drawable.female_face_thumbnail_1,R.drawable.female_face_thumbnail_2,R.drawable.female_face_thumbnail_3,
            R.drawable.female_face_thumbnail_4,R.drawable.female_face_thumbnail_5,R.drawable.female_face_thumbnail_6,R.drawable.female_face_thumbnail_7,
            R.drawable.female_face_thumbnail_8,R.drawable.female_face_thumbnail_9,R.drawable.female_face_thumbnail_10,R.drawable.female_face_thumbnail_11,
            R.drawable.female_face_thumbnail_12,R.drawable.female_face_thumbnail_13,R.drawable.female_face_thumbnail_14,R.drawable.female_face_thumbnail_15,
            R.drawable.female_face_thumbnail_16,R.drawable.female_face_thumbnail_17,R.drawable.female_face_thumbnail_18,R.drawable.female_face_thumbnail_19,
            R.drawable.female_face_thumbnail_20};

    /**
     * 20 full mask stickers, paired by index with ThumbArray_mask.
     */
    Integer[] drawableArray_mask = {R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4,
            R.drawable.mask5, R.drawable.mask6, R.drawable.mask7, R.drawable.mask8,
            R.drawable.mask9, R.drawable.mask10, R.drawable.mask11,R.drawable.mask12, R.drawable.mask13,
            R.drawable.mask14, R.drawable.mask15, R.drawable.mask16, R.drawable.mask17, R.drawable.mask18,
            R.drawable.mask19, R.drawable.mask20};
    /**
     * 20 thumbnails, in the same order as drawableArray_mask.
     */
    Integer[] ThumbArray_mask = {R.drawable.fullmask_thumbnail_1,R.drawable.fullmask_thumbnail_2,R.drawable.fullmask_thumbnail_3,
            R.drawable.fullmask_thumbnail_4,R.drawable.fullmask_thumbnail_5,R.drawable.fullmask_thumbnail_6,R.drawable.fullmask_thumbnail_7,
            R.drawable.fullmask_thumbnail_8,R.drawable.fullmask_thumbnail_9,R.drawable.fullmask_thumbnail_10,R.drawable.fullmask_thumbnail_11,
            R.drawable.fullmask_thumbnail_12,R.drawable.fullmask_thumbnail_13,R.drawable.fullmask_thumbnail_14,R.drawable.fullmask_thumbnail_15,
            R.drawable.fullmask_thumbnail_16,R.drawable.fullmask_thumbnail_17,R.drawable.fullmask_thumbnail_18,R.drawable.fullmask_thumbnail_19,
            R.drawable.fullmask_thumbnail_20};

    /**
     * 21 half mask stickers, paired by index with ThumbArray_halfmask.
     */
    Integer[] drawableArray_halfmask = {R.drawable.half_mask_1, R.drawable.half_mask_2, R.drawable.half_mask_3, R.drawable.half_mask_4,
            R.drawable.half_mask_5, R.drawable.half_mask_6, R.drawable.half_mask_7, R.drawable.half_mask_8,
            R.drawable.half_mask_9, R.drawable.half_mask_10, R.drawable.half_mask_11,R.drawable.half_mask_12, R.drawable.half_mask_13,
            R.drawable.half_mask_14, R.drawable.half_mask_15, R.drawable.half_mask_16, R.drawable.half_mask_17, R.drawable.half_mask_18,
            R.drawable.half_mask_19, R.drawable.half_mask_20, R.drawable.half_mask_21};
    /**
     * 21 thumbnails, in the same order as drawableArray_halfmask.
     */
    Integer[] ThumbArray_halfmask= {R.drawable.halfmask_thumbnail_1, R.drawable.halfmask_thumbnail_2, R.drawable.halfmask_thumbnail_3,
        R.drawable.halfmask_thumbnail_4,R.drawable.halfmask_thumbnail_5,R.drawable.halfmask_thumbnail_6, R.drawable.halfmask_thumbnail_7,
        R.drawable.halfmask_thumbnail_8,R.drawable.halfmask_thumbnail_9,R.drawable.halfmask_thumbnail_10, R.drawable.halfmask_thumbnail_11,
        R.drawable.halfmask_thumbnail_12,R.drawable.halfmask_thumbnail_13,R.drawable.halfmask_thumbnail_14, R.drawable.halfmask_thumbnail_15,
        R.drawable.halfmask_thumbnail_16,R.drawable.halfmask_thumbnail_17,R.drawable.halfmask_thumbnail_18, R.drawable.halfmask_thumbnail_19,
        R.drawable.halfmask_thumbnail_20,R.drawable.halfmask_thumbnail_21};

    /**
     * 38 goggle stickers, paired by index with ThumbArray_goggles.
     */
    Integer[] drawableArray_goggles = {R.drawable.goggle1, R.drawable.goggle2, R.drawable.goggle3, R.drawable.goggle4,
            R.drawable.goggle5, R.drawable.goggle6, R.drawable.goggle7, R.drawable.goggle8,
            R.drawable.goggle9, R.drawable.goggle10, R.drawable.goggle11,R.drawable.goggle12, R.drawable.goggle13,
            R.drawable.goggle14, R.drawable.goggle15, R.drawable.goggle16, R.drawable.goggle17,R.drawable.goggle18,
            R.drawable.goggle19, R.drawable.goggle20,R.drawable.goggle21,R.drawable.goggle22,R.drawable.goggle23,R.drawable.goggle24,
            R.drawable.goggle25,R.drawable.goggle26,R.drawable.goggle27,R.drawable.goggle28,R.drawable.goggle29,R.drawable.goggle30,
            R.drawable.goggle31,R.drawable.goggle32,R.drawable.goggle33,R.drawable.goggle34,R.drawable.goggle35,R.drawable.goggle36,
            R.drawable.goggle37,R.drawable.goggle38};

    /**
     * 38 thumbnails, in the same order as drawableArray_goggles.
     */
    Integer[] ThumbArray_goggles= {R.drawable.goggles_thumbnail_1,R.drawable.goggles_thumbnail_2,R.drawable.goggles_thumbnail_3,
        R.drawable.goggles_thumbnail_4,R.drawable.goggles_thumbnail_5,R.drawable.goggles_thumbnail_6,
        R.drawable.goggles_thumbnail_7,R.drawable.goggles_thumbnail_8,R.drawable.goggles_thumbnail_9,
        R.drawable.goggles_thumbnail_10,R.drawable.goggles_thumbnail_11,R.drawable.goggles_thumbnail_12,
        R.drawable.goggles_thumbnail_13,R.drawable.goggles_thumbnail_14,R.drawable.goggles_thumbnail_15,
            R.drawable.goggles_thumbnail_16,R.drawable.goggles_thumbnail_17,R.drawable.goggles_thumbnail_18,
        R.drawable.goggles_thumbnail_19,R.drawable.goggles_thumbnail_20, R.drawable.goggles_thumbnail_21,
        R.drawable.goggles_thumbnail_22,R.drawable.goggles_thumbnail_23,R.drawable.goggles_thumbnail_24,
            R.drawable.goggles_thumbnail_25,R.drawable.goggles_thumbnail_26,R.drawable.goggles_thumbnail_27,
        R.drawable.goggles_thumbnail_28,R.drawable.goggles_thumbnail_29,R.drawable.goggles_thumbnail_30,
        R.drawable.goggles_thumbnail_31,R.drawable.goggles_thumbnail_32,R.drawable.goggles_thumbnail_33,
        R.drawable.goggles_thumbnail_34,R.drawable.goggles_thumbnail_35,R.drawable.goggles_thumbnail_36,
        R.drawable.goggles_thumbnail_37,R.drawable.goggles_thumbnail_38};

    /**
     * 27 crown stickers, paired by index with ThumbArray_crown.
     */
    Integer[] drawableArray_crown = {R.drawable.crown_1, R.drawable.crown_2, R.drawable.crown_3, R.drawable.crown_4,
            R.drawable.crown_5, R.drawable.crown_6, R.drawable.crown_7, R.drawable.crown_8,
            R.drawable.crown_9, R.drawable.crown_10, R.drawable.crown_11,R.drawable.crown_12, R.drawable.crown_13,
            R.drawable.crown_14, R.drawable.crown_15, R.drawable.crown_16, R.drawable.crown_17, R.drawable.crown_18,
            R.drawable.crown_19, R.drawable.crown_20, R.drawable.crown_21, R.drawable.crown_22,R.drawable.crown_23,
            R.drawable.crown_24, R.drawable.crown_25,R.drawable.crown_26,R.drawable.crown_27};

    /**
     * 27 thumbnails, in the same order as drawableArray_crown.
     */
    Integer[] ThumbArray_crown = {R.drawable.crowns_thumbnail_1,R.drawable.crowns_thumbnail_2,R.drawable.crowns_thumbnail_3,R.drawable.crowns_thumbnail_4,
            R.drawable.crowns_thumbnail_5,R.drawable.crowns_thumbnail_6,R.drawable.crowns_thumbnail_7,R.drawable.crowns_thumbnail_8,
            R.drawable.crowns_thumbnail_9,R.drawable.crowns_thumbnail_10,R.drawable.crowns_thumbnail_11,R.drawable.crowns_thumbnail_12,
            R.drawable.crowns_thumbnail_13,R.drawable.crowns_thumbnail_14,R.drawable.crowns_thumbnail_15,R.drawable.crowns_thumbnail_16,
            R.drawable.crowns_thumbnail_17,R.drawable.crowns_thumbnail_18,R.drawable.crowns_thumbnail_19,R.drawable.crowns_thumbnail_20,
            R.drawable.crowns_thumbnail_21,R.drawable.crowns_thumbnail_22,R.drawable.crowns_thumbnail_23,R.drawable.crowns_thumbnail_24,
            R.drawable.crowns_thumbnail_25,R.drawable.crowns_thumbnail_26,R.drawable.crowns_thumbnail_27};

    /**
     * 18 animal stickers, paired by index with ThumbArray_animal.
     */
    Integer[] drawableArray_animal = {R.drawable.animal1, R.drawable.animal2, R.drawable.animal3, R.drawable.animal4,
            R.drawable.animal5, R.drawable.animal6, R.drawable.animal7, R.drawable.animal8,
            R.drawable.animal9, R.drawable.animal10, R.drawable.animal11,R.drawable.animal12, R.drawable.animal13,
            R.drawable.animal14, R.drawable.animal15, R.drawable.animal16, R.drawable.animal17, R.drawable.animal18};

    /**
     * 18 thumbnails, in the same order as drawableArray_animal.
     */
    Integer[] ThumbArray_animal = {R.drawable.animal_thumbnail_1,R.drawable.animal_thumbnail_2,R.drawable.animal_thumbnail_3
      ,R.drawable.animal_thumbnail_4,R.drawable.animal_thumbnail_5,R.drawable.animal_thumbnail_6
      ,R.drawable.animal_thumbnail_7,R.drawable.animal_thumbnail_8,R.drawable.animal_thumbnail_9,
            R.drawable.animal_thumbnail_10,R.drawable.animal_thumbnail_11,R.drawable.animal_thumbnail_12,
            R.drawable.animal_thumbnail_13,R.drawable.animal_thumbnail_14,R.drawable.animal_thumbnail_15,
            R.drawable.animal_thumbnail_16,R.drawable.animal_thumbnail_17,R.drawable.animal_thumbnail_18};

    /**
     * 26 text stickers, paired by index with ThumbArray_textsticker.
     */
    Integer[] drawableArray_textsticker = {R.drawable.text1, R.drawable.text2, R.drawable.text3, R.drawable.text4,
            R.drawable.text5, R.drawable.text6, R.drawable.text7, R.drawable.text8,
            R.drawable.text9, R.drawable.text10, R.drawable.text11,R.drawable.text12, R.drawable.text13,
            R.drawable.text14, R.drawable.text15, R.drawable.text16, R.drawable.text17, R.drawable.text18,
            R.drawable.text19,R.drawable.text20,R.drawable.text21,R.drawable.text22,R.drawable.text23,
            R.drawable.text24,R.drawable.text25,R.drawable.text26};

    /**
     * 26 thumbnails, in the same order as drawableArray_textsticker.
     */
    Integer[] ThumbArray_textsticker = {R.drawable.text_thumbnail_1,R.drawable.text_thumbnail_2,R.drawable.text_thumbnail_3,
            R.drawable.text_thumbnail_4,R.drawable.text_thumbnail_5,R.drawable.text_thumbnail_6,R.drawable.text_thumbnail_7,
            R.drawable.text_thumbnail_8,R.drawable.text_thumbnail_9,R.drawable.text_thumbnail_10,R.drawable.text_thumbnail_11,
            R.drawable.text_thumbnail_12,R.drawable.text_thumbnail_13,R.drawable.text_thumbnail_14,R.drawable.text_thumbnail_15,
            R.drawable.text_thumbnail_16,R.drawable.text_thumbnail_17,R.drawable.text_thumbnail_18,R.drawable.text_thumbnail_19,
            R.drawable.text_thumbnail_20,R.drawable.text_thumbnail_21,R.drawable.text_thumbnail_22,
            R.drawable.text_thumbnail_23,R.drawable.text_thumbnail_24,R.drawable.text_thumbnail_25,R.drawable.text_thumbnail_26};

    /**
     * 48 tattoo stickers, paired by index with thumbArray_tattoos.
     */
    Integer[] drawableArray_tattoos = {R.drawable.tattoo1, R.drawable.tattoo2, R.drawable.tattoo3, R.drawable.tattoo4,
            R.drawable.tattoo5, R.drawable.tattoo6, R.drawable.tattoo7, R.drawable.tattoo8,
            R.drawable.tattoo9, R.drawable.tattoo10, R.drawable.tattoo11,R.drawable.tattoo12, R.drawable.tattoo13,
            R.drawable.tattoo14, R.drawable.tattoo15, R.drawable.tattoo16, R.drawable.tattoo17, R.drawable.tattoo18,
            R.drawable.tattoo19,R.drawable.tattoo20,R.drawable.tattoo21,R.drawable.tattoo22,R.drawable.tattoo23, R.drawable.tattoo24,
            R.drawable.tattoo25,R.drawable.tattoo26,R.drawable.tattoo27, R.drawable.tattoo28, R.drawable.tattoo29,R.drawable.tattoo30,
            R.drawable.tattoo31,R.drawable.tattoo32,R.drawable.tattoo33,R.drawable.tattoo34,R.drawable.tattoo35,R.drawable.tattoo36,
            R.drawable.tattoo37,R.drawable.tattoo38,R.drawable.tattoo39,R.drawable.tattoo40,R.drawable.tattoo41, R.drawable.tattoo42,
            R.drawable.tattoo43,R.drawable.tattoo44,R.drawable.tattoo45,R.drawable.tattoo46,R.drawable.tattoo47,R.drawable.tattoo48};

    /**
     * 48 thumbnails, in the same order as drawableArray_tattoos.
     */
    Integer[] thumbArray_tattoos = {R.drawable.tattoos_thumbnail_1,R.drawable.tattoos_thumbnail_2,R.drawable.tattoos_thumbnail_3,
        R.drawable.tattoos_thumbnail_4,R.drawable.tattoos_thumbnail_5,R.drawable.tattoos_thumbnail_6,R.drawable.tattoos_thumbnail_7,
        R.drawable.tattoos_thumbnail_8,R.drawable.tattoos_thumbnail_9,R.drawable.tattoos_thumbnail_10,R.drawable.tattoos_thumbnail_11,
        R.drawable.tattoos_thumbnail_12,R.drawable.tattoos_thumbnail_13,R.drawable.tattoos_thumbnail_14,R.drawable.tattoos_thumbnail_15,
        R.drawable.tattoos_thumbnail_16,R.drawable.tattoos_thumbnail_17,R.drawable.tattoos_thumbnail_18,R.drawable.tattoos_thumbnail_19,
        R.drawable.tattoos_thumbnail_20,R.drawable.tattoos_thumbnail_21,R.drawable.tattoos_thumbnail_22,R.drawable.tattoos_thumbnail_23,
        R.drawable.tattoos_thumbnail_24,R.drawable.tattoos_thumbnail_25,R.drawable.tattoos_thumbnail_26,R.drawable.tattoos_thumbnail_27,
        R.drawable.tattoos_thumbnail_28,R.drawable.tattoos_thumbnail_29,R.drawable.tattoos_thumbnail_30,R.drawable.tattoos_thumbnail_31,
        R.drawable.tattoos_thumbnail_32,R.drawable.tattoos_thumbnail_33,R.drawable.tattoos_thumbnail_34,R.drawable.tattoos_thumbnail_35,
        R.drawable.tattoos_thumbnail_36,R.drawable.tattoos_thumbnail_37,R.drawable.tattoos_thumbnail_38,R.drawable.tattoos_thumbnail_39,
        R.drawable.tattoos_thumbnail_40,R.drawable.tattoos_thumbnail_41,R.drawable.tattoos_thumbnail_42,R.drawable.tattoos_thumbnail_43,
        R.drawable.tattoos_thumbnail_44,R.drawable.tattoos_thumbnail_45,R.drawable.tattoos_thumbnail_46,R.drawable.tattoos_thumbnail_47,
        R.drawable.tattoos_thumbnail_48};

    /**
     * 30 piercing stickers, paired by index with ThumbArray_pearcing.
     */
    Integer[] drawableArray_pearcing = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
            R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8,
            R.drawable.p9, R.drawable.p10, R.drawable.p11,R.drawable.p12, R.drawable.p13,
            R.drawable.p14, R.drawable.p15, R.drawable.p16, R.drawable.p17, R.drawable.p18,
            R.drawable.p19,R.drawable.p20,R.drawable.p21,R.drawable.p22,R.drawable.p23,
            R.drawable.p24,R.drawable.p25,R.drawable.p26,R.drawable.p27,R.drawable.p28,
            R.drawable.p29,R.drawable.p30};

    /**
     * 30 thumbnails, in the same order as drawableArray_pearcing.
     */
    Integer[] ThumbArray_pearcing = {R.drawable.pearcing_thumbnail_1,R.drawable.pearcing_thumbnail_2,R.drawable.pearcing_thumbnail_3,
            R.drawable.pearcing_thumbnail_4,R.drawable.pearcing_thumbnail_5,R.drawable.pearcing_thumbnail_6, R.drawable.pearcing_thumbnail_7,
            R.drawable.pearcing_thumbnail_8,R.drawable.pearcing_thumbnail_9,R.drawable.pearcing_thumbnail_10, R.drawable.pearcing_thumbnail_11,
            R.drawable.pearcing_thumbnail_12,R.drawable.pearcing_thumbnail_13,R.drawable.pearcing_thumbnail_14, R.drawable.pearcing_thumbnail_15,
            R.drawable.pearcing_thumbnail_16,R.drawable.pearcing_thumbnail_17,R.drawable.pearcing_thumbnail_18, R.drawable.pearcing_thumbnail_19,
            R.drawable.pearcing_thumbnail_20,R.drawable.pearcing_thumbnail_21,R.drawable.pearcing_thumbnail_22,R.drawable.pearcing_thumbnail_23,
            R.drawable.pearcing_thumbnail_24,R.drawable.pearcing_thumbnail_25,R.drawable.pearcing_thumbnail_26,R.drawable.pearcing_thumbnail_27,
            R.drawable.pearcing_thumbnail_28,R.drawable.pearcing_thumbnail_29,R.drawable.pearcing_thumbnail_30};

    /**
     * 22 frame drawables; a tap in rv_frame sets the chosen one as the background of rl_frame_ll.
     */
    Integer[] drawableArray_frame = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4,
            R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8,
            R.drawable.frame_9, R.drawable.frame_10, R.drawable.frame_11,R.drawable.frame_12,R.drawable.frame_13, R.drawable.frame_14,
            R.drawable.frame_15,R.drawable.frame_16,R.drawable.frame_17, R.drawable.frame_18,
            R.drawable.frame_19,R.drawable.frame_20,R.drawable.frame_21, R.drawable.frame_22};

    /**
     * Holds the same 22 drawables as drawableArray_frame, so the frame row shows the full images
     * as its thumbnails.
     */
    Integer[] ThumbArray_frame = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4,
        R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8,
        R.drawable.frame_9, R.drawable.frame_10, R.drawable.frame_11,R.drawable.frame_12,R.drawable.frame_13, R.drawable.frame_14,
        R.drawable.frame_15,R.drawable.frame_16,R.drawable.frame_17, R.drawable.frame_18,
        R.drawable.frame_19,R.drawable.frame_20,R.drawable.frame_21, R.drawable.frame_22};

    /**
     * Type tags for StickerModel, indexed by category: 0 frame, 1 animal, 2 funny, 3 goggles, 4
     * crown, 5 male_face, 6 female_face, 7 mask, 8 halfmask, 9 textsticker, 10 tattoos, 11
     * pearcing. Each list builder uses one fixed index.
     */
    String[] typeArray = {"frame", "animal", "funny", "goggles", "crown", "male_face", "female_face",
            "mask", "halfmask", "textsticker","tattoos","pearcing"};

    /**
     * Sets up the screen in this order: layout, view binding, the square's start position, the
     * Glide load whose ready callback sizes the layout, and then the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        gallery_activity = GalleryActivity.this;
        // Installs a VM policy built with no detections enabled, replacing the policy that was in
        // place for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Both slide animations are loaded once and reused for every panel that is shown or
        // hidden.
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        // Must run before any code below touches the view fields, or those fields are still null.
        findID();
        //!----------------- Set Image ----------------!
        RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(250, 250);
        // The square starts at 250 by 250 pixels with left and top margins of 50; the right and
        // bottom margins are set to minus its size.
        rel_params.leftMargin = 50;
        rel_params.topMargin = 50;
        rel_params.bottomMargin = -250;
        rel_params.rightMargin = -250;
        im_move_zoom_rotate.setLayoutParams(rel_params);
        // Created before any sticker can be added, since addStickerView appends to it.
        mViews = new ArrayList<View>();
        // The placeholder shows while the image loads, and fitCenter scales the image to fit
        // inside the view while keeping its aspect ratio.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.white_loader);
        requestOptions.fitCenter();
        // Caches both the source and the transformed image on disk. Both listener methods return
        // false, so Glide still sets the image or handles the failure as usual.
        Glide.with(this).applyDefaultRequestOptions(requestOptions).load(AppHelper.pick_uri).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the layout is not resized and keeps its XML size.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    // resizeLayout only registers a pre-draw listener; any exception it throws is
                    // swallowed so the image still shows.
                    resizeLayout();
                } catch (Exception ex) {

                }
                return false;
            }
        }).into(img);
        //!----------------- Click Listener ----------------!
        clickListener();
        // Any touch on the photo container takes the current sticker out of edit mode. Returning
        // false leaves the touch unconsumed, so the container's own handling still runs.
        rl_gallery_ss.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                return false;
            }
        });
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the loader dialog with a transparent style and binds every view field.
     * setCancelable(false) stops the back key from closing the loader during a save.
     */
    private void findID() {
        dialog_loader = new Dialog(this, R.style.TransparentBackground);
        dialog_loader.setContentView(R.layout.dialog_loader);
        dialog_loader.setCancelable(false);
        // The animation view inside the loader; this file only binds it.
        lottie_loader = dialog_loader.findViewById(R.id.lottie);
        rl_back = findViewById(R.id.rl_back);
        rl_save = findViewById(R.id.rl_save);
        ll_effect = findViewById(R.id.ll_effect);
        ll_frame = findViewById(R.id.ll_frame);
        ll_animal = findViewById(R.id.ll_animal);
        ll_funny = findViewById(R.id.ll_funny);
        ll_sunglass = findViewById(R.id.ll_sunglass);
        ll_crown = findViewById(R.id.ll_crown);
        ll_male_face = findViewById(R.id.ll_male_face);
        ll_female_face = findViewById(R.id.ll_female_face);
        ll_mask = findViewById(R.id.ll_mask);
        ll_half_mask = findViewById(R.id.ll_half_mask);
        ll_text_sticker = findViewById(R.id.ll_text_sticker);
        ll_tattoos = findViewById(R.id.ll_tattoos);
        ll_pearcing = findViewById(R.id.ll_pearcing);
        card_sticker = findViewById(R.id.card_sticker);
        rl_frame_ll = findViewById(R.id.rl_frame_ll);
        rl_gallery_ss = findViewById(R.id.rl_gallery_ss);
        img = findViewById(R.id.img);
        rl_data = findViewById(R.id.rl_data);
        rv_data = findViewById(R.id.rv_data);
        rl_frame = findViewById(R.id.rl_frame);
        rv_frame = findViewById(R.id.rv_frame);
        img_no_frame = findViewById(R.id.img_noframe);
        rl_rv_hide = findViewById(R.id.rl_rv_hide);
        im_move_zoom_rotate = findViewById(R.id.im_move_zoom_rotate);
    }

    /**
     * Reads the screen size now but defers measuring to the next pre-draw, when img has been
     * measured with the loaded image. The photo container, img and the frame overlay then all get
     * the same width and height, each clamped to the screen.
     */
    private void resizeLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        img.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself first, so it runs once per resizeLayout call instead of before
                // every frame.
                img.getViewTreeObserver().removeOnPreDrawListener(this);
                finalHeight = img.getMeasuredHeight();
                finalWidth = img.getMeasuredWidth();
                ViewGroup.LayoutParams params_gallery_rl = rl_gallery_ss.getLayoutParams();
                ViewGroup.LayoutParams params_img = img.getLayoutParams();
                ViewGroup.LayoutParams params_frame_ll = rl_frame_ll.getLayoutParams();
                // Example: a measured width of 1440 on a screen 1080 wide gives 1080 to all three
                // views, while a measured width of 900 keeps 900.
                if (finalWidth > width) {
                    params_gallery_rl.width = width;
                    params_img.width = width;
                    params_frame_ll.width = width;
                } else if (finalWidth <= width) {
                    params_gallery_rl.width = finalWidth;
                    params_img.width = finalWidth;
                    params_frame_ll.width = finalWidth;
                }
                // Height is clamped the same way, against the full pixel height of the screen.
                if (finalHeight > height) {
                    params_gallery_rl.height = height;
                    params_img.height = height;
                    params_frame_ll.height = height;
                } else if (finalHeight <= height) {
                    params_gallery_rl.height = finalHeight;
                    params_img.height = finalHeight;
                    params_frame_ll.height = finalHeight;
                }
                // Returning true lets the pending frame draw.
                return true;
            }
        });
    }

    private void clickListener() {
        // Slides the sticker row and its card away only when they are showing, so a repeat tap
        // plays no animation.
        rl_rv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_data.getVisibility() == View.VISIBLE) {
                    rl_data.setVisibility(View.GONE);
                    rl_data.startAnimation(slide_down);
                }
                if (card_sticker.getVisibility() == View.VISIBLE) {
                    card_sticker.setVisibility(View.GONE);
                    card_sticker.startAnimation(slide_down);
                }

            }
        });
        // Removes the frame by clearing the overlay's background; the overlay keeps its place in
        // the stacking order.
        img_no_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_frame_ll.setBackground(null);
            }
        });
        // The gesture state lives in fields of this listener, except mode, which is an activity
        // field shared with no other handler.
        im_move_zoom_rotate.setOnTouchListener(new View.OnTouchListener() {
            // The square's own LayoutParams object, changed in place and set again on each move.
            RelativeLayout.LayoutParams rel_params;
            int startWidth, startHeight;
            float dx = 0, dy = 0, x = 0, y = 0, angle = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        rel_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        startWidth = rel_params.width;
                        startHeight = rel_params.height;
                        // Stores the offset between the finger and the square's top-left corner,
                        // so the grab point stays under the finger. Example: a raw touch at (400,
                        // 300) with margins of 50 gives dx 350 and dy 250.
                        dx = event.getRawX() - rel_params.leftMargin;
                        dy = event.getRawY() - rel_params.topMargin;
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // spacing needs two pointers, which ACTION_POINTER_DOWN guarantees. If the
                        // fingers are 10 pixels apart or less, the mode stays DRAG, so a later
                        // division never uses a near-zero distance.
                        oldDist = spacing(event);
                        if (oldDist > 10f) {
                            mode = ZOOM;
                        }
                        // The starting angle is recorded even when the spacing is too small to
                        // enter ZOOM.
                        oldRot = rotation(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting either finger ends the gesture; later moves are ignored until
                        // the next first-finger down sets DRAG again.
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            x = event.getRawX();
                            y = event.getRawY();
                            // Continuing the example: with dx 350 and dy 250, a finger at raw
                            // (500, 320) sets the left margin to 150 and the top margin to 70.
                            rel_params.leftMargin = (int) ((x - dx));
                            rel_params.topMargin = (int) ((y - dy));
                            rel_params.rightMargin = 0;
                            rel_params.bottomMargin = 0;
                            // The right and bottom margins are derived from the new left and top
                            // ones; with left 150 and width 250, the right margin becomes 1400.
                            rel_params.rightMargin = rel_params.leftMargin + (5 * rel_params.width);
                            rel_params.bottomMargin = rel_params.topMargin + (10 * rel_params.height);
                            view.setLayoutParams(rel_params);
                        } else if (mode == ZOOM) {
                            // Runs only with exactly two pointers; moves made with three or more
                            // fingers are ignored.
                            if (event.getPointerCount() == 2) {
                                // Example: oldRot 45 and newRot 60 give an angle of 15 degrees.
                                // oldRot is not updated here, so each move applies the full
                                // difference from the angle captured at the second finger's down.
                                newRot = rotation(event);
                                angle = newRot - oldRot;
                                x = event.getRawX();
                                y = event.getRawY();
                                float newDist = spacing(event);
                                if (newDist > 10f) {
                                    // The event's coordinates are the square's own, so measured
                                    // from the oldDist saved at POINTER_DOWN the scale follows the
                                    // fingers and holds still when they do. Results of 0.6 or below
                                    // are ignored, so the square never shrinks past that through
                                    // this path.
                                    float scale = (newDist / oldDist) * view.getScaleX();
                                    if (scale > 0.6) {
                                        // Keeps the accepted scale, so the margin step below can
                                        // use it.
                                        scalediff = scale;
                                        view.setScaleX(scale);
                                        view.setScaleY(scale);
                                    }
                                }
                                // The event's coordinates are the square's own, so measured from
                                // the angle saved at POINTER_DOWN the turn follows the fingers and
                                // holds still when they do.
                                view.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                                x = event.getRawX();
                                y = event.getRawY();
                                // Position follows the raw position of the first pointer, shifted
                                // by scalediff. Example: with dx 350, raw x 500 and scalediff 1.5,
                                // the left margin becomes 151 after the int cast.
                                rel_params.leftMargin = (int) ((x - dx + scalediff));
                                rel_params.topMargin = (int) ((y - dy + scalediff));
                                rel_params.rightMargin = 0;
                                rel_params.bottomMargin = 0;
                                rel_params.rightMargin = rel_params.leftMargin + (5 * rel_params.width);
                                rel_params.bottomMargin = rel_params.topMargin + (10 * rel_params.height);
                                view.setLayoutParams(rel_params);
                            }
                        }
                        break;
                }
                // Returning true keeps the square receiving the rest of the gesture.
                return true;
            }
        });
        // Opens the effects screen with a snapshot of the current composition.
        ll_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_frame.getVisibility() == View.VISIBLE) {
                    rl_frame.setVisibility(View.GONE);
                    rl_frame.startAnimation(slide_down);
                }
                if (rl_data.getVisibility() == View.VISIBLE) {
                    rl_data.setVisibility(View.GONE);
                    rl_data.startAnimation(slide_down);
                }
                if (card_sticker.getVisibility() == View.VISIBLE) {
                    card_sticker.setVisibility(View.GONE);
                    card_sticker.startAnimation(slide_down);
                }
                // Edit mode is cleared before the snapshot, so the sticker is drawn with its edit
                // flag off.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                // Puts the snapshot in the shared AppHelper.pick_bitmap; it is null when
                // loadBitmapFromView fails.
                AppHelper.pick_bitmap = loadBitmapFromView(rl_gallery_ss);
                EffectsScreen();
            }
        });
        // Shows the frame row and hides the sticker row; the card is shown if it was hidden.
        ll_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_data.getVisibility() == View.VISIBLE) {
                    rl_data.setVisibility(View.GONE);
                    rl_data.startAnimation(slide_down);
                }
                if (card_sticker.getVisibility() == View.GONE) {
                    card_sticker.setVisibility(View.VISIBLE);
                    card_sticker.startAnimation(slide_up);
                }
                if (rl_frame.getVisibility() == View.GONE) {
                    rl_frame.setVisibility(View.VISIBLE);
                    rl_frame.startAnimation(slide_up);
                }
                // model now holds frames with type tag 0, and rv_frame taps index into this list.
                model = new ArrayList<>();
                for (int i = 0; i < drawableArray_frame.length; i++) {
                    model.add(new StickerModel(drawableArray_frame[i], ThumbArray_frame[i], typeArray[0]));
                }
                setFrameData(model);
            }
        });
        // The animal category opens with no purchase or ad check.
        ll_animal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card_sticker.getVisibility() == View.GONE) {
                    card_sticker.setVisibility(View.VISIBLE);
                    card_sticker.startAnimation(slide_up);
                }
                if (rl_frame.getVisibility() == View.VISIBLE) {
                    rl_frame.setVisibility(View.GONE);
                    rl_frame.startAnimation(slide_down);
                }
                if (rl_data.getVisibility() == View.GONE) {
                    rl_data.setVisibility(View.VISIBLE);
                    rl_data.startAnimation(slide_up);
                }

                // Replaces model with animal stickers tagged with type 1.
                model = new ArrayList<>();
                for (int i = 0; i < drawableArray_animal.length; i++) {
                    model.add(new StickerModel(drawableArray_animal[i], ThumbArray_animal[i], typeArray[1]));
                }
                setData(model);
            }
        });
        ll_funny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A category gated behind a purchase: with an active purchase the list opens at
                // once, otherwise it opens only from onRewardGranted.
                if(PhUtils.hasActivePurchase()){
                    FaceEmotionList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {
                            FaceEmotionList();
                        }
                    });
                }
            }
        });
        ll_sunglass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The goggles list, behind the same purchase-or-reward gate.
                if(PhUtils.hasActivePurchase()){
                    SunglassList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {
                            SunglassList();
                        }
                    });
                }
            }
        });
        ll_crown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crown list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    HatCrownList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {
                            HatCrownList();
                        }
                    });
                }
            }
        });

        ll_male_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The male face list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    MaleFaceList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            MaleFaceList();
                        }
                    });
                }
            }
        });
        ll_female_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The female face list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    FemaleFaceList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            FemaleFaceList();
                        }
                    });
                }
            }
        });
        ll_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full mask list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    FullMaskList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            FullMaskList();
                        }
                    });
                }
            }
        });
        ll_half_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The half mask list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    HalfMaskList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            HalfMaskList();
                        }
                    });
                }
            }
        });
        ll_text_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text sticker list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    TextStickerList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            TextStickerList();
                        }
                    });
                }
            }
        });
        ll_tattoos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tattoo list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    TattooList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            TattooList();
                        }
                    });
                }
            }
        });
        ll_pearcing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The piercing list, behind the same gate.
                if(PhUtils.hasActivePurchase()){
                    PearcingList();
                } else {
                    PhUtils.showRewardedAd(GalleryActivity.this, new RewardedAdRequestCallback() {
                        @Override
                        public void onRewardGranted(RewardItem item) {

                            PearcingList();
                        }
                    });
                }
            }
        });
        // A tap in the sticker row decodes the full-size drawable of that entry in model and adds
        // it as a new sticker.
        rv_data.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_data, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Decodes the resource afresh on each tap, so two taps on one item give two
                // separate bitmaps and two stickers.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), model.get(position).getImage());
                addStickerView(bmp);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // A tap in the frame row reads the frame drawable from model at the same position.
        rv_frame.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_frame, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Moves the overlay to the end of the container's child order, above every sticker
                // added so far; stickers added later are appended after it and draw above it.
                rl_frame_ll.bringToFront();
                rl_frame_ll.setBackgroundResource(model.get(position).getImage());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // The back button takes the same path as the system back key.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Clears edit mode before the confirm dialog, so the snapshot taken after confirmation
        // draws the sticker with its edit flag off.
        rl_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                DialogSave();
            }
        });
    }

    /**
     * Same panel steps as every sticker list: the card slides up, the frame row slides down and
     * the sticker row slides up, each only from the opposite state so a repeat tap plays no
     * animation. Entries are tagged with type 11.
     */
    private void PearcingList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_pearcing.length; i++) {
            model.add(new StickerModel(drawableArray_pearcing[i], ThumbArray_pearcing[i], typeArray[11]));
        }
        setData(model);
    }

    /**
     * Builds the tattoo row from the 48 paired entries, tagged with type 10.
     */
    private void TattooList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_tattoos.length; i++) {
            model.add(new StickerModel(drawableArray_tattoos[i], thumbArray_tattoos[i], typeArray[10]));
        }
        setData(model);
    }

    /**
     * Builds the text sticker row from 26 entries, tagged with type 9.
     */
    private void TextStickerList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_textsticker.length; i++) {
            model.add(new StickerModel(drawableArray_textsticker[i], ThumbArray_textsticker[i], typeArray[9]));
        }
        setData(model);
    }

    /**
     * Builds the half mask row from 21 entries, tagged with type 8.
     */
    private void HalfMaskList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_halfmask.length; i++) {
            model.add(new StickerModel(drawableArray_halfmask[i], ThumbArray_halfmask[i], typeArray[8]));
        }
        setData(model);
    }

    /**
     * Builds the full mask row from 20 entries, tagged with type 7.
     */
    private void FullMaskList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_mask.length; i++) {
            model.add(new StickerModel(drawableArray_mask[i], ThumbArray_mask[i], typeArray[7]));
        }
        setData(model);
    }

    /**
     * Builds the female face row from 20 entries, tagged with type 6.
     */
    private void FemaleFaceList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_FeMale.length; i++) {
            model.add(new StickerModel(drawableArray_FeMale[i], ThumbArray_FeMale[i], typeArray[6]));
        }
        setData(model);
    }

    /**
     * Builds the male face row from 25 entries, tagged with type 5.
     */
    private void MaleFaceList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_Man.length; i++) {
            model.add(new StickerModel(drawableArray_Man[i], ThumbArray_Man[i], typeArray[5]));
        }
        setData(model);

    }

    /**
     * Builds the crown row from 27 entries, tagged with type 4.
     */
    private void HatCrownList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_crown.length; i++) {
            model.add(new StickerModel(drawableArray_crown[i], ThumbArray_crown[i], typeArray[4]));
        }
        setData(model);
    }

    /**
     * Builds the goggles row from 38 entries, tagged with type 3.
     */
    private void SunglassList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_goggles.length; i++) {
            model.add(new StickerModel(drawableArray_goggles[i], ThumbArray_goggles[i], typeArray[3]));
        }
        setData(model);
    }

    /**
     * Builds the face emotion row from 24 entries, tagged with type 2.
     */
    private void FaceEmotionList() {
        if (card_sticker.getVisibility() == View.GONE) {
            card_sticker.setVisibility(View.VISIBLE);
            card_sticker.startAnimation(slide_up);
        }
        if (rl_frame.getVisibility() == View.VISIBLE) {
            rl_frame.setVisibility(View.GONE);
            rl_frame.startAnimation(slide_down);
        }
        if (rl_data.getVisibility() == View.GONE) {
            rl_data.setVisibility(View.VISIBLE);
            rl_data.startAnimation(slide_up);
        }

        model = new ArrayList<>();
        for (int i = 0; i < drawableArray_funny.length; i++) {
            model.add(new StickerModel(drawableArray_funny[i], ThumbArray_funny[i], typeArray[2]));
        }
        setData(model);
    }

    /**
     * This activity stays open underneath. The only extra passed is the marker "gallery"; the
     * snapshot is left in AppHelper.pick_bitmap just before this call.
     */
    private void EffectsScreen() {
        Intent intent = new Intent(this, EffectActivity.class);
        intent.putExtra("type_activity", "gallery");
        startActivity(intent);
    }

    /**
     * Installs a new horizontal layout manager and a new FrameAdapter on each call; a null list
     * leaves the previous adapter in place.
     */
    private void setFrameData(ArrayList<StickerModel> frameModel) {
        rv_frame.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_frame.setLayoutManager(horizontalLayoutManager);
        if (frameModel != null) {
            frameadapter = new FrameAdapter(this, frameModel);
            rv_frame.setAdapter(frameadapter);
        }
    }

    /**
     * Same as setFrameData, for the sticker row. The parameter shadows the field, but the callers
     * pass that same list.
     */
    private void setData(ArrayList<StickerModel> model) {
        rv_data.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_data.setLayoutManager(horizontalLayoutManager);
        if (model != null) {
            adapter = new StickerAdapter(this, model);
            rv_data.setAdapter(adapter);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1 in the view's coordinates; pointers at (0, 0)
     * and (30, 40) give 50. A second pointer is required, or getX(1) throws.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in the range -180 to 180. Example:
     * pointer 0 at (100, 100) and pointer 1 at (0, 0) give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Save pipeline: the loader shows, the snapshot and file write are handed from doInBackground
     * to the UI thread, which alone may draw views, and then the loader is closed and the preview
     * screen opens, or a failed write is reported.
     */
    public class Async_save extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the main thread, so the loader is showing before any work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_loader.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // runOnUiThread called from the worker thread only posts the snapshot and write, and
            // then returns at once.
            runOnUiThread(GalleryActivity.this::takeScreenShot);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread; new_file_path is read here, after the posted write.
            dialog_loader.dismiss();
            // A failed write leaves new_file_path null: the user gets a toast and stays on this
            // screen.
            if (new_file_path == null) {
                Toast.makeText(GalleryActivity.this, "Something will wrong.. try again..", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both PhUtils calls come before FinalScreen, which starts the preview and finishes
            // this activity.
            PhUtils.sendAnalyticsEvent("photo_saved");
            PhUtils.showHappyMomentOnNextActivity(GalleryActivity.this, 1000);
            FinalScreen();
        }
    }

    /**
     * Asks for confirmation before saving, building a new dialog on each call.
     */
    private void DialogSave() {
        dialog1 = new Dialog(this);
        // A transparent window background, so only the dialog layout's own background shows.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, or the request throws.
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_confirm);
        TextView tv_msg = dialog1.findViewById(R.id.tv_msg);
        RelativeLayout rl_yes = dialog1.findViewById(R.id.rl_yes);
        RelativeLayout rl_no = dialog1.findViewById(R.id.rl_no);
        tv_msg.setText("Do you want to save this image ?");
        rl_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                // A new AsyncTask is created on each confirmation, since one AsyncTask instance
                // can execute only once.
                new Async_save().execute();
            }
        });
        rl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    /**
     * Runs on the main thread, posted from Async_save, because drawing views is allowed only
     * there.
     */
    private void takeScreenShot() {
        destination =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES + File.separator + AppConstants.app_folder_name
                                .trim());
        // Creates the app folder and any missing parents.
        if (!destination.exists()) {
            destination.mkdirs();
        }
        // The snapshot also replaces the shared AppHelper.pick_bitmap.
        AppHelper.pick_bitmap = loadBitmapFromView(rl_gallery_ss);
        // The file name is the current time in milliseconds plus ".png", so saves made in
        // different milliseconds never collide.
        saveImg(AppHelper.pick_bitmap, String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".png");
    }

    /**
     * Renders a view into a new bitmap. A view that has not been measured is measured and laid out
     * at the origin first; otherwise the view is drawn at its current size. Any exception gives
     * null.
     */
    public static Bitmap loadBitmapFromView(View v) {
        try {
            if (v.getMeasuredHeight() <= 0) {
                v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // createBitmap throws IllegalArgumentException for a zero width or height; the
                // catch below turns that into null.
                Bitmap b = Bitmap
                        .createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                // Lays the view out at the origin so its drawing matches the measured size.
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
                return b;
            } else {
                // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1440 container needs 6,220,800
                // bytes.
                Bitmap b = Bitmap
                        .createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                // Laying out again at the view's current bounds leaves its position unchanged.
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                // Drawing the container also draws its children, so the photo, stickers and frame
                // overlay all land in the bitmap.
                v.draw(c);
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * savedPath is assigned before the file is opened, so RefreshGallery receives a path even when
     * the write fails. new_file_path is set only after compress returns, and a failed write sets
     * it to null.
     */
    public void saveImg(Bitmap bitmap, String image_name) {
        // Needs destination already set, as takeScreenShot does; creates the folder again if it is
        // missing.
        if (!destination.exists()) {
            destination.mkdirs();
        }

        FileOutputStream fOut;
        try {
            savedPath = destination.toString() + "/" + image_name;
            String imageFilePath = destination.toString() + "/" + image_name;
            // Throws FileNotFoundException when the file cannot be created, which the first catch
            // handles.
            fOut = new FileOutputStream(imageFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                new_file_path = imageFilePath;
                bos.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws; an
                // IOException from close reaches the catch below.
                bos.close();
            }
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            new_file_path = null;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            new_file_path = null;
        }
        // Asks the media scanner to index the path whether or not the write succeeded.
        RefreshGallery(savedPath);
    }

    /**
     * Passes new_file_path to the preview and finishes this screen, so going back from the preview
     * skips it.
     */
    private void FinalScreen() {
        Intent i = new Intent(this, ImagePreviewActivity.class);
        i.putExtra("path", new_file_path);
        startActivity(i);
        finish();
    }

    public void RefreshGallery(String imageFilePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageFilePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Adds a bitmap as a new StickerView on top of the photo and makes it the one sticker in edit
     * mode.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                mViews.clear();
                // Removing the sticker from the container also removes it from any later snapshot.
                rl_gallery_ss.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // The previously edited sticker leaves edit mode and the tapped one enters it, so
                // only one sticker is in edit mode at a time.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                try {
                    // Reorders mViews; the sticker has already put itself above the others in
                    // rl_gallery_ss. A sticker missing from mViews gives index -1, and the
                    // exception that remove then throws is swallowed.
                    int position = mViews.indexOf(stickerView);
                    // Example: with mViews holding A, B and C, onTop(A) leaves B, C, A, while
                    // onTop(C) returns early because C is already last.
                    if (position == mViews.size() - 1) {
                        return;
                    }
                    View stickerTemp = mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                } catch (Exception e) {
                }
            }
        });
        // The sticker fills the container, so it can be placed anywhere over the photo.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_gallery_ss.addView(stickerView, lp);
        // Appended last, matching its place as the topmost child of the container.
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Clears edit mode on the previous sticker, if there is one, before marking the new one.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Finishes through BackScreen, then lets the base class handle back, and turns off the exit
     * transition both times.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes the activity with no exit animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
