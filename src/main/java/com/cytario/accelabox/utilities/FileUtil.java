/*
 * Maps a file to a MIME type by its extension alone; the file's content and existence are never
 * checked.
 */
package com.cytario.accelabox.utilities;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {

    /**
     * MIME type from the file name's extension, e.g. "a.pdf" gives "application/pdf". An unknown
     * or missing extension gives "application/octet-stream".
     */
    public static String getMimeType(File file) {
        // MimeTypeMap returns null for an extension it does not know, and the check below replaces
        // that null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(UsefulMethods.fileExt(file.getName()));
        if (mimeType == null) {
            return "application/octet-stream";
        }
        return mimeType;
    }
}
