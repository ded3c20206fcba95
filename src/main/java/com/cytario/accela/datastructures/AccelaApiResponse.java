package com.cytario.accela.datastructures;

import org.json.JSONObject;

/**
 * Response wrapper passed to AccelaTask callbacks.
 */
public class AccelaApiResponse {
    public JSONObject apiResponse;
    public int accelaTaskID; // identifies which request this response belongs to
    public String errorMessage;

    public AccelaApiResponse() {
        // Starts empty rather than null, so an emptiness check works even when no error was set.
        errorMessage = "";
    }

    /**
     * The response as text, or the error message when there is no response.
     */
    public String getResponseOrErrorMessage() {
        return apiResponse != null ? apiResponse.toString() : errorMessage;
    }
}
