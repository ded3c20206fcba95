/*
 * Callback pair for a download; each method receives the OkHttp Response of the attempt.
 */
package com.cytario.accelabox;

import okhttp3.Response;

public class AppListeners {

    public interface DownloadListener {

        void onDownloaded(Response response);

        void onDownloadFailed(Response response);
    }

}
