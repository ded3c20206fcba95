package com.cytario.accelabox.inspection;

import android.location.Geocoder;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppTest;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityLogin;
import com.cytario.accelabox.utilities.Common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in from the launcher, then hands a server inspection to a screen as its caller does
 * (Common.passingInspection, the record in AppData), since the lists upstream are other work.
 */
@Config(shadows = InspectionAppTest.NoGeocoder.class)
abstract class InspectionAppTest extends AppTest {

    /** Robolectric leaves the bounded geocoder overload that Address calls unshadowed; it waits 15 s per address. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
            return new ArrayList<>();
        }
    }

    /** Logs in, reads the record and the inspection from the stand-in and stores them as the app's search does. */
    protected static Inspection signInWithInspection(String recordId, String inspectionId) throws Exception {
        ActivityLogin login = startLogin();
        type(login, R.id.editTextUserName, "jsmith");
        type(login, R.id.editTextPassword, "Inspect2024");
        click(login, R.id.buttonLogin);
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        waitFor(() -> AccelaAPIs.accessToken != null);
        Record record = new Record(get("v4/records/" + recordId).getJSONArray("result").getJSONObject(0));
        AppData.getData().hashTableRecords = new HashMap<>();
        AppData.getData().hashTableRecords.put(record.getId(), record);
        AccelaApiResponse reply = new AccelaApiResponse();
        reply.apiResponse = get("v4/inspections/" + inspectionId);
        AppData.getAppDataMethods().parseAndStoreScheduledInspections(record.getId(), reply);
        Common.passingInspection = AppData.getAppDataMethods().getInspectionByID(inspectionId);
        return Common.passingInspection;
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
        connection.setRequestProperty("Authorization", AccelaAPIs.accessToken);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
