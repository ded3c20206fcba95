/*
 * Loads the app notice from the API into an AppSecret and reports back through Task. getSecrets
 * fires one asynchronous GET through MyAPICallingClass. Both the success path and the error path
 * post the callback to the main looper, so the caller always hears back exactly once and should
 * read appSecret only after that. getDate turns absent or blank dates into null before they are
 * stored.
 */
package com.cytario.accelabox.utilities;

import android.content.Context;
import android.os.Handler;

import com.cytario.accela.AccelaConstants;
import com.cytario.accelabox.activities.MyAPICallingClass;
import com.cytario.accelabox.activities.MyAPICallingClassListener;

import org.json.JSONObject;

/**
 * Fetches app-wide settings from the API host. Requests run on an OkHttp thread; the Task
 * callback is posted to the main thread.
 */
public class ApiController {
    /**
     * Used only for its main looper.
     */
    private Context context;

    public ApiController(Context context) {
        this.context = context;
    }

    /**
     * GETs the app notice ("app/notice") into appSecret, then calls
     * callback.onTaskComplete(requestCode) on the main thread. The reply is {} when there is no
     * notice. On any error appSecret keeps its defaults, which show nothing, and the callback
     * still runs.
     */
    public void getSecrets(final AppSecret appSecret, final int requestCode, final Task callback) {
        // Made on the calling thread but bound to the main looper, so either listener below posts
        // to the UI thread, whatever thread runs the listener.
        final Handler mainThreadHandler = new Handler(context.getMainLooper());
        MyAPICallingClass api = new MyAPICallingClass(AccelaConstants.AM_DEFAULT_API_HOST + "app/notice");
        api.getResponse(new MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // optString gives "" for a missing key, matching AppSecret's defaults; optBoolean
                // gives false, and optDouble gives the 0 passed here.
                appSecret.setTitle(jsonObject.optString("title"));
                appSecret.setMessage(jsonObject.optString("message"));
                appSecret.setStartDate(getDate(jsonObject, "startDate"));
                appSecret.setEndDate(getDate(jsonObject, "endDate"));
                appSecret.setBlockingCall(jsonObject.optBoolean("blockingCall"));
                appSecret.setVersionCheck(jsonObject.optDouble("versionCheck", 0));
                mainThreadHandler.post(() -> callback.onTaskComplete(requestCode));
            }

            @Override
            public void onError(JSONObject jsonObject, int responseStatus) {
                // Neither the error body nor the status is read.
                mainThreadHandler.post(() -> callback.onTaskComplete(requestCode));
            }
        });
    }

    /**
     * A missing, null or empty date is returned as null, which ActivityHome reads as "no limit".
     */
    private static String getDate(JSONObject jsonObject, String key) {
        // isNull covers both a missing key and a JSON null; the empty check covers "".
        if (jsonObject.isNull(key) || jsonObject.optString(key).isEmpty()) {
            return null;
        }
        return jsonObject.optString(key);
    }
}
