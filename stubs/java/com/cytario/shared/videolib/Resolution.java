// Stand-in for the maker's video library (com.cytario.shared.videolib): target resolutions of a resample.
package com.cytario.shared.videolib;

public enum Resolution {
    RESOLUTION_480P(640, 480),
    RESOLUTION_720P(1280, 720),
    RESOLUTION_1080P(1920, 1080);

    private final int width;
    private final int height;

    Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
