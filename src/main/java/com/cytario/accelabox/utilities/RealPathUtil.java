/*
 * Gets a filesystem path for a picked Uri in three tries: the file Uri's own path, then the
 * provider's DATA column when that path is readable, and finally a copy of the content in the
 * cache directory. queryString does both provider lookups and turns every failure into null, so
 * each try falls through to the next.
 */
package com.cytario.accelabox.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Resolves a Uri from a picker (documents, gallery) to a readable local file path.
 */
public class RealPathUtil {

    /**
     * A file:// Uri gives its path; a content:// Uri gives the media file path when the provider
     * reports a readable one. Otherwise the content is copied into the cache directory under its
     * display name and that copy's path is returned. Returns null when nothing can be read.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Returned without checking that the file exists or can be read.
            return uri.getPath();
        }
        String path = getDataColumn(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        String fileName = getDisplayName(context, uri);
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        if (fileName == null) {
            return null;
        }
        // getName strips any directory parts from the name, so the copy always lands directly in
        // the cache directory.
        File file = new File(context.getCacheDir(), new File(fileName).getName());
        if (file.exists()) {
            // An older copy with the same name is removed first, so the check below cannot mistake
            // a failed copy for success.
            file.delete();
        }
        UsefulMethods.copyFileUsingUri(context.getContentResolver(), uri, file.getAbsolutePath());
        // copyFileUsingUri only logs failures, so the file's existence is the only sign of
        // success.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        return queryString(context, uri, MediaStore.MediaColumns.DATA);
    }

    private static String getDisplayName(Context context, Uri uri) {
        return queryString(context, uri, OpenableColumns.DISPLAY_NAME);
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // A column the provider does not have gives -1, and so null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
