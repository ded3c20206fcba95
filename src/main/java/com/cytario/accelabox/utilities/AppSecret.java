/*
 * Mutable holder with no logic of its own. getSecrets fills every field from one reply before its
 * callback fires, so a reader in that callback sees a complete set.
 */
package com.cytario.accelabox.utilities;

/**
 * The app notice filled by ApiController.getSecrets. Title and message default to "", so an
 * empty notice is never shown; start and end dates are "yyyy/MM/dd" or null when not given; a
 * versionCheck of 0 means no version check.
 */
public class AppSecret {
    /**
     * Public as well as settable; both paths reach the same value.
     */
    public String title = "";
    private String message = "";
    private String startDate;
    private String endDate;
    /**
     * False unless the reply says otherwise, and also after an error reply.
     */
    private boolean blockingCall;
    /**
     * 0.0 when the key is missing, and after an error reply, since nothing sets it then.
     */
    private double versionCheck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isBlockingCall() {
        return blockingCall;
    }

    public void setBlockingCall(boolean blockingCall) {
        this.blockingCall = blockingCall;
    }

    public double getVersionCheck() {
        return versionCheck;
    }

    public void setVersionCheck(double versionCheck) {
        this.versionCheck = versionCheck;
    }
}
