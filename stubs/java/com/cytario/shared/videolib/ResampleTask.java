// Stand-in for the maker's video library (com.cytario.shared.videolib): "resamples" a video by copying it off the UI thread.
package com.cytario.shared.videolib;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResampleTask {

    private final Context context;
    private final VideoLibInterfaceTask listener;
    private final Resolution resolution;
    private final int videoBitRate;
    private final int frameInterval;
    private final int desiredFrameRate;

    public ResampleTask(Context context, VideoLibInterfaceTask listener, Resolution resolution,
                        int videoBitRate, int frameInterval, int desiredFrameRate) {
        this.context = context;
        this.listener = listener;
        this.resolution = resolution;
        this.videoBitRate = videoBitRate;
        this.frameInterval = frameInterval;
        this.desiredFrameRate = desiredFrameRate;
    }

    /** uris[0] is the input, uris[1] the output; the listener is called on the UI thread when done. */
    public ResampleTask execute(final Uri... uris) {
        // The stored resolution, bit rate, frame interval and desired frame rate are never read
        // here: this stub only copies the input bytes to the output Uri. The video library it
        // imitates is meant to resample the video, so output from this stub is not re-encoded.
        new Thread(() -> {
            final VideoLibErrorReport report = new VideoLibErrorReport();
            try {
                if (uris == null || uris.length < 2) {
                    throw new IOException("execute needs an input and an output Uri");
                }
                try (InputStream in = open(uris[0]); OutputStream out = create(uris[1])) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (IOException | RuntimeException e) {
                report.error = true;
                report.errorMessage = String.valueOf(e.getMessage());
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onResampleComplete(report);
                }
            });
        }, "ResampleTask").start();
        return this;
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    private InputStream open(Uri uri) throws IOException {
        if (isFile(uri)) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream create(Uri uri) throws IOException {
        if (isFile(uri)) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot create " + uri);
        }
        return out;
    }
}
