// Stand-in for ArcGIS Runtime: a MapServer layer; loading reads its sublayers from the service JSON (url?f=json).
package com.esri.arcgisruntime.layers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ArcGISMapImageLayer extends Layer {

    private static OkHttpClient client;

    private final String url;
    private final SublayerList sublayers = new SublayerList();

    public ArcGISMapImageLayer(String url) {
        this.url = url;
    }

    /** Empty until the layer has loaded. */
    public SublayerList getSublayers() {
        return sublayers;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    @Override
    protected Runnable doLoad() throws Exception {
        String jsonUrl = url + (url.contains("?") ? "&" : "?") + "f=json";
        String body;
        try (Response response = client().newCall(new Request.Builder().url(jsonUrl).build()).execute()) {
            ResponseBody rb = response.body();
            body = rb == null ? "" : rb.string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + jsonUrl);
            }
        }
        JSONObject json = new JSONObject(body);
        if (json.has("error")) {
            throw new IOException("service error: " + json.get("error"));
        }
        JSONArray layers = json.optJSONArray("layers");
        final List<ArcGISSublayer> loaded = new ArrayList<>();
        // Every entry of the service's layers array goes into one flat list, nested group members
        // included; ArcGIS Runtime lists only the top-level sublayers and keeps the rest under
        // them.
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject l = layers.getJSONObject(i);
            loaded.add(new ArcGISSublayer(l.getLong("id"), l.optString("name", ""), l.optBoolean("defaultVisibility", true)));
        }
        // The list is filled on the main thread, where the app reads it.
        return () -> {
            sublayers.clear();
            sublayers.addAll(loaded);
        };
    }
}
