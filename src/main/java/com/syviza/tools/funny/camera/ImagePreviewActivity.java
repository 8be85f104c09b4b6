/*
 * Shows one saved image, whose file path comes from the launching intent's "path" extra, and lets
 * the user share it, delete it, go back or go home. Sharing wraps the file in a content URI from
 * the app's FileProvider and opens a chooser. Deletion goes through a confirmation dialog. On
 * Android 13 and up the path is resolved to a MediaStore row and deleted by URI, and if the system
 * refuses, the user is asked to consent through a registered launcher. Older versions delete the
 * file directly, and both paths then request a media scan and finish. Home finishes a fixed set of
 * other screens through their static references before closing this one.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.syviza.tools.funny.camera.utils.PhUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity {
    /**
     * Set in onCreate so other screens can finish this instance; nothing in this class clears it
     * again.
     */
    public static Activity image_preview_activity;
    ImageView img_main;
    RelativeLayout rl_back,rl_home,rl_share,rl_delete;
    Animation push_animation;
    File destination;
    String path;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        image_preview_activity=this;
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        // Replaces the process-wide StrictMode VM policy with one built with no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The intent must carry extras; getExtras() returns null when there are none, and this
        // line would then throw.
        path = getIntent().getExtras().getString("path");
        img_main = findViewById(R.id.img);
        rl_back = findViewById(R.id.rl_back);
        rl_home = findViewById(R.id.rl_home);
        rl_share = findViewById(R.id.rl_share);
        rl_delete = findViewById(R.id.rl_delete);
        Glide.with(ImagePreviewActivity.this).load(path).into(img_main);
        // Builds the path Pictures/<app folder name> on shared external storage, trimming the
        // folder name, and creates any missing directories.
        destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES+File.separator+ AppConstants.app_folder_name.trim()).getAbsolutePath());
        if (!destination.exists()) {
            destination.mkdirs();
        }

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The listed screens are finished first and this one second, so none of those
                // still alive remain under it once it closes.
                FinishOtherScreen();
                BackScreen();
                overridePendingTransition(0, 0);
            }
        });

        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                Intent mShareIntent = new Intent(Intent.ACTION_SEND);
                mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider the app declares whose paths cover this file; otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri imageFileUri = FileProvider.getUriForFile(ImagePreviewActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                mShareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                // Lets the app chosen in the chooser read the content URI, which it could not open
                // otherwise.
                mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mShareIntent.setType("image/*");
                // Called just before control leaves the app for the chooser, so the helper is told
                // of the coming app switch.
                PhUtils.ignoreNextAppStart();
                startActivity(Intent.createChooser(mShareIntent, "Share image via"));
            }
        });

        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                dialog = new Dialog(ImagePreviewActivity.this, R.style.TransparentBackground);
                dialog.setContentView(R.layout.dialog_confirm);
                TextView tv_Title = dialog.findViewById(R.id.tv_Title);
                TextView tv_msg = dialog.findViewById(R.id.tv_msg);
                RelativeLayout rl_yes = dialog.findViewById( R.id.rl_yes);
                RelativeLayout rl_no = dialog.findViewById(R.id.rl_no);
                tv_Title.setText("Delete Image");
                tv_msg.setText("Do you want to delete this file ?");
                rl_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // On API 33 and above the image is removed through MediaStore by its row
                        // ID; below that the file is deleted straight from disk.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            delete_img(path);
                            // Asks the media scanner to look at the path again so the gallery
                            // index drops the removed file.
                            RefreshGallery(path);
                            finish();
                        }else {
                            new File(path).delete();
                            RefreshGallery(path);
                            finish();
                        }
                    }
                });
                rl_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Turns the path into a MediaStore row ID, appends it to the external Images URI and passes
     * that to delete. If no row matches, the ID is 0 and the URI ends in /0.
     */
    public void delete_img(String file_path) {
        long id = getFilePathToMediaID(file_path,ImagePreviewActivity.this);
        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), id);
        delete(deleteConsentLauncher,deleteUri);
    }
    /**
     * Queries the external Files table for rows whose DATA column equals the given path and
     * returns their _ID. It returns 0 when the cursor is null or no row matches. For example, if
     * one row with _ID 57 matches, the method returns 57.
     */
    public long getFilePathToMediaID( String filePath, Context context){
        long id=0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = MediaStore.Images.Media.DATA;
        String[] selectionArgs = { filePath };
        String[] projection = { MediaStore.Images.Media._ID };
        Cursor cursor = cr.query(uri, projection, selection + "=?", selectionArgs, null);
        if( cursor != null)
        {
            while (cursor.moveToNext())
            {
                // Each matching row overwrites id, so when several rows share the path, the last
                // one read wins.
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            }
            cursor.close();
        }
        return id;
    }
    /**
     * First tries a direct delete. On SecurityException it builds a consent request instead:
     * createDeleteRequest on API 30 and up, or the user action carried by a
     * RecoverableSecurityException on API 29. On older versions, or with any other exception type,
     * pendingIntent stays null and the exception is swallowed with nothing shown. The user's
     * answer arrives in deleteConsentLauncher's callback.
     */
    public void delete(ActivityResultLauncher<IntentSenderRequest> deleteConsentLauncher,Uri uri){
        ContentResolver contentResolver = getContentResolver();
        PendingIntent pendingIntent = null;
        try {
            contentResolver.delete(uri, null, null);
        } catch (SecurityException securityException) {
            // Without direct access, ask the user to confirm the deletion
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                pendingIntent = MediaStore.createDeleteRequest(contentResolver, uris);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && securityException instanceof RecoverableSecurityException) {
                pendingIntent = ((RecoverableSecurityException) securityException).getUserAction().getActionIntent();
            }
            if (pendingIntent != null){
                IntentSender intentSender = pendingIntent.getIntentSender();
                IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(intentSender).build();
                PhUtils.ignoreNextAppStart();
                deleteConsentLauncher.launch(intentSenderRequest);
            }
        }
    }
    /**
     * Registered in a field initializer so it runs while the activity is being constructed; the
     * Activity Result API requires registration before the activity reaches STARTED.
     */
    private ActivityResultLauncher<IntentSenderRequest> deleteConsentLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>()
                    {
                        @Override
                        public void onActivityResult(ActivityResult activityResult)
                        {
                            // RESULT_OK means the user accepted the system delete dialog. Any
                            // other code, including cancellation, falls through to the failure
                            // toast.
                            if (activityResult.getResultCode() == Activity.RESULT_OK)
                            {
                                Toast.makeText(ImagePreviewActivity.this, "File Delete Successfully", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                                return;
                            }
                            Toast.makeText(ImagePreviewActivity.this, "File Not Deleted", Toast.LENGTH_SHORT).show();
                        }
                    });
    public void RefreshGallery(String imgPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(imgPath)));
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        BackScreen();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Passing 0 for both animations makes the close happen without a transition.
     */
    private void BackScreen() {
        ImagePreviewActivity.this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Each screen publishes its instance in a static field, and the null checks skip screens that
     * were never created.
     */
    private void FinishOtherScreen() {
        if (CameraActivity.camera_activity != null) {
            CameraActivity.camera_activity.finish();
        }

        if (CameraPreviewActivity.camera_preview_activity != null) {
            CameraPreviewActivity.camera_preview_activity.finish();
        }
        if (GalleryActivity.gallery_activity != null) {
            GalleryActivity.gallery_activity.finish();
        }
        if (MirrorActivity.mirror_activity != null) {
            MirrorActivity.mirror_activity.finish();
        }
        if (EffectActivity.effects_activity != null) {
            EffectActivity.effects_activity.finish();
        }
        if (MyWorkActivity.my_work_activity != null) {
            MyWorkActivity.my_work_activity.finish();
        }
    }
}
