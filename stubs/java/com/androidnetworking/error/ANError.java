// Stand-in for Fast Android Networking: the error handed to a request's onError.
package com.androidnetworking.error;

public class ANError extends Exception {

    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String PARSE_ERROR = "parseError";

    private final String errorDetail;
    private final String errorBody;
    private final int errorCode;

    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail + (errorCode != 0 ? " (HTTP " + errorCode + ")" : ""), cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /** "responseFromServerError" for an HTTP error reply, "connectionError" when unreachable. */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** The body of an HTTP error reply, or null. */
    public String getErrorBody() {
        return errorBody;
    }

    /** The HTTP status of an error reply, 0 when there was none. */
    public int getErrorCode() {
        return errorCode;
    }
}
