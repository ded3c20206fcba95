/*
 * Wraps OkHttp to build one request per instance and send it asynchronously. Each constructor
 * picks the body: none for a plain URL, a multipart upload of one file with a JSON fileInfo part,
 * a multipart form built from a JSONObject, a URL-encoded form filled later through
 * addUrlEncodedParam, or a raw JSON string sent by PUT or POST. Callers may add headers, then call
 * getResponse to get parsed JSON through MyAPICallingClassListener, or downloadFile to stream the
 * body to disk. Both callbacks run on an OkHttp worker thread, not on the main thread.
 */
package com.cytario.accelabox.activities;

import android.util.Log;

import com.cytario.accelabox.AppListeners;
import com.cytario.accelabox.utilities.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAPICallingClass {

    public static String MyAPICallingClassMethodGET = "GET";
    public static String MyAPICallingClassMethodDELETE = "DELETE";
    public static String MyAPICallingClassMethodPOST = "POST";
    public static String MyAPICallingClassMethodPUT = "PUT";

    /**
     * Non-null only after the (url, method) constructor is given a method other than exactly "GET"
     * or "DELETE"; when it is present, getResponse sends a POST form.
     */
    private FormBody.Builder formBuilder;
    /**
     * Set by exactly one constructor and then shared by addHeaders, getResponse and downloadFile.
     */
    private final Request.Builder requestBuilder;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public OkHttpClient client;

    /**
     * Each instance builds its own client, allowing 20 seconds to connect and 200 seconds for each
     * read or write.
     */
    private void initiateClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS)
                .build();
    }


    public MyAPICallingClass(String url) {
        this.initiateClient();
        requestBuilder = new Request.Builder()
                .url(url);
    }

    /**
     * Sends a multipart POST with two parts. The "fileInfo" part holds a one-element JSON array
     * with a fixed service provider code, the file name, the MIME type and the title as
     * description. The "uploadedFile" part carries the file bytes.
     */
    public MyAPICallingClass(String url, File selectedImage, String title) throws JSONException {
        this.initiateClient();
        String mimeType = FileUtil.getMimeType(selectedImage);
        JSONArray jsonArray = new JSONArray();

        JSONObject j1 = new JSONObject();

        j1.put("serviceProviderCode", "ExampleCity");
        j1.put("fileName", selectedImage.getName());
        j1.put("type", mimeType);
        j1.put("description", title);

        jsonArray.put(j1);

        try {
            // createNewFile only creates an empty file when none exists and leaves an existing
            // file unchanged; an IOException is only logged.
            selectedImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileInfo", jsonArray.toString())
                .addFormDataPart("uploadedFile", selectedImage.getName(), RequestBody.create(selectedImage, MediaType.parse(mimeType)))
                .build();
        requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);


    }

    /**
     * Keys that contain "file" anywhere, such as "file1" or "profile", are read as paths and sent
     * as image/jpeg parts named after the file; other values go as text through getString. A key
     * that fails to read is logged and left out.
     */
    public MyAPICallingClass(String url, JSONObject object) {
        this.initiateClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Iterator<String> iterator = object.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (key.contains("file")) {
                    File file = new File(object.getString(key));

                    builder.addFormDataPart(key, file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")));
                } else {
                    builder.addFormDataPart(key, object.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requestBuilder = new Request.Builder()
                .post(builder.build())
                .url(url);
    }

    public MyAPICallingClass(String url, String method) {
        this.initiateClient();
        //Initialise classes
        if (!(method.equals(MyAPICallingClassMethodGET) || method.equals(MyAPICallingClassMethodDELETE))) {
            formBuilder = new FormBody.Builder();
        }
        // DELETE is matched without regard to case; any other method leaves the builder at its
        // default GET until getResponse adds a form body.
        if (method.equalsIgnoreCase(MyAPICallingClassMethodDELETE)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .delete();
        } else {
            requestBuilder = new Request.Builder()
                    .url(url);
        }
    }

    public MyAPICallingClass(String url, String method, String postData) {
        this.initiateClient();
        // The string is sent as is with the JSON media type; "PUT" in any case sends a PUT, and
        // anything else sends a POST.
        RequestBody requestBody = RequestBody.create(postData, JSON);
        if (method.equalsIgnoreCase(MyAPICallingClassMethodPUT)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .put(requestBody);
        } else {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .post(requestBody);
        }
        Log.d("Payload", postData);
    }


    public void addHeaders(String key, String value) {
        requestBuilder.addHeader(key, value);
    }

    /**
     * Requires a form builder, which exists only after the (url, method) constructor with a method
     * other than GET or DELETE; values collect here until getResponse builds the body.
     */
    public void addUrlEncodedParam(String key, String value) {
        formBuilder.add(key, value);
    }

    public void getResponse(final MyAPICallingClassListener myAPICallingClassListener) {

        // The form is attached at send time, so every parameter added before this call is
        // included; without a form, the request keeps the method its constructor set.
        Request request = formBuilder != null ? requestBuilder.post(formBuilder.build()).build() : requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches onError with {"error": message} and status 0; if
                // building that object fails, an empty object is sent instead.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("error", e.getMessage());
                    myAPICallingClassListener.onError(jsonObject, 0);
                } catch (JSONException e1) {
                    myAPICallingClassListener.onError(new JSONObject(), 0);
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = new String(response.body().bytes());
                try {
                    Log.d("Response", myResponse);
                    // Any body that is not a JSON object, including an empty 204 reply, ends in
                    // onError with {} and status 0.
                    JSONObject jsonResponse = new JSONObject(myResponse);
                    int responseStatus = response.code();
                    // Only 200 and 206 count as success; for example, a 201 or 404 with a JSON
                    // body goes to onError with that body and its code.
                    if (!(responseStatus == 200 || responseStatus == 206)) {
                        myAPICallingClassListener.onError(jsonResponse, responseStatus);
                    } else {
                        myAPICallingClassListener.onResponse(jsonResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myAPICallingClassListener.onError(new JSONObject(), 0);
                }
            }
        });
    }

    /**
     * Ignores formBuilder and sends the request as its constructor set it. A network failure
     * reports null and a non-2xx reply reports the response. Only the last segment of fileName is
     * used, so "docs/a.pdf" with destination "/x" writes "/x/a.pdf", after creating any missing
     * folders.
     */
    public void downloadFile(final String destinationPath, String fileName, final AppListeners.DownloadListener downloadListener) {
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.onDownloadFailed(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    downloadListener.onDownloadFailed(response);
                } else {
                    File file = new File(destinationPath, new File(fileName).getName());
                    if (! new File(destinationPath).exists())
                    {
                        new File(destinationPath).mkdirs();
                    }
                    try {
                        file.createNewFile();
                        // The whole body is streamed into the file through Okio, replacing any
                        // earlier content; a write error reports a failure instead of
                        // onDownloaded.
                        BufferedSink sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(response.body().source());
                        sink.close();
                    } catch (IOException e) {
                        // A write error is logged and reported as a failed download.
                        e.printStackTrace();
                        downloadListener.onDownloadFailed(response);
                        return;
                    }
                    downloadListener.onDownloaded(response);
                }
            }
        });
    }
}
