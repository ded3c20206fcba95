// Stand-in for Fast Android Networking: a built request, sent with okhttp off the main thread; listeners run on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static OkHttpClient client;

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> formParams; // null for a download (GET)
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Priority priority;
    private AnalyticsListener analyticsListener;

    private ANRequest(String url, Map<String, String> headers, Map<String, String> formParams,
                      String dirPath, String fileName, Object tag, Priority priority) {
        this.url = url;
        this.headers = headers;
        this.formParams = formParams;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.tag = tag;
        this.priority = priority;
    }

    public Object getTag() {
        return tag;
    }

    public Priority getPriority() {
        return priority;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
        return this;
    }

    private Request buildRequest() {
        Request.Builder b = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            b.header(h.getKey(), h.getValue() == null ? "" : h.getValue());
        }
        if (formParams != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : formParams.entrySet()) {
                form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
            }
            b.post(form.build());
        }
        if (tag != null) {
            // The tag only goes onto the okhttp request; nothing here cancels by it, unlike the
            // library, where AndroidNetworking.cancel(tag) stops matching requests.
            b.tag(Object.class, tag);
        }
        return b.build();
    }

    /** Sends the request; a 2xx JSON object reply goes to onResponse, anything else to onError. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final long start = System.currentTimeMillis();
        final Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) { // bad URL
            post(() -> listener.onError(new ANError(ANError.CONNECTION_ERROR, 0, null, e)));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> listener.onError(new ANError(ANError.CONNECTION_ERROR, 0, null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                int code = response.code();
                try (ResponseBody rb = response.body()) {
                    body = rb == null ? null : rb.string();
                } catch (IOException e) {
                    post(() -> listener.onError(new ANError(ANError.CONNECTION_ERROR, 0, null, e)));
                    return;
                }
                // bytesReceived is the character count of the decoded body string, not the byte
                // count off the network that the library reports.
                analytics(start, request, body == null ? 0 : body.length());
                if (!response.isSuccessful()) {
                    final String errorBody = body;
                    post(() -> listener.onError(new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, code, errorBody, null)));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body == null ? "" : body);
                    post(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    post(() -> listener.onError(new ANError(ANError.PARSE_ERROR, code, null, e)));
                }
            }
        });
    }

    /** Downloads the URL into dirPath/fileName. */
    public void startDownload(final DownloadListener listener) {
        final long start = System.currentTimeMillis();
        final Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            post(() -> listener.onError(new ANError(ANError.CONNECTION_ERROR, 0, null, e)));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> listener.onError(new ANError(ANError.CONNECTION_ERROR, 0, null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try (ResponseBody rb = response.body()) {
                    if (!response.isSuccessful()) {
                        final String errorBody = rb == null ? null : rb.string();
                        post(() -> listener.onError(new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, code, errorBody, null)));
                        return;
                    }
                    File dir = new File(dirPath);
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    long received = 0;
                    try (InputStream in = rb.byteStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            received += n;
                        }
                    }
                    analytics(start, request, received);
                    post(listener::onDownloadComplete);
                } catch (IOException e) {
                    post(() -> listener.onError(new ANError(ANError.CONNECTION_ERROR, 0, null, e)));
                }
            }
        });
    }

    private void analytics(long start, Request request, long received) {
        final AnalyticsListener a = analyticsListener;
        if (a == null) {
            return;
        }
        long sent = 0;
        try {
            sent = request.body() == null ? 0 : request.body().contentLength();
        } catch (IOException ignored) {
        }
        final long took = System.currentTimeMillis() - start;
        final long bytesSent = sent;
        // isFromCache is always false because this stub has no response cache, while the library
        // reports true for a reply served from its cache.
        post(() -> a.onReceived(took, bytesSent, received, false));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Builder returned by AndroidNetworking.post(url): a form-urlencoded POST. */
    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addUrlEncodeFormBodyParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers, params, null, null, tag, priority);
        }
    }

    /** Builder returned by AndroidNetworking.download(url, dir, fileName): a GET saved to a file. */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers, null, dirPath, fileName, tag, priority);
        }
    }
}
