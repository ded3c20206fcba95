/*
 * Gives inspection tests a signed-in app that holds one server inspection, without opening the
 * screens that normally load it. signInWithInspection logs in and waits for the access token and
 * the logged-in user. It then reads the record and the inspection straight over HTTP with that
 * token and passes them through AppData's own parsing, so Common.passingInspection ends up holding
 * the stored inspection. copyInspection and serverInspection read and extend the test server's
 * shared state, so a test can result a fresh copy and then check what the server holds.
 */
package com.cytario.accelabox.inspection;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppTest;
import com.cytario.accelabox.utilities.Common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;


/**
 * Signs in from the launcher, then hands a server inspection to a screen as its caller does
 * (Common.passingInspection, the record in AppData), since the lists upstream are other work.
 */
abstract class InspectionAppTest extends AppTest {

    /** Logs in, reads the record and the inspection from the stand-in and stores them as the app's search does. */
    protected static Inspection signInWithInspection(String recordId, String inspectionId) throws Exception {
        // The token is set asynchronously after login, and every request made by get sends it, so
        // nothing below may run until it is non-null.
        logIn(startLogin());
        waitFor(() -> AccelaAPIs.accessToken != null);
        // Home, upstream of these screens, loads the department staff when it opens.
        AccelaAPIs.getDepartmentStaff(AccelaConstants.DEPARTMENT_ID, reply -> { });
        waitFor(() -> Common.getLoggedInUser() != null);
        Record record = new Record(get("v4/records/" + recordId).getJSONArray("result").getJSONObject(0));
        // A fresh map drops records left by an earlier test, so this record is the only one held.
        AppData.getData().hashTableRecords = new HashMap<>();
        AppData.getData().hashTableRecords.put(record.getId(), record);
        AccelaApiResponse reply = new AccelaApiResponse();
        reply.apiResponse = get("v4/inspections/" + inspectionId);
        AppData.getAppDataMethods().parseAndStoreScheduledInspections(record.getId(), reply);
        // The inspection is read back from AppData rather than taken from the reply, so the
        // screens and the test work on the same stored object.
        Common.passingInspection = AppData.getAppDataMethods().getInspectionByID(inspectionId);
        return Common.passingInspection;
    }

    /** Adds to the stand-in a copy of a seed inspection under a new id, for a test that results it. */
    protected static void copyInspection(String id, String newId) {
        // The seed id must be present, because its result is used directly; deepCopy leaves the
        // seed itself unchanged.
        JsonObject copy = serverInspection(id).deepCopy();
        copy.addProperty("id", Long.parseLong(newId));
        server.add("inspections", copy);
    }

    /** The inspection as the stand-in now holds it. */
    protected static JsonObject serverInspection(String id) {
        for (JsonElement inspection : server.state().getAsJsonArray("inspections")) {
            if (inspection.getAsJsonObject().get("id").getAsString().equals(id)) {
                return inspection.getAsJsonObject();
            }
        }
        return null;
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AccelaConstants.AM_DEFAULT_API_HOST + path).openConnection();
        // The raw token from login goes in as the whole Authorization value, so this only works
        // after the token wait in signInWithInspection.
        connection.setRequestProperty("Authorization", AccelaAPIs.accessToken);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
