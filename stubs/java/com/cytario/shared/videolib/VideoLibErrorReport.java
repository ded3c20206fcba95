// Stand-in for the maker's video library (com.cytario.shared.videolib): outcome of a resample.
package com.cytario.shared.videolib;

import java.io.Serializable;

public class VideoLibErrorReport implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean error;
    public String errorMessage;

    public VideoLibErrorReport() {
    }

    public VideoLibErrorReport(boolean error, String errorMessage) {
        this.error = error;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return error ? "VideoLibErrorReport: " + errorMessage : "VideoLibErrorReport: ok";
    }
}
