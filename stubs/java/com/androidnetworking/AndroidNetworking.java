// Stand-in for Fast Android Networking: entry point; requests are carried out by okhttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Called once from ActivityLogin; the okhttp client is created lazily, so nothing to do. */
    public static void initialize(Context context) {
        // The context is ignored here, while the library's initialize uses it to set up its client
        // and cache.
        ANRequest.client();
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
