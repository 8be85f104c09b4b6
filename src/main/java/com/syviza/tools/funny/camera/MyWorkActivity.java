/*
 * Shows the image files stored in the app's folder under the public Pictures directory as a
 * two-column grid, where each item can be previewed, shared or deleted, and the whole set can be
 * deleted at once. LoadImageList rebuilds the shared arraymycreation list on a background thread
 * through FillData, then builds a new MyWorkAdapter over that list and switches between the grid
 * and the empty view. Below API 33 deletion removes files directly. From API 33 it goes through
 * MediaStore, and when the system refuses it asks the user for consent through
 * deleteConsentLauncher. The list is reloaded on every onResume and right after each delete
 * request.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syviza.tools.funny.camera.Classes.ImageData;
import com.syviza.tools.funny.camera.adapter.MyWorkAdapter;
import com.syviza.tools.funny.camera.utils.PhUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MyWorkActivity extends AppCompatActivity {

    Dialog dialog;
    LottieAnimationView progress;
    public RecyclerView rv_data;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity my_work_activity;
    public RelativeLayout rl_back;
    RelativeLayout rel_main;
    public RelativeLayout rl_no_data;
    RelativeLayout rl_delete_all;
    Animation push_animation;
    /**
     * Filled by FillData on the background thread and read on the main thread by the adapter and
     * the click handlers, which index it by adapter position.
     */
    ArrayList<ImageData> arraymycreation = new ArrayList<>();
    public MyWorkAdapter adapter;
    /**
     * Written by iconMainOnClick just before PreviewScreen reads it.
     */
    public String selectedpath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        // No list load happens here: onResume runs after onCreate on first display and starts
        // LoadImageList there.
        my_work_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // Installs a VM policy built with no detections, which replaces any VM policy set earlier
        // for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        progress = findViewById(R.id.progress_avi);

        rv_data = findViewById(R.id.rv_data);
        rv_data.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rv_data.setLayoutManager(layoutManager);

        rl_no_data = findViewById(R.id.rl_nodata);
        rl_back = findViewById(R.id.rl_back);
        rel_main = findViewById(R.id.app_rel_main);


        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rl_delete_all = findViewById(R.id.rl_delete_all);
        rl_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Stops here with a toast when there is nothing listed, so the confirm dialog only
                // appears when there are files to delete.
                if (arraymycreation == null || arraymycreation.size() == 0) {
                    Toast.makeText(MyWorkActivity.this, "No files to delete", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDeleteAllDialog();
            }
        });

    }

    private void showDeleteAllDialog() {
        // The dialog is stored in the shared field, which the per-item delete dialog also writes,
        // so the yes and no handlers dismiss whichever dialog was created last.
        dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.dialog_confirm);

        TextView tv_title = dialog.findViewById(R.id.tv_Title);
        TextView tv_message = dialog.findViewById(R.id.tv_msg);
        RelativeLayout rl_yes = dialog.findViewById(R.id.rl_yes);
        RelativeLayout rl_no = dialog.findViewById(R.id.rl_no);

        tv_title.setText("Delete All!!");
        tv_message.setText("Are you sure you want to delete all files?");

        rl_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // The dialog is dismissed before the deletion runs, so the loop and any consent
                // launch happen with no confirm dialog showing.
                dialog.dismiss();
                deleteAllFiles();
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

    /**
     * On API 33 and up, each file goes through MediaStore; the files that need user consent are
     * gathered into one request, so the outcome comes later through the launcher callback. That
     * is why deletedCount and its toast only apply below API 33.
     */
    private void deleteAllFiles() {
        if (arraymycreation != null && arraymycreation.size() != 0) {
            int deletedCount = 0;
            ArrayList<Uri> consentUris = new ArrayList<>();

            for (int i = 0; i < arraymycreation.size(); i++) {
                String filePath = arraymycreation.get(i).image_path;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The MediaStore row is found by file path. When no row matches, the ID is 0
                    // and the URI ends in /0.
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), getFilePathToMediaID(filePath, this));
                    try {
                        getContentResolver().delete(contentUri, null, null);
                    } catch (SecurityException e) {
                        // A refused delete is only collected here, so one consent request can
                        // cover all of them after the loop.
                        consentUris.add(contentUri);
                    }
                } else {
                    File file = new File(filePath);
                    if (file.exists() && file.delete()) {
                        deletedCount++;
                    }
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(MyWorkActivity.this, deletedCount + " file(s) deleted successfully", Toast.LENGTH_SHORT).show();
            } else if (!consentUris.isEmpty()) {
                // One consent dialog covers every file that needs it, so a single approval
                // deletes them all.
                IntentSender sender = MediaStore.createDeleteRequest(getContentResolver(), consentUris).getIntentSender();
                // Called before every external screen this activity starts: the share chooser and
                // both consent requests.
                PhUtils.ignoreNextAppStart();
                deleteConsentLauncher.launch(new IntentSenderRequest.Builder(sender).build());
            }

            // This reload starts before any consent result arrives, so files still waiting for
            // approval can appear in it. Returning from the consent screen runs onResume, which
            // reloads again.
            new MyWorkActivity.LoadImageList().execute();
        }
    }

    /**
     * Opens ImagePreviewActivity for selectedpath under the extra key "path". The caller must set
     * selectedpath first.
     */
    private void PreviewScreen() {
        Intent i = new Intent(this, ImagePreviewActivity.class);
        i.putExtra("path", selectedpath);
        startActivity(i);
    }

    private void FillData() {
        // Clearing first makes each call rebuild the list from scratch, so files deleted since the
        // last load disappear.
        if (arraymycreation.size() > 0) {
            arraymycreation.clear();
        }

        // The folder name is trimmed before it is appended, so leading or trailing spaces in the
        // constant do not change the directory.
        File external = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + AppConstants.app_folder_name.trim());

        if (!external.exists()) {
            // The folder is created when missing, so a first run shows the empty state instead of
            // skipping the listing.
            external.mkdirs();
        }

        if (external.exists()) {
            if (external.isDirectory()) {
                File[] listFile = external.listFiles();
                if (listFile.length != 0) {
                    for (int i = 0; i < listFile.length; i++) {
                        // Only plain files are listed. Subfolders are skipped and nothing below
                        // them is scanned.
                        if (!listFile[i].isDirectory()) {
                            String path = listFile[i].getAbsolutePath();

                            String imagename = listFile[i].getName();

                            // The modification time is kept as a Date string in the default locale
                            // and time zone, not as a number.
                            String date = new Date(listFile[i].lastModified()).toString();

                            ImageData infoVO = new ImageData();
                            infoVO.image_path = path;
                            infoVO.image_name = imagename;
                            infoVO.createtime = date;
                            arraymycreation.add(infoVO);
                        }
                    }
                }
            }

            // Reverses whatever order listFiles returned. It applies even when the list is empty,
            // where it has no effect.
            Collections.reverse(arraymycreation);

        }
    }

    /**
     * Shows the progress view, fills the list off the main thread, then rebinds the grid. Each
     * execute runs a full reload, so several reloads can be started by one delete followed by
     * onResume.
     */
    private class LoadImageList extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FillData();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (arraymycreation.size() > 0) {
                rl_no_data.setVisibility(View.GONE);
                rl_delete_all.setVisibility(View.VISIBLE);
                rv_data.setVisibility(View.VISIBLE);
                // A new adapter is built on every reload, so the positions passed to the listener
                // always refer to the list as it stood after this load.
                adapter = new MyWorkAdapter(MyWorkActivity.this, arraymycreation, new MyWorkAdapter.MyworkDetailsAdapterListener() {

                    @Override
                    public void iconShareOnClick(View view, final int position) {
                        view.startAnimation(push_animation);
                        String path = arraymycreation.get(position).image_path;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The authority is the package name plus ".provider", which must match a
                        // FileProvider declared with that authority for the URI to be created.
                        Uri uri = FileProvider.getUriForFile(MyWorkActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Grants the receiving app read access to the content URI. Without it the
                        // share target could not open the image.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intent.setType("image/*");
                        PhUtils.ignoreNextAppStart();
                        startActivity(Intent.createChooser(intent, "Share image via"));
                    }

                    @Override
                    public void iconDeleteOnClick(View view, final int position) {
                        view.startAnimation(push_animation);

                        // Each tap creates a fresh dialog bound to this position. The position is
                        // read again when yes is pressed, against the list at that moment.
                        dialog = new Dialog(MyWorkActivity.this, R.style.TransparentBackground);
                        dialog.setContentView(R.layout.dialog_confirm);

                        TextView tv_title = dialog.findViewById(R.id.tv_Title);
                        TextView tv_message = dialog.findViewById(R.id.tv_msg);
                        RelativeLayout rl_yes = dialog.findViewById(R.id.rl_yes);
                        RelativeLayout rl_no = dialog.findViewById(R.id.rl_no);

                        tv_title.setText("Delete!!");
                        tv_message.setText("Do you want to delete this file ?");

                        rl_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                File fileDelete = new File(arraymycreation.get(position).image_path);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // From API 33 the removal goes through MediaStore and may end
                                    // in a consent screen. In that case the result toast comes
                                    // later from deleteConsentLauncher.
                                    delete_img(arraymycreation.get(position).image_path);
                                } else {
                                    fileDelete.delete();
                                }
                                // The reload starts at once, before a consent request has been
                                // answered, so the item may stay visible until the next reload.
                                new MyWorkActivity.LoadImageList().execute();
                                dialog.dismiss();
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

                    @Override
                    public void iconMainOnClick(View view, final int position) {
                        view.startAnimation(push_animation);

                        selectedpath = arraymycreation.get(position).image_path;
                        PreviewScreen();
                    }
                });

                rv_data.setAdapter(adapter);
            } else {
                rl_no_data.setVisibility(View.VISIBLE);
                rl_delete_all.setVisibility(View.GONE);
                rv_data.setVisibility(View.GONE);
            }

            progress.setVisibility(View.GONE);

        }
    }


    /**
     * Looks up the MediaStore ID for the path and hands the resulting image URI to delete. A path
     * with no MediaStore row gives ID 0.
     */
    public void delete_img(String filePath) {
        long mediaID = getFilePathToMediaID(filePath, this);
        final Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), mediaID);
        delete(deleteConsentLauncher, contentUri);
    }

    /**
     * Queries the Files table for rows whose DATA column equals the path and returns the _ID of
     * the last row read. It returns 0 when nothing matches or the query returns no cursor.
     */
    public long getFilePathToMediaID(String filePath, Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns._ID}, selection, selectionArgs, null);
        long id = 0;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                String idValue = cursor.getString(idIndex);
                // Each row overwrites id, so with duplicate rows for one path the last row wins.
                id = Long.parseLong(idValue);

            }
            cursor.close();
        }
        return id;
    }

    /**
     * Registered while the field is initialised, which is before the activity starts, as
     * registerForActivityResult requires. It handles both the single-file request and the bulk
     * request.
     */
    private ActivityResultLauncher<IntentSenderRequest> deleteConsentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Toast.makeText(MyWorkActivity.this, "File Delete Successfully", Toast.LENGTH_SHORT).show();
                        // After an approved deletion the screen closes through onBackPressed
                        // rather than reloading the list.
                        onBackPressed();
                    } else {
                        Toast.makeText(MyWorkActivity.this, "File Not Deleted", Toast.LENGTH_SHORT).show();
                    }
                }
            });



    /**
     * Tries a direct delete first. Only a SecurityException leads to a consent request, and a
     * success gives no feedback here.
     */
    public void delete(final ActivityResultLauncher<IntentSenderRequest> launcher, final Uri uri) {
        final ContentResolver contentResolver = getContentResolver();
        PendingIntent editPendingIntent;
        try {
            contentResolver.delete(uri, null, null);
        } catch (SecurityException e) {
            // Without write access, ask the user for consent to delete the media item
            editPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                uriList.add(uri);
                // From API 30 a delete request can be built for the URI whatever kind of
                // SecurityException was thrown.
                editPendingIntent = MediaStore.createDeleteRequest(contentResolver, uriList);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final RecoverableSecurityException exception;
                // On API 29 only a RecoverableSecurityException carries a user action. Any other
                // SecurityException leaves the pending intent null.
                if (e instanceof RecoverableSecurityException) {
                    exception = (RecoverableSecurityException) e;
                    editPendingIntent = exception.getUserAction().getActionIntent();
                }
            }
            // When no pending intent could be built, such as below API 29, the exception is
            // swallowed and the file stays.
            if (editPendingIntent != null) {
                final IntentSender sender = editPendingIntent.getIntentSender();
                final IntentSenderRequest request = new IntentSenderRequest.Builder(sender).build();
                PhUtils.ignoreNextAppStart();
                launcher.launch(request);
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        new MyWorkActivity.LoadImageList().execute();
    }

    @Override
    public void onBackPressed() {
        // BackScreen calls finish before the default back handling, and both steps request no
        // transition animation.
        BackScreen();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
