/*
 * Receives the parsed JSON result of a MyAPICallingClass request, or an error.
 */
package com.cytario.accelabox.activities;

import org.json.JSONObject;

public interface MyAPICallingClassListener {
    void onResponse(JSONObject jsonObject);
    void onError(JSONObject jsonObject, int responseStatus);
}
