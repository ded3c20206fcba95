/*
 * Builds the file-system paths the app stores data in. Some are fixed files under the app's
 * private files directory, and others are folders on shared external storage named after the
 * configured app name, with per-record and per-inspection subfolders. A lazily created singleton
 * holds the application Context taken from MyApplication. Most getters create the missing
 * directory before returning its path, and the folder getters return paths ending in "/" so a file
 * name can be appended directly. Folder-creation failures are swallowed, so a returned path does
 * not prove the folder exists.
 */
package com.cytario.accelabox;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppFilePaths {
    public Context context;
    private static AppFilePaths appFilePaths;

    /**
     * Not synchronized. The instance is created on the first call and keeps whatever
     * MyApplication.getContext() returned at that moment.
     */
    public static AppFilePaths getAppFilePath() {
        if (appFilePaths == null) {
            appFilePaths = new AppFilePaths(MyApplication.getContext());
        }
        return appFilePaths;
    }

    AppFilePaths(Context context) {
        this.context = context;
    }

    public String getLoginDetailsFilePath() {
        // getFilePath only ensures the parent folder exists; the file itself is not created.
        String filePath = context.getFilesDir().getAbsolutePath() + "/loginDetails.bin";
        return getFilePath(filePath);
    }

    public String getOutBoxInspectionsFilePath() {
        String filePath = context.getFilesDir().getAbsolutePath() + "/outboxInspections.bin";
        return getFilePath(filePath);
    }

    public String getAppDataFilePath() {
        String filePath = context.getFilesDir().getAbsolutePath() + "/dataa.bin";
        return getFilePath(filePath);
    }

    /**
     * mkdirs also creates missing parents. The path is returned without a trailing slash, unlike
     * the directory getters further down.
     */
    public String getExternalApplicationFolder() {
        String filePath = getExternalFilePath() + "/" + AppSettings.getAppSettings().getAppName();

        File file = new File(filePath);

        try {

            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception exception) {

        }
        return filePath;
    }

    public String getExternalFilePath() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        File file = new File(filePath);

        try {

            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception exception) {

        }
        return filePath;
    }

    /**
     * mkdir creates only the last level, which is enough here because getFilesDir already names a
     * single directory.
     */
    public String getFilePathApplication() {
        String path = context.getFilesDir().getAbsolutePath();

        File file = new File(path);

        if (!file.exists()) {
            file.mkdir();
        }

        return path;
    }

    /**
     * Unlike the other getters, this neither creates the folder nor catches errors, so the folder
     * must be created before writing into it.
     */
    public String getChecklistItemDocumentsDir() {
        return context.getFilesDir() + "/ChecklistItemDocuments/";
    }

    /**
     * Returns "" if anything throws; otherwise returns the absolute path plus "/". mkdir creates
     * only the app-named level, so the external storage root must already exist.
     */
    public String getExternalDirectoryWithAppName() {
        String filePath = "";

        try {
            File file = new File(Environment.getExternalStorageDirectory(), AppSettings.getAppSettings().getAppName());
            if (!file.exists()) {
                file.mkdir();
            }
            filePath = file.getAbsolutePath() + "/";
        } catch (Exception e) {
            filePath = "";
        }

        return filePath;
    }

    /**
     * The record folder sits directly inside the app-named external folder. Only the last level is
     * created here, because the inner call has already made the parent.
     */
    public String getExternalAppDirectoryWithRecordID(String recordID) {
        String filePath = "";

        try {
            File file = new File(getExternalDirectoryWithAppName(), recordID);
            if (!file.exists()) {
                file.mkdir();
            }
            filePath = file.getAbsolutePath() + "/";
        } catch (Exception e) {
            filePath = "";
        }

        return filePath;
    }

    public String getExternalAppDirectoryForDocuments() {
        String filePath = "";

        try {
            File file = new File(getExternalDirectoryWithAppName(), "Documents");
            if (!file.exists()) {
                file.mkdir();
            }
            filePath = file.getAbsolutePath() + "/";

        } catch (Exception e) {
            filePath = "";
        }

        return filePath;
    }

    /**
     * The folder is made in the app's private files directory, not on external storage, with one
     * folder per record ID.
     */
    public String getExternalAppDirectoryForDocumentsOfRecord(String recordID) {
        String filePath = "";

        try {
            File file = new File(context.getFilesDir(), recordID);
            if (!file.exists()) {
                file.mkdir();
            }
            filePath = file.getAbsolutePath() + "/";
        } catch (Exception e) {
            filePath = "";
        }

        return filePath;
    }

    /**
     * Uses mkdirs because the InspectionDocuments parent may not exist yet. For example, ID 42
     * gives <files>/InspectionDocuments/42/.
     */
    public String getExternalAppDirectoryForDocumentsOfInspection(String inspectionID) {
        String filePath = "";

        try {
            File file = new File(context.getFilesDir()+ "/InspectionDocuments/", inspectionID);
            if (!file.exists()) {
                file.mkdirs();
            }
            filePath = file.getAbsolutePath() + "/";
        } catch (Exception e) {
            filePath = "";
        }

        return filePath;
    }

    /**
     * The ID and the fixed suffix are joined with no separator, so ID 42 yields the folder
     * "42inspectionreport" inside Documents.
     */
    public String getExternalAppDirectoryForInspectionReport(String inspectionID) {
        String filePath = "";

        try {
            File file = new File(getExternalAppDirectoryForDocuments(), inspectionID + "inspectionreport");
            if (!file.exists()) {
                file.mkdir();
            }
            filePath = file.getAbsolutePath() + "/";
        } catch (Exception e) {
            filePath = "";
        }

        return filePath;
    }

    /**
     * Creates any missing parent folders of a file path and returns the path unchanged. Errors are
     * ignored, including a path with no parent, whose null parent throws inside the try.
     */
    public String getFilePath(String path) {
        File file = new File(path);

        try {

            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
        } catch (Exception exception) {

        }
        return path;
    }
}
