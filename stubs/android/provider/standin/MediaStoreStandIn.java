/*
 * A map from ids to file paths, filled by file-scheme scan broadcasts and by insert, backs query,
 * openFile and delete; ids count up from 1, and scan returns 0 for a path that does not exist.
 */
package android.provider.standin;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Android's media provider (authority "media"), which is part of the host and which
 * Robolectric lacks; the start runner and the tests install it. It knows the files that media scan
 * broadcasts announce (and those added with insert, made where a row names no file), answers queries for their _id and _data,
 * opens them, and deletes the file on delete.
 */
public class MediaStoreStandIn extends ContentProvider {
    private final Map<Long, String> files = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        IntentFilter scans = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scans.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(intent.getData().getPath());
            }
        }, scans, Context.RECEIVER_EXPORTED);
        return true;
    }

    private synchronized long scan(String path) {
        for (Map.Entry<Long, String> entry : files.entrySet()) {
            if (entry.getValue().equals(path)) {
                if (!new File(path).exists()) files.remove(entry.getKey());
                return entry.getKey();
            }
        }
        if (!new File(path).exists()) return 0;
        files.put(nextId, path);
        return nextId++;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean byPath = selection != null && selection.startsWith(MediaStore.MediaColumns.DATA) && selectionArgs != null;
        for (Map.Entry<Long, String> entry : files.entrySet()) {
            boolean byId = isItem(uri) && ContentUris.parseId(uri) == entry.getKey();
            if ((byPath && entry.getValue().equals(selectionArgs[0])) || byId || (!byPath && !isItem(uri))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = MediaStore.MediaColumns._ID.equals(columns[i]) ? (Object) entry.getKey() : entry.getValue();
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    /** A row without a _data path gets a new file under its relative path in the public storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            File file = new File(new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            path = file.getPath();
        }
        return ContentUris.withAppendedId(uri, scan(path));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = isItem(uri) ? files.remove(ContentUris.parseId(uri)) : null;
        return path != null && new File(path).delete() ? 1 : 0;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isItem(uri) ? files.get(ContentUris.parseId(uri)) : null;
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and return 0 here, while Android's media provider updates the
        // matching rows and returns their count.
        return 0;
    }
}
