/*
 * Turns a File into a content Uri for sharing. It passes the file, with the application-wide
 * Context from MyApplication, to Common.getFileUri, so callers need no Context.
 */
package com.cytario.acaprovider;

import android.net.Uri;

import com.cytario.accelabox.MyApplication;
import com.cytario.accelabox.utilities.Common;

import java.io.File;

/**
 * Shares local files with other apps through the app's FileProvider.
 */
public class CustomProvider {

    /**
     * Returns a content:// Uri for the file, built by Common.getFileUri with the application
     * Context, so callers need no Context of their own.
     */
    public static Uri getUriFromFile(File file) {
        return Common.getFileUri(MyApplication.getContext(), file);
    }
}
