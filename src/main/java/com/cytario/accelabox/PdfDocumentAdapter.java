/*
 * Feeds an existing file at a given path to the Android print framework. onLayout reports a
 * document with an unknown page count. onWrite then copies the file's bytes unchanged into the
 * destination descriptor the framework supplies. The framework calls layout before write, and each
 * step checks its cancellation signal and reports the outcome through the matching callback.
 */
package com.cytario.accelabox;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter {
    private String pathName;

    public PdfDocumentAdapter(String pathName) {
        this.pathName = pathName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A cancelled layout must report onLayoutCancelled so the framework stops waiting for a
        // result.
        if (cancellationSignal.isCanceled())
            callback.onLayoutCancelled();
        else {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(" file name");
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
            // The second argument tells the framework the content changed whenever the new print
            // attributes differ from the old ones.
            callback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(pathName));
            out = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 16 KB chunks. read returns -1 at end of file, which ends the loop, and a
            // cancel stops copying between chunks.
            byte[] buf = new byte[16384];
            int size;

            while ((size = in.read(buf)) >= 0
                    && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, size);
            }

            // Checked again because the loop may have stopped for cancellation rather than end of
            // file.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // ALL_PAGES reports the whole file as written; the requested page ranges are not
                // used to split it.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any failure, such as no file at pathName, is reported with the exception message,
            // which may be null.
            callback.onWriteFailed(e.getMessage());
            e.printStackTrace();
        } finally {
            // The streams are closed on every path, including cancellation and failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
