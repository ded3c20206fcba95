// Stand-in for the maker's video library (com.cytario.shared.videolib): listener told when a resample ends.
package com.cytario.shared.videolib;

public interface VideoLibInterfaceTask {
    void onResampleComplete(VideoLibErrorReport report);
}
