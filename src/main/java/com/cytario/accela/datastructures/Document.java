/*
 * Describes one attached document: either a local file about to be uploaded, or a record document
 * listed by the server and fetched on demand. The path constructors derive name, MIME type and a
 * default group from the file and mark it as not from the backend. The JSON constructor marks it
 * submitted and from the backend, and builds the local file path from a directory and the server's
 * file name. downloadFileFromBackEnd, getFilePath, rename and deleteFile then all work on that
 * path, while the flags track download progress and selection.
 */
package com.cytario.accela.datastructures;

import android.webkit.MimeTypeMap;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class Document extends AccelaDataStructure {
    /**
     * In the path constructors this holds the full file path; in the JSON constructor it is a
     * directory prefix joined to the file name by plain concatenation, so there it has to end with
     * a separator.
     */
    private final String documentsDirectory;
    private boolean isSubmitted;
    private boolean isFromBackend;
    /**
     * Counts only the downloads actually started by downloadFileFromBackEnd; the
     * already-downloaded and local cases leave it unchanged.
     */
    private int downloadAttempt=0;
    private boolean isFileDownloaded, isDownloadingFile,isSelected;
    private String localEntityID;
    private String category;
    private String group;
    private File file;

    private String id;
    private Date dateUploaded;
    private String description;
    private String entityType;
    private String fileName;
    private String name;
    private String extension;
    private String type;
    private Status status;

    public Document(String s) {
        documentsDirectory = s;
        this.file = new File(s);
        this.fileName = this.file.getName();
        this.name = this.file.getName();
        String fileExtension = UsefulMethods.fileExt(this.fileName);
        // MimeTypeMap returns null for an extension it does not know, so type can be null for
        // local files.
        this.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        this.group = "ACA-FIRE";
        // Local documents get id "0", while documents parsed from JSON start at "" until the "id"
        // key is read.
        this.id = "0";
        this.isFromBackend = false;
        this.setDateUploaded(Calendar.getInstance().getTime());
    }

    /**
     * Same as the single-path form, plus the given category and an explicit not-submitted flag.
     */
    public Document(String s, String category) {
        documentsDirectory = s;
        this.file = new File(s);
        this.fileName = this.file.getName();
        this.name = this.file.getName();
        String fileExtension = UsefulMethods.fileExt(this.fileName);
        this.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        this.group = "ACA-FIRE";
        this.category = category;
        this.isFromBackend = false;
        this.isSubmitted = false;
        this.id = "0";
        this.setDateUploaded(Calendar.getInstance().getTime());
    }

    /**
     * Takes the group from the caller instead of the fixed default; isSubmitted keeps its default
     * false and category may be null.
     */
    public Document(String s, String group, String category) {
        documentsDirectory = s;
        this.file = new File(s);
        this.group = group;
        this.category = category;
        this.fileName = this.file.getName();
        String fileExtension = UsefulMethods.fileExt(this.fileName);
        this.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        this.isFromBackend = false;
        this.name = this.fileName;
        this.id = "0";
        this.setDateUploaded(Calendar.getInstance().getTime());
    }

    public Document(JSONObject json, String sourceEntityID, String s) {
        this.documentsDirectory = s;
        this.localEntityID = sourceEntityID;
        this.isFromBackend = true;
        this.isSubmitted = true;
        this.isFileDownloaded = false;
        // Missing keys leave their fields null; in particular file stays null when there is no
        // "fileName" key.
        this.id = "";

        try {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "id":
                        this.id = json.getString(key);
                        break;
                    case "uploadedDate":
                        this.dateUploaded = AppDateFormatMethods.getDateFromStringyyyyMMddHHmmss(json.getString(key));
                        break;
                    case "description":
                        this.description = json.getString(key);
                        break;
                    case "entityType":
                        this.entityType = json.getString(key);
                        break;
                    case "status":
                        this.status = new Status(json.getJSONObject(key));
                        break;
                    case "fileName":
                        this.fileName = json.getString(key);
                        int dot = fileName.lastIndexOf(".");
                        // Only the extension is lower-cased: "Report.PDF" gives dot 6, extension
                        // ".pdf", fileName "Report.pdf" and name "Report"; a name with no dot gets
                        // an empty extension.
                        this.extension = dot >= 0 ? fileName.substring(dot).toLowerCase() : "";
                        this.fileName = (dot >= 0 ? fileName.substring(0, dot) : fileName) + this.extension;
                        this.name = this.fileName.replace(this.extension, "");
                        // Built after the name is normalised, so the local path uses the
                        // lower-cased extension.
                        this.file = new File(documentsDirectory + this.fileName);
                        break;
                    case "type":
                        this.type = json.getString(key);
                        break;
                    case "category":
                        // Category and group arrive as objects, and only their "text" member is
                        // kept.
                        this.category = json.getJSONObject(key).getString("text");
                        break;
                    case "group":
                        this.group = json.getJSONObject(key).getString("text");
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing at that key and is only printed, so the document keeps
            // the fields read before the failing key.
            e.printStackTrace();
        }
    }

    public String getGroup() {
        return group;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Works from getFilePath rather than the file field; returns false both when the file is
     * absent and when deletion fails.
     */
    public boolean deleteFile() {
        File f = new File(this.getFilePath());
        if (f.exists())
            return f.delete();
        return false;
    }

    public boolean isFileDownloaded() {
        return isFileDownloaded;
    }

    public void setFileDownloaded(boolean fileDownloaded) {
        isFileDownloaded = fileDownloaded;
    }

    /*
        Downloads the document from the backend if it came from there and
        is not downloaded yet; otherwise reports success right away.
     */
    public void downloadFileFromBackEnd(AccelaTaskNew accelaTaskNew) {
        if (!isFileDownloaded() && isFromBackend()) {
            // The flag is raised before the call, so the document already reads as downloading
            // while the request runs; this method does not clear it.
            this.isDownloadingFile=true;
            downloadAttempt++;
            AccelaAPIs.downloadRecordDocument(this, accelaTaskNew);
        } else {
            accelaTaskNew.onSuccess(null);
        }
    }

    public String getDocumentsDirectory() {
        return documentsDirectory;
    }

    public String getFilePath() {
        // A document built from an empty JSON object has no file yet: its path is its directory
        // and file name, as the "fileName" key gives it.
        return this.file == null ? documentsDirectory + fileName : this.file.getPath();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDateUploaded() {
        return dateUploaded;
    }

    public void setDateUploaded(Date dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the old file's extension and folder: renaming "/docs/a.jpg" to "b" sets name "b",
     * fileName "b.jpg" and file "/docs/b.jpg". The fields change even when nothing exists on disk;
     * the disk rename is attempted only when the old file exists.
     */
    public void rename(String newName) {
        File oldFile = new File(getFilePath());
        setName(newName);
        setFileName(newName + (oldFile.getName().lastIndexOf(".") >= 0 ? oldFile.getName().substring(oldFile.getName().lastIndexOf(".")) : ""));
        setFile(new File(oldFile.getParent(), getFileName()));
        File newFile = new File(getFilePath());
        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isFromBackend() {
        return isFromBackend;
    }

    public void setFromBackend(boolean fromBackend) {
        isFromBackend = fromBackend;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    public boolean isDownloadingFile() {
        return isDownloadingFile;
    }

    public void setDownloadingFile(boolean downloadingFile) {
        isDownloadingFile = downloadingFile;
    }

    public int getDownloadAttempt() {
        return downloadAttempt;
    }

    public void setDownloadAttempt(int downloadAttempt) {
        this.downloadAttempt = downloadAttempt;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
