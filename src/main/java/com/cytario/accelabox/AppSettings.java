/*
 * Holds fixed app settings read through getters: the app name used for external folder names, and
 * three feature flags with no setters.
 */
package com.cytario.accelabox;

import android.content.Context;

public class AppSettings {
    private Context context;
    private static AppSettings appSettings;
    private String appName = "Example City ACA";
    private Boolean offlineModeForResultInspection = true;
    /**
     * Copies the offline flag's value at construction, so both flags start true.
     */
    private Boolean multipleResultInspectionMode = offlineModeForResultInspection;
    private Boolean importDocuments = false;

    /**
     * Builds a new instance on every call and overwrites the static field, so each caller gets the
     * initial values.
     */
    public static AppSettings getAppSettings() {
        appSettings = new AppSettings(MyApplication.getContext());
        return appSettings;
    }

    AppSettings(Context context) {
        this.context = context;
    }

    public String getAppName() {
        return appName;
    }

    public Boolean isOfflineModeForResultInspectionEnable() {
        return offlineModeForResultInspection;
    }

    public Boolean isMultipleResultInspectionModeEnable() {
        return multipleResultInspectionMode;
    }

    public Boolean isImportDocumentsEnable() {
        return importDocuments;
    }
}
