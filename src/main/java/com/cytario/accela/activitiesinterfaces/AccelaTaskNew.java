/*
 * Request callbacks: JSON on success, response text and HTTP status on failure, and a finish
 * signal.
 */
package com.cytario.accela.activitiesinterfaces;

import org.json.JSONObject;

public interface AccelaTaskNew {

    void onSuccess(JSONObject response);
    void onFailure(String response, int httpStatusCode);
    void onFinish();
}
