// Stand-in for Mp4Composer: how the picture fits the output size (accepted; the stand-in copies the file).
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
