/*
 * Holds the outcome flags and message of one network or data operation. Every field is public and
 * starts at a value describing a working connection and no failure, so code sets only what went
 * wrong.
 */
package com.cytario.accelabox.utilities;

import java.io.Serializable;

public class ErrorReport implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean parsingError = false;
    public boolean internetWorking = true;
    public boolean serverWorking = true;
    public boolean signedIn = false;
    public boolean postedSuccessfully = false;
    public boolean timeout = false;
    public String errorMessage = "";
    public boolean tokenExpired = false;
    public boolean unAuthorized = false;
    public boolean scheduled = false;
    public boolean recordsFound = false;
    public boolean downloading = false;
    public boolean invalidRequest = false;
}
