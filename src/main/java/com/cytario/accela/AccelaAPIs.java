/*
 * Wraps each remote API call the app makes in a static method. Each method fills a URL template
 * from AccelaConstants by string replacement and sends the request, usually through
 * MyAPICallingClass; login and one download use AndroidNetworking, and multipart uploads use
 * HttpURLConnection. The reply becomes an AccelaApiResponse passed to an AccelaTask, AccelaTaskNew
 * or AccelaChecklistTask, and some methods also store parsed objects in AppData, Record,
 * Inspection or Checklist or publish a message map through AppNotifications live data or a
 * LocalBroadcastManager intent. After login, every request sends the static accessToken as
 * Authorization, except the first step of searchRecords, which sends accessTokenACA, so loginACA
 * and the login it chains to must finish first. Several flows chain calls: searchRecords into
 * searchRecordsFromMyRecords, getInspectionsOfRecordsByRecordsIDs into getInspectionsV4InBatch,
 * and getInspectionChecklistItems into status batches counted by checklistCallCount.
 */
package com.cytario.accela;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.ContactType;
import com.cytario.accela.datastructures.CustomForm;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.CustomTable;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.InspectionResultStatus;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accela.datastructures.StandardComment;
import com.cytario.accela.datastructures.Status;
import com.cytario.accela.datastructures.SubmitTask;
import com.cytario.accela.datastructures.TimeAccountingGroup;
import com.cytario.accela.datastructures.TimeAccountingType;
import com.cytario.accelabox.AccelaChecklistTask;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.AppListeners;
import com.cytario.accelabox.AppSortingMethods;
import com.cytario.accelabox.ChecklistManager;
import com.cytario.accelabox.MyApplication;
import com.cytario.accelabox.activities.MyAPICallingClass;
import com.cytario.accelabox.activities.MyAPICallingClassListener;
import com.cytario.accelabox.utilities.Common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccelaAPIs {

    private Context context = null;
    //Global variables for internal use
    public static String accessToken;
    /**
     * Token from the citizen login in loginACA. In the shown code only the first request of
     * searchRecords reads it; every other call uses accessToken.
     */
    private static String accessTokenACA;
    /**
     * Environment name from the last login step: loginACA stores the caller's value, then login,
     * which loginACA calls on success, overwrites it with "PROD".
     */
    public static String environment = "";
    /**
     * The first, middle and last name start empty and are filled by getInspectorDetails from the
     * first user in its reply. getDepartmentStaff copies them into a Staff entry when the server
     * answers forbidden.
     */
    private static String firstName = "";
    private static String middleName="";
    private static String lastName="";
    private static String fullName = "";
    /**
     * Username stored by loginACA before its request is sent. getInspectorDetails puts it into the
     * inspector URL, getDepartmentStaff uses it as the fallback Staff id, and
     * uploadInspectionDocument fills the USERID token with it.
     */
    private static String userID = "";
    /**
     * Password stored by loginACA. In the shown code only uploadInspectionDocument reads it, to
     * fill the PASSWORD token of its URL template.
     */
    private static String password = "";
    private static AccelaAPIs objectAccelaAPIs;
    /**
     * Count of checklist calls still waiting for a reply. getInspectionChecklistItems sets it to
     * 1, each status batch adds one, and each reply subtracts one. The listener receives the
     * value its reply left and treats 0 as done.
     */
    private static final AtomicInteger checklistCallCount = new AtomicInteger();

    /**
     * Each getter returns the static value as last stored; before loginACA or getInspectorDetails
     * has run, the value is the empty string the field starts with.
     */
    public static String getUserID() {
        return userID;
    }
    public static String getFirstName() {
        return firstName;
    }
    public static String getMiddleName() {
        return middleName;
    }
    public static String getLastName() {
        return lastName;
    }
    public static String getFullName() {
        return fullName;
    }

    /**
     * Agency login with the fixed agency credentials from AccelaConstants, always against PROD.
     * Updates accessToken, then tells the task (loginACA's) of the result.
     */
    public static void login(final AccelaTask accelaTask) {
        // The environment is forced to PROD both in this field and in the form body, whatever
        // loginACA stored from its caller just before.
        environment = "PROD";
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_AGENCY_LOGIN;
            // Sends the OAuth 2.0 password grant as a URL-encoded form. The tag is TASK_ID_LOGIN
            // as text, so AndroidNetworking can find or cancel this request by that tag, and HIGH
            // priority puts it ahead of MEDIUM and LOW requests such as the download in
            // downloadInspectionDocument.
            AndroidNetworking.post(url)
                    .addHeaders("Accept", "*/*")
                    .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                    .addUrlEncodeFormBodyParameter("username", AccelaConstants.USER_AGENCY)
                    .addUrlEncodeFormBodyParameter("password", AccelaConstants.PASSWORD_AGENCY)
                    .addUrlEncodeFormBodyParameter("grant_type", "password")
                    .addUrlEncodeFormBodyParameter("scope", AccelaConstants.LOGIN_SCOPE)
                    .addUrlEncodeFormBodyParameter("client_id", AccelaConstants.CLIENT_ID_AGENCY)
                    .addUrlEncodeFormBodyParameter("client_secret", AccelaConstants.CLIENT_SECRET_AGENCY)
                    .addUrlEncodeFormBodyParameter("agency_name", AccelaConstants.AGENCY_NAME)
                    .addUrlEncodeFormBodyParameter("environment", "PROD")
                    .setTag(""+AccelaConstants.TASK_ID_LOGIN)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        // The task is told exactly once on this path, with TASK_ID_LOGIN; on
                        // success errorMessage stays unset and apiResponse holds the whole token
                        // reply.
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_LOGIN;
                            // A reply without access_token makes getString throw, so the task gets
                            // "Invalid data from server" and accessToken keeps its value from any
                            // earlier login.
                            try {
                                accessToken = apiResponse.getString("access_token");
                            } catch (JSONException e) {
                                accelaApiResponse.apiResponse = apiResponse;
                                accelaApiResponse.errorMessage = "Invalid data from server";
                            }
                            accelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        // Every error path reports TASK_ID_LOGIN as well, so the caller sees one
                        // task ID for the whole login whether it failed here or succeeded.
                        @Override
                        public void onError(ANError error) {
                            try {
                                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                // With no error body apiResponse stays null; if the detail is then
                                // responsefromservererror, the has call throws and the catch below
                                // reports "Network Connection Error" instead.
                                if (error.getErrorBody()!=null) {
                                    accelaApiResponse.apiResponse = new JSONObject(error.getErrorBody());
                                }
                                // The error detail is classified the same way as in loginACA.
                                if (error.getErrorDetail().equalsIgnoreCase("responsefromservererror")) {
                                    if (accelaApiResponse.apiResponse.has("error_description")){
                                        accelaApiResponse.errorMessage = accelaApiResponse.apiResponse.getString("error_description");
                                    }
                                    else {
                                        accelaApiResponse.errorMessage = "Unable to connect to the remote server";
                                    }
                                } else if (error.getErrorDetail().equalsIgnoreCase("connectionError")) {
                                    accelaApiResponse.errorMessage = "Please check network services and try again.";
                                } else {
                                    // Any detail other than the two named ones is passed on as the
                                    // message text unchanged.
                                    accelaApiResponse.errorMessage = error.getErrorDetail();
                                }
                                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_LOGIN;
                                accelaTask.onTaskCompleted(accelaApiResponse);
                            }catch (Exception e){
                                // Anything thrown above, such as an error body that is not JSON or
                                // a null error detail, lands here so the task is still told once,
                                // with no apiResponse.
                                try {
                                    if (Common.IS_DEBUGMODE_ON){Log.d("ResponseError", e.getMessage());}
                                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                    accelaApiResponse.apiResponse = null;
                                    accelaApiResponse.errorMessage = "Network Connection Error";
                                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_LOGIN;
                                    accelaTask.onTaskCompleted(accelaApiResponse);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
    }

    /**
     * Citizen login with the caller's username, password and environment, sent with the citizen
     * id_provider and the CLIENT_ID pair rather than the agency pair. On success it does not tell
     * the task itself but chains to login for the agency token, so the task hears once, under
     * TASK_ID_LOGIN, after both tokens are stored or as soon as either step fails.
     */
    public static void loginACA(Map<String, String> params, final AccelaTask accelaTask) {
        // Stored before the request is sent, so userID, password and environment hold the caller's
        // values even when the login then fails.
        userID = params.get("username");
        password = params.get("password");
        environment = params.get("environment");
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_AGENCY_LOGIN;
        AndroidNetworking.post(url)
                .addHeaders("Accept", "*/*")
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addUrlEncodeFormBodyParameter("username", params.get("username"))
                .addUrlEncodeFormBodyParameter("password", params.get("password"))
                .addUrlEncodeFormBodyParameter("grant_type", "password")
                .addUrlEncodeFormBodyParameter("id_provider", "citizen")
                .addUrlEncodeFormBodyParameter("scope", AccelaConstants.LOGIN_SCOPE)
                .addUrlEncodeFormBodyParameter("client_id", AccelaConstants.CLIENT_ID)
                .addUrlEncodeFormBodyParameter("client_secret", AccelaConstants.CLIENT_SECRET)
                .addUrlEncodeFormBodyParameter("agency_name", AccelaConstants.AGENCY_NAME)
                .addUrlEncodeFormBodyParameter("environment", params.get("environment"))
                .setTag(""+AccelaConstants.TASK_ID_LOGIN)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject apiResponse) {

                        // Built before the token is read so that the no-token case below can
                        // report the raw reply with an error message.
                        AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                        accelaApiResponse.apiResponse = apiResponse;
                        accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_LOGIN;
                        try {
                            // On success the agency token is requested next; login() tells the
                            // task once it has arrived.
                            accessTokenACA = apiResponse.getString("access_token");
                            AccelaAPIs.login(accelaTask);
                            return;
                        } catch (JSONException e) {
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.errorMessage = "Invalid data from server";
                        }
                        // The task is told here on a reply without access_token.
                        accelaTask.onTaskCompleted(accelaApiResponse);

                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            // The error body is parsed and classified the same way as in login; an
                            // error body that is not JSON throws and is reported by the catch
                            // below as "Network Connection Error".
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            if (error.getErrorBody()!=null) {
                                accelaApiResponse.apiResponse = new JSONObject(error.getErrorBody());
                            }
                            if (error.getErrorDetail().equalsIgnoreCase("responsefromservererror")) {
                                if (accelaApiResponse.apiResponse.has("error_description")){
                                    accelaApiResponse.errorMessage = accelaApiResponse.apiResponse.getString("error_description");
                                }
                                else {
                                    accelaApiResponse.errorMessage = "Unable to connect to the remote server";
                                }
                            } else if (error.getErrorDetail().equalsIgnoreCase("connectionError")) {
                                accelaApiResponse.errorMessage = "Please check network services and try again.";
                            } else {
                                accelaApiResponse.errorMessage = error.getErrorDetail();
                            }
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_LOGIN;
                            accelaTask.onTaskCompleted(accelaApiResponse);
                        }catch (Exception e){
                            // The inner try keeps a throwing task callback from escaping the
                            // listener; its exception is only printed.
                            try {
                                if (Common.IS_DEBUGMODE_ON){Log.d("ResponseError", e.getMessage());}
                                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                accelaApiResponse.apiResponse = null;
                                accelaApiResponse.errorMessage = "Network Connection Error";
                                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_LOGIN;
                                accelaTask.onTaskCompleted(accelaApiResponse);
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the staff of one department into AccelaConstants on a new thread. A 200 reply with a
     * result array replaces the stored list and tells the task with an empty errorMessage; a
     * non-200 status tells nobody. A forbidden error adds a Staff entry for the current user and
     * reports "error"; other errors are dropped without telling the task.
     */
    public static void getDepartmentStaff(String departmentID, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_DEPARTMENTSTAFF;
        // String.replace swaps every occurrence of the DEPARTMENTID token, not only the first.
        url = url.replace("DEPARTMENTID", departmentID);
        // Copied into finals because the anonymous Thread and listener classes can only capture
        // effectively final locals, and url is reassigned above.
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject jAPIResponse) {
                            try {
                                //Only a 200 status from the server is handled
                                if (jAPIResponse.getInt("status") != 200) {
                                    // Returning here means the task is never told, so a caller
                                    // waiting for TASK_ID_GET_DEPARTMENTS gets no reply for a
                                    // non-200 status.
                                    return;
                                }
                                if (jAPIResponse.has("result")) {
                                    JSONArray jResponseResult = jAPIResponse.getJSONArray("result");
                                    // The list is built in full before it is stored, so a parse
                                    // failure part way leaves the previously stored list in place.
                                    ArrayList<Staff> tmpArrayStaff = new ArrayList<Staff>();

                                    for (int i = 0; i < jResponseResult.length(); i++) {
                                        JSONObject jCustomObject = jResponseResult.getJSONObject(i);
                                        Staff objStaff = new Staff(jCustomObject);
                                        tmpArrayStaff.add(objStaff);
                                    }
                                    AccelaConstants.setArrayDepartmentStaff(tmpArrayStaff);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Reached after every 200 reply, so errorMessage is "" both when the
                            // list was stored and when parsing failed or there was no result.
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.errorMessage = "";
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_DEPARTMENTS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            try {
                                String code = error.getString("code");
                                // Only the forbidden code is handled; for any other code, or an
                                // error object without a code, nothing is stored and the task is
                                // not told.
                                if (code.equals("forbidden")) {
                                    // Staff is built from null and filled from the static name
                                    // fields and userID, so the list holds at least the signed-in
                                    // user. The entry is added to any existing list, so each
                                    // forbidden reply adds one more entry.
                                    Staff st = new Staff(null);
                                    st.setFirstName(AccelaAPIs.getFirstName());
                                    st.setMiddleName(AccelaAPIs.getMiddleName());
                                    st.setLastName(AccelaAPIs.getLastName());
                                    st.setFullName(AccelaAPIs.getFullName());
                                    st.setId(AccelaAPIs.getUserID());
                                    if (AccelaConstants.getArrayDepartmentStaff()==null){
                                        AccelaConstants.setArrayDepartmentStaff(new ArrayList<Staff>());
                                    }
                                    AccelaConstants.getArrayDepartmentStaff().add(st);

                                    //Storing this error in accelaApiResponse
                                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                    // The fallback is reported with errorMessage "error", which
                                    // lets the caller tell it apart from the 200 path's empty
                                    // message.
                                    accelaApiResponse.errorMessage = "error";
                                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_DEPARTMENTS;
                                    fAccelaTask.onTaskCompleted(accelaApiResponse);
                                }
                            }
                            catch (Exception ex){
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure while building or starting the request is only logged, and only in
                    // debug mode; the task is not told.
                    if (Common.IS_DEBUGMODE_ON){Log.d("", e.getMessage());}
                }
            }
        };
        t.start();
    }

    /**
     * Fetches the standard comments of one comment group on a new thread and stores them in
     * AccelaConstants, each with a local ID. The outcome goes to the task when one is given and
     * always to the standard-comments live data of AppNotifications, as a map whose "message" is
     * "success", an exception message or the error JSON text.
     */
    public static void getStandardComments(String commentGroupID, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_STANDARD_COMMENTS;
        // Every GROUPS token of the template is replaced with the group ID.
        url = url.replace("GROUPS", commentGroupID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject jAPIResponse) {
                            try {
                                String code = "success";
                                // Local IDs are positions in this reply: three comments get 0, 1
                                // and 2, so numbering restarts at 0 on every fetch.
                                int localID = 0;
                                try {
                                    //Nothing is reported when the response has no result
                                    if (!jAPIResponse.has("result")) {
                                        // This return also skips the task and the live-data
                                        // update, so a reply without result produces no
                                        // notification at all.
                                        return;
                                    }
                                    JSONArray jResponseResult = jAPIResponse.getJSONArray("result");
                                    // Built in full before being stored, so an exception part way
                                    // keeps the earlier stored list.
                                    ArrayList<StandardComment> tmpArrayStandardComments = new ArrayList<StandardComment>();

                                    for (int i = 0; i < jResponseResult.length(); i++) {
                                        JSONObject jCustomObject = jResponseResult.getJSONObject(i);
                                        StandardComment objStandardComment = new StandardComment(jCustomObject);
                                        objStandardComment.setLocalId(localID);
                                        tmpArrayStandardComments.add(objStandardComment);
                                        localID++;
                                    }
                                    AccelaConstants.setArrayStandardComments(tmpArrayStandardComments);
                                } catch (Exception ex) {
                                    // On a parse failure the exception message replaces "success"
                                    // and is sent both as errorMessage and in the live-data map.
                                    code = ex.getMessage();
                                }

                                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                accelaApiResponse.apiResponse = jAPIResponse;
                                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_STANDARD_COMMENTS;
                                accelaApiResponse.errorMessage = code;
                                // The task is told before the live data is set, and only when the
                                // caller passed one; a null task is allowed here.
                                if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                                //preparing intent
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("message",code);
                                new Intent(AppConstants.NotificationStandardCommentsReceived).putExtra("data",map);
                                // The map carries only "message"; receivers read the comments
                                // themselves from AccelaConstants.
                                AppNotifications.getInstance().setStandardCommentsLiveData(map);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            // The whole error JSON as text serves as both errorMessage and the
                            // live-data message.
                            String code = error.toString();
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_STANDARD_COMMENTS;
                            accelaApiResponse.errorMessage = code;
                            if (null!=fAccelaTask) {fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",code);
                            new Intent(AppConstants.NotificationStandardCommentsReceived).putExtra("data",map);
                            AppNotifications.getInstance().setStandardCommentsLiveData(map);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();

    }

    /**
     * Fetches the result groups of an inspection type on a new thread. Nothing is parsed or stored
     * here; the caller receives the raw reply in apiResponse with a status message in errorMessage
     * and reads the groups from it.
     */
    public static void getInspectionResultsGroups(String inspectionTypeId, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_RESULT_GROUPS;
        // The inspection type ID fills every INSPECTIONTYPEID token of the template.
        url = url.replace("INSPECTIONTYPEID", inspectionTypeId);

        final AccelaTask fAccelaTask = accelaTask;

        final String finalUrl = url;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "success";
                            try {

                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") != 200) {
                                    code = "invalid response from server";
                                }
                                //Nothing is reported when the response has no result
                                if (!apiResponse.has("result")) {
                                    // Returning here skips the task, so a reply with no result
                                    // field never reaches the caller, whatever its status.
                                    return;
                                }

                            } catch (Exception ex) {
                                // A missing status field throws here, and the exception message
                                // goes out as errorMessage together with the raw reply.
                                code = ex.getMessage();
                                if (Common.IS_DEBUGMODE_ON){Log.d("", ex.getMessage());}
                            }

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_RESULT_GROUPS;
                            accelaApiResponse.errorMessage = code;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            // The error JSON is passed on both as apiResponse and, as text, as
                            // errorMessage.
                            String code = error.toString();
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_RESULT_GROUPS;
                            accelaApiResponse.errorMessage = code;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                        }
                    });
                } catch (Exception e) {
                    if (Common.IS_DEBUGMODE_ON){Log.d("", e.getMessage());}
                }
            }
        };
        // MAX_PRIORITY only affects how this Java thread is scheduled against other threads; the
        // method still returns at once.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//end method: getInspectionResultsGroups

    /**
     * Fetches the result statuses of one result group and attaches them, sorted by display order,
     * to the inspection with inspectionId. The group ID goes into the URL; the inspection ID only
     * decides where the list is stored. The task, if given, receives the raw reply with "success",
     * an exception message or "invalid response from server".
     */
    public static void getInspectionResultStatuses(String inspectionId, String inspectionResultGroup, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_RESULT_STATUSES;
        url = url.replace("GROUPID", inspectionResultGroup);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;


        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "success";
                            try {

                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") != 200) {
                                    // As in getInspectionResultsGroups, a non-200 status with a
                                    // result field still goes on to parse and store.
                                    code = "invalid response from server";
                                }
                                //Nothing is reported when the response has no result
                                if (!apiResponse.has("result")) {
                                    return;
                                }
                                // Statuses are nested one level deeper than elsewhere in this
                                // class: result is an object, and its results array holds the
                                // entries.
                                JSONObject jsonObjResponse = apiResponse.getJSONObject("result");
                                JSONArray jResponseArray = jsonObjResponse.getJSONArray("results");
                                ArrayList<InspectionResultStatus> tmpArrayInspectionResultStatuses = new ArrayList<InspectionResultStatus>();

                                for (int i = 0; i < jResponseArray.length(); i++) {
                                    JSONObject jsonObject = jResponseArray.getJSONObject(i);
                                    InspectionResultStatus inspectionResultStatus = new InspectionResultStatus(jsonObject);
                                    tmpArrayInspectionResultStatuses.add(inspectionResultStatus);
                                }
                                // Sorted before storing, so both inspections below receive the
                                // list already in display order.
                                AppSortingMethods.sortInspectionResultStatusesByDisplayOrder(tmpArrayInspectionResultStatuses,true);
                                // The same list object is set on the inspection from
                                // getInspectionByID and on the one from the hash map.
                                // getInspectionByID must find the inspection; otherwise the
                                // exception skips the second assignment and its message becomes
                                // errorMessage.
                                AppData.getAppDataMethods().getInspectionByID(inspectionId).setArrayInspectionResultStatuses(tmpArrayInspectionResultStatuses);
                                Inspection inspection = AppData.getAppDataMethods().getInspectionByIDFromHashMap(inspectionId);
                                if (inspection!=null){
                                    inspection.setArrayInspectionResultStatuses(tmpArrayInspectionResultStatuses);
                                }

                            } catch (Exception ex) {
                                code = ex.getMessage();
                            }

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_RESULT_STATUSES;
                            accelaApiResponse.errorMessage = code;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            String code = error.toString();
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_RESULT_STATUSES;
                            accelaApiResponse.errorMessage = code;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//end method: getInspectionResultStatuses

    /**
     * Sends a caller-built batch request and stores the returned time accounting types into the
     * groups held in AccelaConstants. Result i is stored into group i, so the payload entries must
     * follow the order of getArrayTimeAccountingGroups. The outcome goes to the task, if any, and
     * to a local NotificationTimeAccountingTypesReceived broadcast with a message map.
     */
    public static void getTimeAccountingTypes(JSONArray jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayLoad = jPayLoad;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    // The JSON array payload is sent as text in the POST body; each of its entries
                    // is one request inside the batch.
                    final MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "success";
                            try {
                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") == 200) {
                                    if (apiResponse.has("result")) {
                                        JSONArray jsonArray = apiResponse.getJSONArray("result");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json_data = jsonArray.getJSONObject(i);
                                            // An entry whose status is not 200 is skipped and
                                            // leaves that group's existing types untouched.
                                            if (json_data.getInt("status")==200){
                                                JSONArray jsonTimeAccountingTypes = json_data.getJSONArray("result");
                                                ArrayList<TimeAccountingType> tmpTypesArray = new ArrayList<>();
                                                // Pairing is by index: with groups [A, B, C] and a
                                                // payload built in that order, result 1 fills B.
                                                TimeAccountingGroup timeAccountingGroup = AccelaConstants.getArrayTimeAccountingGroups().get(i);
                                                for (int j = 0; j < jsonTimeAccountingTypes.length(); j++) {
                                                    // Each type is parsed on its own, so one malformed
                                                    // entry is dropped while the rest of the group's
                                                    // list is kept.
                                                    try {
                                                        JSONObject jsonTimeAccountingType = jsonTimeAccountingTypes.getJSONObject(j);
                                                        TimeAccountingType timeAccountingType = new TimeAccountingType(jsonTimeAccountingType);
                                                        tmpTypesArray.add(timeAccountingType);
                                                    }
                                                    catch (Exception e){
                                                    }
                                                }
                                                // The group's list is replaced, not extended, so
                                                // types from an earlier fetch do not remain.
                                                timeAccountingGroup.setArrayTimeAccountingTypes(tmpTypesArray);
                                            }
                                            else
                                                continue;
                                        }

                                    } else {
                                        code = "No time accounting types received from server.";
                                    }
                                } else {
                                    code = "Invalid response from server";
                                }
                            } catch (Exception ex) {
                            }

                            // An exception while parsing, such as more results than groups, is
                            // swallowed and leaves code at its value before the failure, usually
                            // "success", with the groups filled so far.
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_TIMEACCOUNTING_TYPES;
                            accelaApiResponse.errorMessage = code;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",code);
                            Intent localIntent = new Intent(AppConstants.NotificationTimeAccountingTypesReceived);
                            localIntent.putExtra("data",map);
                            // Sent through LocalBroadcastManager with the application context, so
                            // only receivers registered in this process get it.
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(localIntent);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            // The error JSON text is used as errorMessage and again as the
                            // broadcast message.
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_TIMEACCOUNTING_TYPES;
                            accelaApiResponse.errorMessage = error.toString();
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            Intent localIntent = new Intent(AppConstants.NotificationTimeAccountingTypesReceived);
                            localIntent.putExtra("data",map);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(localIntent);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//end method: getTimeAccountingTypes

    /**
     * Posts time accounting entries to one of two URL forms. With an empty urlPart both the
     * URLPART and INSPECTIONID tokens are removed and inspectionId is ignored; otherwise urlPart
     * and inspectionId fill them, so urlPart "X" with inspectionId "42" puts X and 42 in place of
     * the tokens. urlPart must not be null. The task receives the raw reply or the error's
     * message.
     */
    public static void addTimeAccounting(JSONArray jPayLoad,String urlPart,String inspectionId, final AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_ADD_TIMEACCOUNTING;
        // equals is called on urlPart, so a null urlPart throws on the calling thread before any
        // request starts.
        if (urlPart.equals("")){
            url = url.replace("URLPART", "");
            url = url.replace("INSPECTIONID", "");
        }
        else {
            url = url.replace("URLPART", urlPart);
            url = url.replace("INSPECTIONID", inspectionId);
        }
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayLoad = jPayLoad;

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl,MyAPICallingClass.MyAPICallingClassMethodPOST,fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_ADD_TIMEACCOUNTING;
                            // The raw reply is passed on without checking its status, so callers
                            // must read success or failure from apiResponse themselves.
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            try {
                                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                accelaApiResponse.apiResponse = error;
                                // An error object without a message field throws here, and the
                                // empty catch means the task is then never told.
                                accelaApiResponse.errorMessage = error.getString("message");
                                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_ADD_TIMEACCOUNTING;
                                fAccelaTask.onTaskCompleted(accelaApiResponse);
                            }
                            catch (Exception e){

                            }
                        }
                    });

                } catch (Exception e) {
                }

            }
        };
        // Raised to MAX_PRIORITY like the other write requests, which only affects thread
        // scheduling.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//end method: addTimeAccounting

    /**
     * Fetches the contact types of a module into AccelaConstants and reports only through the
     * contacts live data of AppNotifications; the method takes no task. The message starts as
     * "Invalid data received from server" and becomes "success" only after the list is stored, so
     * a parse exception reports that starting text.
     */
    public static void getContactTypes(String module){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_CONTACT_TYPES;
        // Every MODULE token of the template is replaced with the module name.
        url = url.replace("MODULE",module);
        final String finalUrl = url;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "Invalid data received from server";
                            try {
                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") == 200) {
                                    if (apiResponse.has("result")) {
                                        JSONArray jsonArray = apiResponse.getJSONArray("result");
                                        ArrayList<ContactType> tmpArrayContactType = new ArrayList<ContactType>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json_data = jsonArray.getJSONObject(i);
                                            ContactType contactType = new ContactType(json_data);
                                            tmpArrayContactType.add(contactType);
                                        }
                                        // The new list replaces the stored one as a whole, and
                                        // only after every entry parsed.
                                        AccelaConstants.setArrayContactTypes(tmpArrayContactType);
                                        code = "success";
                                    }
                                    else {
                                        code = "No contact types received from server.";
                                    }
                                }
                                else {
                                    code = "Invalid response from server";
                                }
                            } catch (Exception ex) {
                            }

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",code);
                            new Intent(AppConstants.NotificationContactsReceived).putExtra("data",map);
                            AppNotifications.getInstance().setContactsReceivedLiveData(map);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            // On error the map's message is the whole error JSON as text.
                            map.put("message",error.toString());
                            new Intent(AppConstants.NotificationContactsReceived).putExtra("data",map);
                            AppNotifications.getInstance().setContactsReceivedLiveData(map);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//end method: getContactTypes

    /**
     * Fetches the result statuses of one workflow task of a record and stores them as the single
     * AccelaConstants list, which the next call replaces. The outcome reaches callers only through
     * the workflow result statuses live data of AppNotifications, as a message map.
     */
    public static void getWorkflowTaskResultStatuses(String recordID, String wfTaskID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_WORKFLOW_TASK_RESULT_STATUSES;
        url = url.replace("RECORDID", recordID);
        url = url.replace("WORKFLOWTASKID",wfTaskID);
        final String finalUrl = url;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "Invalid data received from server";
                            try {
                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") == 200) {
                                    if (apiResponse.has("result")) {
                                        JSONArray jsonArray = apiResponse.getJSONArray("result");
                                        ArrayList<Status> tmpArrayWFTaskResultStatues = new ArrayList<Status>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json_data = jsonArray.getJSONObject(i);
                                            Status wfTaskReslutStatus = new Status(json_data);
                                            tmpArrayWFTaskResultStatues.add(wfTaskReslutStatus);
                                        }
                                        AccelaConstants.setArrayWorkflowResultStatuses(tmpArrayWFTaskResultStatues);
                                        // "success" is set only after the list is stored; any
                                        // exception keeps the starting message "Invalid data
                                        // received from server".
                                        code = "success";
                                    }
                                    else {
                                        code = "No work flow task result status received from server.";
                                    }
                                }
                                else {
                                    code = "Invalid response from server";
                                }
                            } catch (Exception ex) {
                            }

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",code);
                            new Intent(AppConstants.NotificationWorkFlowResultStatusesReceived).putExtra("data",map);
                            AppNotifications.getInstance().setWorkFlowResultStatusesLiveData(map);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            new Intent(AppConstants.NotificationWorkFlowResultStatusesReceived).putExtra("data",map);
                            AppNotifications.getInstance().setWorkFlowResultStatusesLiveData(map);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//end method: getWorkflowTaskResultStatuses

    /**
     * Sends the payload as a PUT to one workflow task of a record and passes the raw reply, or the
     * error with its text as errorMessage, on under TASK_ID_UPDATE_WORKFLOW_TASK. Nothing is
     * stored locally, and the task must be non-null since both paths call it directly.
     */
    public static void updateWorkflowTask(String recordId, String workflowTaskId, JSONObject jPayLoad, AccelaTask accelaTask){

        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPDATE_WORKFLOW_TASK;
        url = url.replace("RECORDID", recordId);
        url = url.replace("WORKFLOWTASKID", workflowTaskId);
        final JSONObject fJPayLoad = jPayLoad;
        final String finalUrl = url;
        final AccelaTask fAccelatask = accelaTask;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_WORKFLOW_TASK;
                            fAccelatask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_WORKFLOW_TASK;
                            fAccelatask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.start();
    }//end method: updateWorkflowTask

    /**
     * Fetches the inspection types available for a record on a new thread and hands the raw reply
     * on under TASK_ID_INSPECTION_TYPES; nothing is parsed or stored here. The task must be
     * non-null on both paths.
     */
    public static void getInspectionTypes(String recordID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_TYPES;
        url = url.replace("RECORDID", recordID);
        final AccelaTask fAccelaTask = accelaTask;
        final String finalUrl = url;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);

                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            // The try keeps an exception thrown by the task callback from escaping
                            // the listener; it is swallowed without logging.
                            try{
                                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                                accelaApiResponse.apiResponse = apiResponse;
                                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_INSPECTION_TYPES;
                                fAccelaTask.onTaskCompleted(accelaApiResponse);
                            }
                            catch (Exception ex){
                            }
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_INSPECTION_TYPES;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        t.start();
    }//end method: getInspectionTypes

    /**
     * Looks up the signed-in user by userID and copies firstName, middleName and lastName from the
     * first entry of the reply into the static fields. It takes no task and reports nothing;
     * callers read the names through the getters once the thread has run, and any error leaves the
     * old values.
     */
    public static void getInspectorDetails(){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_INSPECTOR_DETAIL;
        // userID must already be set by loginACA, since it fills the USERNAME token.
        url = url.replace("USERNAME", userID);
        final String finalUrl = url;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            try {
                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") == 200) {
                                    if (apiResponse.has("result")) {
                                        JSONArray jsonArray = apiResponse.getJSONArray("result");
                                        // Only the first match is read; an empty result array
                                        // throws here and the names stay as they were.
                                        JSONObject jsonInspector = jsonArray.getJSONObject(0);
                                        Iterator<String> iterator = jsonInspector.keys();
                                        // Walking the reply's keys means a name the reply leaves
                                        // out keeps its previous value instead of being cleared.
                                        while(iterator.hasNext()) {
                                            String key = iterator.next();

                                            switch (key) {
                                                case "firstName":
                                                    firstName=jsonInspector.getString("firstName");
                                                    break;
                                                case "middleName":
                                                    middleName = jsonInspector.getString("middleName");
                                                    break;
                                                case "lastName":
                                                    lastName = jsonInspector.getString("lastName");
                                                    break;
                                                case "department":
                                                    JSONObject departmentObject = jsonInspector.getJSONObject("department");
                                                    Iterator<String> iterator2 = departmentObject.keys();
                                                    while (iterator2.hasNext()){
                                                        String key2 = iterator2.next();
                                                        switch (key2){
                                                            case "value":
                                                                break;
                                                            case "text":
                                                                break;
                                                        }
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {

                        }
                    });

                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//End method: getInspectorDetails

    /**
     * Fetches a page of workflow tasks with OFFSET and LIMIT taken from params and hands the raw
     * reply on under TASK_ID_GET_WORK_FLOW_TASKS. Both params entries must be present, since a
     * missing one throws on the calling thread before any request; values 0 and 25 become "0" and
     * "25" in the URL through toString.
     */
    public static void getWorkFlowTasks(Map<String, Object> params,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_WORKFLOWTASKSMINE;
        url = url.replace("OFFSET", params.get("OFFSET").toString());
        url = url.replace("LIMIT", params.get("LIMIT").toString());

        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_WORK_FLOW_TASKS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_WORK_FLOW_TASKS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//End method: getWorkFlowTasks

    /**
     * Posts a caller-built batch and lets AppData parse and store trust accounts from the reply
     * before the task is told. A parse failure is swallowed, so the task still gets the raw reply
     * with no errorMessage.
     */
    public static void getTrustAccountsByRecordIds(JSONArray jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayLoad = jPayLoad;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    final MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_TRUST_ACCOUNTS;
                            try {
                                // The response object is passed to AppData before the task sees
                                // it, so the stored accounts are in place when onTaskCompleted
                                // runs.
                                AppData.getAppDataMethods().parseAndStoreTrustAccounts(accelaApiResponse);
                            }
                            catch (Exception ex){
                            }
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_TRUST_ACCOUNTS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {
                }

            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End the method: getTrustAccountsByRecordIds

    /**
     * Posts a batch of record condition requests, stores the parsed conditions through AppData,
     * then reports the raw response.
     */
    public static void getRecordConditionsByRecordIds(JSONArray jPayLoad, AccelaTask accelaTask){
        // Written as a lambda thread with only the Authorization header set; the payload is read
        // from the parameter directly, which works because it is effectively final.
        new Thread(() -> {
            MyAPICallingClass API = new MyAPICallingClass(AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH, MyAPICallingClass.MyAPICallingClassMethodPOST, jPayLoad.toString());
            API.addHeaders("Authorization", accessToken);
            API.getResponse(new MyAPICallingClassListener() {
                @Override
                public void onResponse(JSONObject apiResponse) {
                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                    accelaApiResponse.apiResponse = apiResponse;
                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORD_CONDITIONS;
                    try {
                        // A parse failure inside AppData is swallowed, so the task still gets the
                        // raw reply without an errorMessage.
                        AppData.getAppDataMethods().parseAndStoreRecordConditions(accelaApiResponse);
                    } catch (Exception ex) {
                    }
                    accelaTask.onTaskCompleted(accelaApiResponse);
                }

                @Override
                public void onError(JSONObject error, int errorCode) {
                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                    accelaApiResponse.apiResponse = error;
                    accelaApiResponse.errorMessage = error.toString();
                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORD_CONDITIONS;
                    accelaTask.onTaskCompleted(accelaApiResponse);
                }
            });
        }).start();
    }

    /**
     * Posts the search payload found under params "payLoad", paged with OFFSET and LIMIT in the
     * URL, and hands the raw reply on under TASK_ID_SEARCHINSPECTIONS. The payload value must be a
     * JSONObject: the cast runs on the calling thread, so any other type throws before the request
     * starts.
     */
    public static void searchInspections(Map<String,Object> params,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_SEARCH_INSPECTIONS;
        url = url.replace("OFFSET", params.get("OFFSET").toString());
        url = url.replace("LIMIT", params.get("LIMIT").toString());


        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        JSONObject jPayLoad = (JSONObject)params.get("payLoad");
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl,MyAPICallingClass.MyAPICallingClassMethodPOST,jPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SEARCHINSPECTIONS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SEARCHINSPECTIONS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {
                }
            }
        };
        // Searches run at MAX_PRIORITY like the write requests; the priority affects only thread
        // scheduling.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End Method: searchInspections

    /**
     * First step of a two-step record search. It lists the user's records with the citizen token,
     * then builds one batch entry per listed record and passes the batch to
     * searchRecordsFromMyRecords, which posts it with the agency token and tells the task. This
     * step tells the task only on error. params must hold OFFSET, LIMIT and a payLoad whose
     * toString is a JSON object.
     */
    public static void searchRecords(Map<String, Object> params, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_MY_RECORDS;
        url = url.replace("OFFSET", params.get("OFFSET").toString());
        url = url.replace("LIMIT", params.get("LIMIT").toString());


        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final Map<String, Object> searchParams = params;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    // The only request in the class sent with accessTokenACA; the batch step that
                    // follows uses accessToken.
                    API.addHeaders("Authorization", accessTokenACA);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SEARCHRECORDS;
                            // The batch follows the listed records in order. A JSON failure part
                            // way sends the entries built so far, and a reply without result sends
                            // an empty batch.
                            JSONArray jPayLoad = new JSONArray();
                            try{
                                JSONArray jArrayPrimaryArray = apiResponse.getJSONArray("result");
                                for (int i = 0; i < jArrayPrimaryArray.length(); i++) {
                                    JSONObject jCustomObject = new JSONObject();
                                    JSONObject jCurrentPrimaryRecord = jArrayPrimaryArray.getJSONObject(i);
                                    // Each batch entry finds one record by id, so it reads from
                                    // offset 0; the page is that of this first step.
                                    String relativeUrl = "/" + AccelaConstants.URL_SEARCH_RECORDS;
                                    relativeUrl = relativeUrl.replace("OFFSET", "0");
                                    relativeUrl = relativeUrl.replace("LIMIT", searchParams.get("LIMIT").toString());
                                    jCustomObject.put("method", "POST");
                                    jCustomObject.put("relativeUrl", relativeUrl);
                                    // Parsing the criteria from their text gives each entry its
                                    // own copy, so putting this record's id does not change the
                                    // other entries or the caller's payload.
                                    JSONObject jBody = new JSONObject(searchParams.get("payLoad").toString());
                                    // The body of each entry carries the search criteria and that record's id.
                                    jBody.put("id", jCurrentPrimaryRecord.getString("id"));
                                    JSONArray jRecordsTypeIDArrays = new JSONArray();
                                    for (int j = 0; j < AppConstants.recordTypes.length; j++) {
                                        JSONObject jRecordTypeIDObject = new JSONObject();
                                        jRecordTypeIDObject.put("id", AppConstants.recordTypes[j]);
                                        jRecordsTypeIDArrays.put(j, jRecordTypeIDObject);
                                    }
                                    jCustomObject.put("body", jBody);
                                    jPayLoad.put(jCustomObject);
                                }
                            }
                            catch (JSONException jsonException){
                                jsonException.printStackTrace();
                            }
                            // optJSONObject yields null when the first reply has no page object,
                            // and the next step then adds none.
                            AccelaAPIs.searchRecordsFromMyRecords(fAccelaTask, jPayLoad, apiResponse.optJSONObject("page"));
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            // The error path passes no apiResponse, only the error's text, so
                            // callers must not read apiResponse for this case.
                            accelaApiResponse.apiResponse = null;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SEARCHRECORDS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//end method: searchRecords

    /**
     * Posts the batch built by searchRecords. Results are reported under TASK_ID_SEARCHRECORDS, so
     * the caller sees one task ID for the whole search, with the page of the first step.
     */
    public static void searchRecordsFromMyRecords(AccelaTask accelaTask, JSONArray payload, JSONObject page){
        // Every entry of the payload is one POST search against a single record ID, so the batch
        // reply has one result per listed record in the same order.
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Log.d("BatchPayload",payload.toString());
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl,MyAPICallingClass.MyAPICallingClassMethodPOST,payload.toString());
                    API.addHeaders("Authorization",accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            // putOpt adds nothing for a null page, so the final reply carries a
                            // page only when the first step's reply had one; an existing page key
                            // in the batch reply would be replaced.
                            try { apiResponse.putOpt("page", page); } catch (JSONException ignored) { }
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SEARCHRECORDS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SEARCHRECORDS;
                            // Errors from this second step also use TASK_ID_SEARCHRECORDS, so the
                            // caller cannot tell from the ID which step failed.
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Fetches the fees of one record without starting a thread and lets AppData parse and store
     * them by record ID. It reports through AccelaTaskNew: onSuccess with the raw reply or
     * onFailure with the error text and code, each followed by onFinish.
     */
    public static void getRecordFees(String recordID, AccelaTaskNew accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_FEES;
        // This template uses a {recordId} token in braces, unlike the upper-case tokens of most
        // other templates here.
        url = url.replace("{recordId}", recordID);
        Log.e("#url", "getRecordFees: "+url);

        try {
            MyAPICallingClass API = new MyAPICallingClass(url, MyAPICallingClass.MyAPICallingClassMethodGET);
            API.addHeaders("Authorization", accessToken);
            API.getResponse(new MyAPICallingClassListener() {
                @Override
                public void onResponse(JSONObject apiResponse) {
                    Log.e("#url", "onResponse getRecordFees: "+apiResponse);
                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                    accelaApiResponse.apiResponse = apiResponse;
                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_FEES;
                    // Nothing here catches an exception from parseAndStoreRecordFees, so it must
                    // not throw or onSuccess and onFinish are never reached.
                    AppData.getAppDataMethods().parseAndStoreRecordFees(recordID,accelaApiResponse);
                    accelaTask.onSuccess(apiResponse);
                    accelaTask.onFinish();
                }

                @Override
                public void onError(JSONObject error, int errorCode) {
                    Log.e("#url", "onError getRecordFees: "+error);
                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                    accelaApiResponse.apiResponse = error;
                    accelaApiResponse.errorMessage = error.toString();
                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_FEES;
                    // onFailure gets the whole error JSON as text together with the numeric error
                    // code.
                    accelaTask.onFailure(error.toString(), errorCode);
                    accelaTask.onFinish();
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Posts a caller-built batch of record requests and hands the raw reply on under
     * TASK_ID_GET_RECORDS; parsing and storing are left to the caller. The task must be non-null.
     */
    public static void getRecordsByRecordIDs(JSONArray jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayLoad = jPayLoad;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    final MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORDS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORDS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {
                }

            }//End method: run()
        };//end thread: t
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End the method: getRecordsByRecordIDs

    /**
     * Fetches a record's parent and child records in one batch of two GETs and stores their IDs on
     * the Record from AppData. The outcome goes to the task, if any, and always to a local
     * NotificationRelatedRecordsReceived broadcast whose map holds the message and the record ID.
     */
    public static void getRelatedRecords(String recordID, AccelaTask accelaTask){
        JSONArray jPayLoad = new JSONArray();
        try {
            JSONObject jCustomObject = new JSONObject();
            // Entry 0 asks for parents and entry 1 for children; the reply is read back by these
            // positions, so this order must stay.
            String relativeUrl = AccelaConstants.URL_GET_RELATEDRECORD_PARENT;
            relativeUrl = relativeUrl.replace("RECORDID", recordID);
            jCustomObject.put("method", "GET");
            jCustomObject.put("relativeUrl", relativeUrl);
            jPayLoad.put(jCustomObject);

            jCustomObject = new JSONObject();
            relativeUrl = AccelaConstants.URL_GET_RELATEDRECORD_CHILD;
            relativeUrl = relativeUrl.replace("RECORDID", recordID);
            jCustomObject.put("method", "GET");
            jCustomObject.put("relativeUrl", relativeUrl);
            jPayLoad.put(jCustomObject);
        }
        catch (Exception exception){

        }

        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayLoad = jPayLoad;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    final MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "success";
                            Record record = AppData.getAppDataMethods().getRecordByID(recordID);
                            // The flag is set on any reply, before parsing, so callers checking it
                            // treat the fetch as done even when parsing below fails.
                            if (record!=null){record.setRelatedRecordsFetched(true);}
                            try {
                                //Checking status code if it is 200(Success from Sever)
                                if (apiResponse.getInt("status") == 200) {

                                    if (apiResponse.has("result")) {
                                        JSONArray jBatchArray = apiResponse.getJSONArray("result");
                                        // A batch reply with fewer than two entries throws at one
                                        // of these lookups; the catch keeps code as "success" with
                                        // whatever IDs were added.
                                        JSONObject jParentObject = jBatchArray.getJSONObject(0);
                                        //If array for parents result
                                        if (jParentObject.has("result")) {
                                            JSONArray jParentArray = jParentObject.getJSONArray("result");
                                            for (int i = 0; i < jParentArray.length(); i++) {
                                                JSONObject jCurrentPrimaryRecordObject = jParentArray.getJSONObject(i);
                                                String id = jCurrentPrimaryRecordObject.getString("id");
                                                // Parsing needs the record to be present in AppData;
                                                // IDs are appended to any lists already on it.
                                                if (record.getRelatedRecordParentsIDs() == null) {
                                                    record.setRelatedRecordParentsIDs(new ArrayList<String>());
                                                }
                                                record.getRelatedRecordParentsIDs().add(id);
                                            }
                                        }
                                        JSONObject jChildObject = jBatchArray.getJSONObject(1);
                                        //If array for children result
                                        if (jChildObject.has("result")) {
                                            JSONArray jChildrenArray = jChildObject.getJSONArray("result");
                                            for (int i = 0; i < jChildrenArray.length(); i++) {
                                                JSONObject jCurrentPrimaryRecordObject = jChildrenArray.getJSONObject(i);
                                                String id = jCurrentPrimaryRecordObject.getString("id");
                                                if (record.getRelatedRecordsChildrenIDs() == null) {
                                                    record.setRelatedRecordsChildrenIDs(new ArrayList<String>());
                                                }
                                                record.getRelatedRecordsChildrenIDs().add(id);
                                            }
                                        }
                                    } else {
                                        // The message is "success" unless the status is not 200 or
                                        // the batch has no result; parse exceptions do not change
                                        // it.
                                        code = "No related records received from server";
                                    }
                                } else {
                                    code = "Invalid response from server";
                                }
                            } catch (Exception ex) {
                            }

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_RELATED_RECORDS;
                            accelaApiResponse.errorMessage = code;
                            if (null != fAccelaTask) {
                                fAccelaTask.onTaskCompleted(accelaApiResponse);
                            }

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message", code);
                            map.put("recordID", recordID);
                            LocalBroadcastManager.getInstance(MyApplication.getContext())
                                    .sendBroadcast(new Intent(AppConstants.NotificationRelatedRecordsReceived).putExtra("data", map));
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            String code = error.toString();
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_RELATED_RECORDS;

                            if (null != fAccelaTask) {
                                fAccelaTask.onTaskCompleted(accelaApiResponse);
                            }

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message", code);
                            map.put("recordID", recordID);
                            // The error broadcast carries the error JSON text as message and the
                            // same record ID, so receivers match it to the record the same way.
                            LocalBroadcastManager.getInstance(MyApplication.getContext())
                                    .sendBroadcast(new Intent(AppConstants.NotificationRelatedRecordsReceived).putExtra("data", map));
                        }
                    });

                } catch (Exception e) {
                }

            }//End method: run()
        };//end thread: t
        t.start();
    }//END METHOD: getRelatedRecords

    /**
     * First of two steps that load the inspection history of records. The caller's batch returns
     * inspection summaries; their sequence numbers are collected in reply order and passed to
     * getInspectionsV4InBatch, which fetches them in full and tells the task. Each payload entry
     * must carry body.recordId.id, because both error paths use it to mark those records as done
     * fetching history.
     */
    public static void getInspectionsOfRecordsByRecordsIDs(ArrayList<String> recordIDs,JSONArray jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayLoad = jPayLoad;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    final MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            try {
                                // For two results with inspections [a, b] and [c], the IDs become
                                // [a, b, c]. A result without an inspections array throws, and
                                // then neither the second step nor the task runs.
                                ArrayList<String> arrayIds = new ArrayList<>();
                                JSONArray resultArray = apiResponse.getJSONArray("result");
                                for(int i = 0;i < resultArray.length();i++){
                                    JSONObject result = resultArray.getJSONObject(i);
                                    JSONArray inspections = result.getJSONArray("inspections");
                                    for(int j = 0;j < inspections.length();j++){
                                        JSONObject jsonInspection = inspections.getJSONObject(j);
                                        arrayIds.add(jsonInspection.getString("sequenceNumber"));
                                    }

                                }
                                // The original payload goes along so the second step can mark the
                                // same records if its request fails.
                                getInspectionsV4InBatch(arrayIds,fJPayLoad,fAccelaTask);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            try {
                                // Each record is marked fetched and no longer fetching, so its
                                // flags show the fetch as finished even though it failed; a record
                                // missing from AppData is only logged.
                                for(int i= 0; i < fJPayLoad.length();i++){
                                    JSONObject jsonObject = fJPayLoad.getJSONObject(i);
                                    String recordId = jsonObject.getJSONObject("body").getJSONObject("recordId").getString("id");
                                    Record record = AppData.getAppDataMethods().getRecordByID(recordId);
                                    if (null != record) {
                                        record.setFetchedInspectionHistory(true);
                                        record.setFetchingInspectionHistory(false);
                                    }
                                    else {
                                        Log.d("critical errr","critical error");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }
                    });
                } catch (Exception e) {
                    // A failure before the request, such as while building MyAPICallingClass, is
                    // reported at once with the exception message and no apiResponse.
                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                    accelaApiResponse.apiResponse = null;
                    accelaApiResponse.errorMessage = e.getMessage();
                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS;
                    fAccelaTask.onTaskCompleted(accelaApiResponse);

                }
            }//End method: run()
        };//end thread: t
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Fetches full inspections by ID in one batch, one GET per ID, and stores them as history
     * inspections. An empty ID list still sends an empty batch. If the batch fails, the records of
     * recordsPayLoad, the first step's payload, are marked as done fetching history (none for
     * a scheduled-inspection search).
     */
    private static void getInspectionsV4InBatch(ArrayList<String> inspectionIds,JSONArray recordsPayLoad,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    // Each ID fills the {ids} token of its own GET entry, so three IDs make a
                    // batch of three requests in the same order; an empty list sends an empty
                    // batch.
                    JSONArray jPayLoad = new JSONArray();
                    for (String id : inspectionIds) {
                        JSONObject jsonObject = new JSONObject();
                        String relativeUrl = AccelaConstants.URL_GET_INSPECTIONS;
                        relativeUrl = relativeUrl.replace("{ids}", id);
                        jsonObject.put("method", "GET");
                        jsonObject.put("relativeUrl", relativeUrl);
                        jPayLoad.put(jsonObject);
                    }
                    final MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, jPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            // Both AppData tables are created here if missing, before the parse
                            // runs.
                            if (AppData.getData().hashTableRecordHistoryInspectionIDs == null){
                                AppData.getData().hashTableRecordHistoryInspectionIDs = new HashMap<>();
                            }
                            if (AppData.getData().hashTableRecordInspections == null){
                                AppData.getData().hashTableRecordInspections = new HashMap<>();
                            }
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS;
                            try {
                                AppData.getAppDataMethods().parseAndStoreHistoryInspections(accelaApiResponse);
                            }
                            catch (Exception e){
                                // A parse failure still reports the raw reply, now with the
                                // exception message as errorMessage.
                                accelaApiResponse.errorMessage = e.getMessage();
                            }
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            try {
                                // With the empty array that getScheduledInspections passes, this
                                // loop does nothing and only the task is told.
                                for(int i= 0; i < recordsPayLoad.length();i++){
                                    JSONObject jsonObject = recordsPayLoad.getJSONObject(i);
                                    String recordId = jsonObject.getJSONObject("body").getJSONObject("recordId").getString("id");
                                    Record record = AppData.getAppDataMethods().getRecordByID(recordId);
                                    if (null != record) {
                                        record.setFetchedInspectionHistory(true);
                                        record.setFetchingInspectionHistory(false);
                                    }
                                    else {
                                        Log.d("critical errr","critical error");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                } catch (Exception e) {
                    // Any failure while building the batch or request is reported straight to the
                    // task with no apiResponse.
                    AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                    accelaApiResponse.apiResponse = null;
                    accelaApiResponse.errorMessage = e.getMessage();
                    accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS;
                    fAccelaTask.onTaskCompleted(accelaApiResponse);

                }
            }//End method: run()
        };//end thread: t
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

    }//end method: getInspectionsV4InBatch

    /**
     * Searches the scheduled inspections of a record with a caller-built payload and reads at most
     * the first 100, at offset 0. If any come back, only the first is fetched in full through
     * getInspectionsV4InBatch, and that call tells the task; with none, the task gets this reply
     * directly. Either way the record is marked as fetched and a
     * NotificationScheduledInspectionReceived broadcast carries the record ID.
     */
    public static void getScheduledInspections(String recordID, JSONObject jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_SEARCH_INSPECTIONS;
        url = url.replace("OFFSET", "0");
        url = url.replace("LIMIT", "100");

        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final String fRecordID = recordID;
        final JSONObject fJPayLoad = jPayLoad;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl,MyAPICallingClass.MyAPICallingClassMethodPOST,fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            String code = "success";
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_SCHEDULED_INSPECTIONS_BY_RECORD_ID;

                            // Marked before parsing, so the flag is set even when the reply has no
                            // inspections array.
                            Record record = AppData.getAppDataMethods().getRecordByID(fRecordID);
                            if (null!=record){
                                record.setFetchedScheduledInspections(true);
                            }

                            //The first scheduled inspection is fetched in detail, which reports to the task
                            try {
                                // A reply without an inspections array throws here; the task is
                                // then not told, though the broadcast below still goes out with
                                // "success".
                                JSONArray jsonArray = apiResponse.getJSONArray("inspections");
                                // With no inspections the task is told here with this reply.
                                if (jsonArray.length()>0){
                                    ArrayList<String> arrayIds = new ArrayList<>();
                                    arrayIds.add(jsonArray.getJSONObject(0).getString("sequenceNumber"));
                                    // The detailed fetch reports under
                                    // TASK_ID_GET_INSPECTIONS_OF_RECORDS, not under this method's
                                    // own task ID.
                                    getInspectionsV4InBatch(arrayIds, new JSONArray(), fAccelaTask);
                                } else {fAccelaTask.onTaskCompleted(accelaApiResponse);}
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The broadcast is sent right away, before the detailed fetch of the
                            // first inspection has replied, so receivers may get it first.
                            map.put("message",code);
                            map.put("recordID", fRecordID);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent(AppConstants.NotificationScheduledInspectionReceived).putExtra("data",map));
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            // Precondition: the record with fRecordID is present in AppData, since
                            // this path calls it directly.
                            AppData.getAppDataMethods().getRecordByID(fRecordID).setFetchedScheduledInspections(true);
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_SCHEDULED_INSPECTIONS_BY_RECORD_ID;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            map.put("recordID", fRecordID);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent(AppConstants.NotificationScheduledInspectionReceived).putExtra("data",map));
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//End Method getScheduledInspections

    /**
     * Cancels one inspection with a DELETE request and hands the raw reply, or the error with its
     * text as errorMessage, on under TASK_ID_CANCEL_INSPECTION. Nothing local changes here, and
     * the task must be non-null.
     */
    public static void cancelInspections(String inspectionID, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_CANCEL_INSPECTION;
        url = url.replace("INSPECTION_ID", inspectionID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl,MyAPICallingClass.MyAPICallingClassMethodDELETE);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_CANCEL_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_CANCEL_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {
                }

            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//end method: cancelInspections

    /**
     * PUTs the payload to one record and tags both the reply and the error with the caller's
     * taskID, so one method serves several kinds of record update and each caller tells its result
     * apart by that ID. The task must be non-null.
     */
    public static void updateRecord(String recordID,JSONObject jPayload,int taskID,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPDATE_RECORD;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONObject fJPayLoad = jPayload;
        final int taskid = taskID;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT,fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = taskid;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = taskid;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End Method: updateRecord

    /**
     * PUTs the payload to one contact of a record, with both IDs substituted into the template,
     * and hands on the raw reply or the error under TASK_ID_UPDATE_RECORD_CONTACT. The task must
     * be non-null.
     */
    public static void updateRecordContact(String recordID, String contactID,JSONObject jPayLoad, AccelaTask accelatask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPDATE_RECORD_CONTACT;
        url = url.replace("RECORDID", recordID);
        url = url.replace("CONTACTID", contactID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelatask;
        final JSONObject fJPayload = jPayLoad;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT,fJPayload.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_CONTACT;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_CONTACT;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: updateRecordContact

    /**
     * Adds one contact to a record. The payload is wrapped in a one-element JSON array because the
     * body sent here is an array, unlike the object body of updateRecordContact.
     */
    public static void addRecordContact(String recordID,JSONObject jPayLoad, AccelaTask accelaTask){
        JSONArray jArray = new JSONArray();
        jArray.put(jPayLoad);
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_ADD_RECORD_CONTACT;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONArray fJPayload = jArray;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST,fJPayload.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_ADD_RECORD_CONTACT;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_ADD_RECORD_CONTACT;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End Method: addRecordContact

    /**
     * PUTs the payload to one address of a record, with record and address IDs substituted into
     * the template, and hands on the raw reply or the error under TASK_ID_UPDATE_RECORD_ADDRESS.
     * The task must be non-null.
     */
    public static void updateRecordAddress(String recordID, String addressID, JSONObject payload, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPDATE_RECORD_ADDRESS;
        url = url.replace("RECORDID", recordID);
        url = url.replace("ADDRESSID", addressID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        final JSONObject fPayload = payload;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT,fPayload.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_ADDRESS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_ADDRESS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End Method: updateRecordAddress

    /**
     * Downloads one document into its own directory under its file name through
     * MyAPICallingClass.downloadFile, without starting a thread here. Both outcomes clear the
     * document's downloading flag; only success marks it downloaded and calls onSuccess with an
     * empty JSON object. onFinish is not called on either path.
     */
    public static void downloadRecordDocument(Document document,AccelaTaskNew accelaTaskNew){

        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_DOWNLOAD_DOCUMENT;
        // The document's ID fills the DOCUMENTID token; the same template serves
        // downloadInspectionDocument.
        url = url.replace("DOCUMENTID", document.getId());
        MyAPICallingClass myAPICallingClass =  new MyAPICallingClass(url);
        myAPICallingClass.addHeaders("Authorization",accessToken);
        myAPICallingClass.downloadFile(document.getDocumentsDirectory(), document.getFileName(), new AppListeners.DownloadListener() {
            @Override
            public void onDownloaded(Response response) {
                document.setDownloadingFile(false);
                document.setFileDownloaded(true);
                accelaTaskNew.onSuccess(new JSONObject());
            }

            @Override
            public void onDownloadFailed(Response response) {
                document.setDownloadingFile(false);
                // The failure code is always 500, whatever the server returned. The message is the
                // HTTP reason text, empty when no reply arrived.
                accelaTaskNew.onFailure(response == null ? "" : response.message(),500);
            }
        });
    }//End Method: downloadRecordDocument

    /**
     * Downloads a document with AndroidNetworking into the given directory and file name, then
     * updates the matching Document found through the record in AppData. Both outcomes clear the
     * downloading flag, add one download attempt and publish a single-document live-data map
     * holding "success", the record ID and the document ID; only failure deletes the file. If the
     * record or document is not found, nothing is updated or published.
     */
    public static void downloadInspectionDocument(String recordID, String documentId, String documentsDirectory, String fileName,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_DOWNLOAD_DOCUMENT;
        url = url.replace("DOCUMENTID", documentId);
        Log.d("DownloadRecordDocument",url + " of record id: " + recordID);

        AndroidNetworking.download(url,documentsDirectory,fileName)
                .addHeaders("Accept","application/json")
                .addHeaders("Content-Type","application/json")
                .addHeaders("x-accela-appid", AccelaConstants.CLIENT_ID)
                .addHeaders("Authorization",accessToken)
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The record is looked up when the download ends, not when it starts, so
                        // it reflects whatever AppData holds at that moment.
                        Record record = null;
                        record = AppData.getAppDataMethods().getRecordByID(recordID);
                        if (record==null){ return;}
                        Document doc = record.getDocumentByID(documentId);
                        if (null==doc){ return;}

                        //Doc has been downloaded here
                        doc.setDownloadingFile(false);
                        // The attempt count rises on success as well as on failure, so it counts
                        // tries rather than errors.
                        doc.setDownloadAttempt(doc.getDownloadAttempt() + 1);

                        //preparing intent
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("message","success");
                        map.put("recordID", recordID);
                        map.put("documentID", documentId);
                        new Intent(AppConstants.NotificationSingleDocumentDataReceived).putExtra("data",map);
                        // The map's message is "success" on both paths; the outcome shows only in
                        // the Document's state.
                        AppNotifications.getInstance().setSingleDocumentReceivedLiveData(map);
                        Log.d("DownloadSuccess", "Download Success");
                    }

                    @Override
                    public void onError(ANError anError) {
                        Record record = null;
                        record = AppData.getAppDataMethods().getRecordByID(recordID);
                        if (record==null){ return;}
                        Document doc = record.getDocumentByID(documentId);
                        if (null==doc){ return;}

                        doc.setDownloadingFile(false);
                        doc.setDownloadAttempt(doc.getDownloadAttempt() + 1);
                        // On failure the Document's deleteFile is called, so no file is kept for a
                        // download that did not complete.
                        doc.deleteFile();

                        //preparing intent
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("message","success");
                        map.put("recordID", recordID);
                        map.put("documentID", documentId);
                        new Intent(AppConstants.NotificationSingleDocumentDataReceived).putExtra("data",map);
                        AppNotifications.getInstance().setSingleDocumentReceivedLiveData(map);
                        Log.d("DownloadError", anError.toString());
                    }
                });
    }//End Method: downloadInspectionDocument

    /**
     * Fetches the document list of a record and adds documents not yet known to the Record in
     * AppData, without starting a thread here. The record must be in AppData on both paths. Both
     * paths mark the record's documents as fetched, and the task, if given, gets the raw reply,
     * plus the error's message on failure.
     */
    public static void getRecordDocuments(String recordID,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_RECORD_DOCUMENTS;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final String fRecordID = recordID;
        final AccelaTask fAccelaTask = accelaTask;
        MyAPICallingClass API = new MyAPICallingClass(finalUrl);
        API.addHeaders("Authorization", accessToken);
        API.getResponse(new MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject apiResponse) {

                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.apiResponse = apiResponse;
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS;
                Record record = AppData.getAppDataMethods().getRecordByID(fRecordID);
                try {
                    JSONArray jsonArray = apiResponse.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jCurrentDocumentRecord = jsonArray.getJSONObject(i);

                        //For Audio Files type isn't present
                        if (!jCurrentDocumentRecord.has("type")) {
                            String fileName = jCurrentDocumentRecord.getString("fileName");
                            if (fileName.contains(".aac")){
                                jCurrentDocumentRecord.put("type", ".aac");
                            }
                            else {
                                continue;
                            }
                        }


                        // Documents are matched by ID, so one already on the record keeps its
                        // local state and only new IDs are added.
                        Document currentDocument = record.getDocumentByID(jCurrentDocumentRecord.getString("id"));
                        if (null == currentDocument) {
                            currentDocument = new Document(jCurrentDocumentRecord,record.getId(),record.getDocumentsDirectory());
                            // A null name is replaced with "" so later code can use the name
                            // without a null check.
                            if (currentDocument.getName()==null) {
                                currentDocument.setName("");
                            }
                            record.addDocument(currentDocument);
                        }
                    }
                    // Sorting runs only after a full parse; a failure part way leaves the added
                    // documents unsorted.
                    record.sortDocumentsByUploadedDate(false);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Set on any reply, parsed or not, so the record does not show the list as still
                // pending.
                record.setDocumentsFetched(true);
                if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
            }

            @Override
            public void onError(JSONObject error, int errorCode) {
                Record record = AppData.getAppDataMethods().getRecordByID(fRecordID);
                record.setDocumentsFetched(true);

                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.apiResponse = error;
                try {
                    // A missing message leaves errorMessage unset; the exception is only printed.
                    accelaApiResponse.errorMessage = error.getString("message");
                }catch (Exception e){
                    e.printStackTrace();
                }
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS;
                if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
            }
        });
    }//End Method: getRecordDocuments

    /**
     * Same flow as getRecordDocuments but for an inspection found through getInspectionByID, run
     * on a new thread. Both reply paths clear the inspection's fetching flag, tell the task if
     * given, and publish a record-documents live-data map: keyed by inspectionID on success and by
     * recordID, still holding the inspection ID, on error. Replies carry
     * TASK_ID_GET_RECORD_DOCUMENTS, the same ID the record method uses.
     */
    public static void getInspectionDocuments(String inspectionID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_DOCUMENTS;
        url = url.replace("INSPECTION_ID", inspectionID);
        final String finalUrl = url;
        final String fInspectionID = inspectionID;
        final AccelaTask fAccelaTask = accelaTask;

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS;
                            // The success path needs the inspection to be present in AppData, both
                            // for adding documents and for clearing its flag below.
                            Inspection inspection = AppData.getAppDataMethods().getInspectionByID(fInspectionID);
                            try {
                                JSONArray jsonArray = apiResponse.getJSONArray("result");
                                Log.d("DocumentRecordId", fInspectionID);
                                Log.d("Document", jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jCurrentDocumentRecord = jsonArray.getJSONObject(i);
                                    //For Audio Files type isn't present
                                    if (!jCurrentDocumentRecord.has("type")) {
                                        String fileName = jCurrentDocumentRecord.getString("fileName");
                                        if (fileName.contains(".aac")){
                                            jCurrentDocumentRecord.put("type", ".aac");
                                        }
                                        else {
                                            continue;
                                        }
                                    }
                                    //Files without an extension are skipped
                                    if (jCurrentDocumentRecord.has("fileName")){
                                        String fileNames = jCurrentDocumentRecord.getString("fileName");
                                        try {
                                            // The extension runs from the last dot, so "photo.jpg"
                                            // gives ".jpg". A name with no dot makes lastIndexOf
                                            // return -1, substring then throws, and the catch
                                            // skips the document.
                                            String ext = fileNames.substring(fileNames.lastIndexOf("."), fileNames.length());
                                            if (ext==null){
                                                continue;
                                            }
                                        }
                                        catch (Exception e){
                                            continue;
                                        }
                                    }
                                    // As for records, only IDs not already on the inspection
                                    // create new Document objects.
                                    Document currentDocument = inspection.getDocumentByID(jCurrentDocumentRecord.getString("id"));
                                    if (null == currentDocument) {
                                        currentDocument = new Document(jCurrentDocumentRecord, inspection.getId(), inspection.getDocumentsDirectory());
                                        if (currentDocument.getName() == null) {
                                            currentDocument.setName("");
                                        }
                                        inspection.addDocument(currentDocument);
                                    }
                                }

                            } catch (Exception ex) {
                            }
                            // Cleared on any parsed or unparsed reply, before the task and live
                            // data are told.
                            inspection.setFetchingDocuments(false);
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message","success");
                            map.put("inspectionID", fInspectionID);
                            new Intent(AppConstants.NotificationRecordDocumentsReceived).putExtra("data",map);
                            AppNotifications.getInstance().setRecordDocumentsReceivedLiveData(map);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            Inspection inspection = AppData.getAppDataMethods().getInspectionByID(fInspectionID);
                            if (inspection!=null){inspection.setFetchingDocuments(false);}
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            try {
                                // A missing message leaves errorMessage null, and that null then
                                // becomes the live-data message.
                                accelaApiResponse.errorMessage = error.getString("message");
                            } catch (Exception e) {

                            }
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}


                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",accelaApiResponse.errorMessage);
                            map.put("recordID", fInspectionID);
                            new Intent(AppConstants.NotificationRecordDocumentsReceived).putExtra("data",map);
                            AppNotifications.getInstance().setRecordDocumentsReceivedLiveData(map);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: getInspectionDocuments

    /**
     * Fetches one custom table of a record and stores the first table of the reply on the Record
     * in AppData, replacing any table with the same ID. A parse failure is swallowed; the task, if
     * given, gets the raw reply either way.
     */
    public static void getRecordCustomTable(String recordID, String customTableID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_RECORD_CUSTOMTABLE;
        url = url.replace("RECORDID", recordID);
        url = url.replace("CUSTOMTABLEID", customTableID);
        final String finalUrl = url;
        final String fRecordID = recordID;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_CUSTOMTABLE;
                            try {
                                JSONArray jsonResult = apiResponse.getJSONArray("result");
                                // Only the first table in result is used, even if the reply holds
                                // more.
                                JSONObject jsonCustomTable = jsonResult.getJSONObject(0);
                                Record record = AppData.getAppDataMethods().getRecordByID(fRecordID);
                                //An existing table with the same id is replaced
                                CustomTable customTable = record.getCustomTableByID(jsonCustomTable.getString("id"));
                                if (null != customTable) {
                                    record.getArrayCustomTables().remove(customTable);
                                }
                                // The fresh table is appended at the end, so a refreshed table
                                // moves behind the others in the list.
                                customTable = new CustomTable(jsonCustomTable);
                                record.getArrayCustomTables().add(customTable);
                            }
                           catch (Exception ex){
                           }

                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_CUSTOMTABLE;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//End method: getRecordCustomTable

    /**
     * Fetches the custom table metadata of a record, sorts it by display order and stores it on
     * the Record from AppData. A reply without result marks the meta as fetched without changing
     * it; an exception marks it as not fetched. Both reply paths tell the task, if given, and
     * publish a live-data map with the record ID.
     */
    public static void getCustomTablesMeta(String recordID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_RECORD_CUSTOMTABLE_META;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final String fRecordID = recordID;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_CUSTOMTABLE_META;
                            Record record = AppData.getAppDataMethods().getRecordByID(fRecordID);
                            ArrayList<CustomMeta> arrayCustomMetas = new ArrayList<CustomMeta>();
                            try {
                                if (accelaApiResponse.apiResponse.has("result")) {
                                    JSONArray jResponseArray = accelaApiResponse.apiResponse.getJSONArray("result");
                                    for (int i = 0; i < jResponseArray.length(); i++) {
                                        JSONObject jCurrentCustomTable = jResponseArray.getJSONObject(i);
                                        CustomMeta customMeta = new CustomMeta(jCurrentCustomTable);
                                        arrayCustomMetas.add(customMeta);
                                    }
                                    AppSortingMethods.sortCustomMetaByDisplayOrder(arrayCustomMetas,true);
                                    // The sorted list replaces the record's meta list as a whole.
                                    record.setArrayCustomTablesMeta(arrayCustomMetas);
                                }
                                record.setCustomTablesMetaFetched(true);

                            } catch (Exception ex) {
                                record.setCustomTablesMetaFetched(false);
                            }

                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The success path's message is "success" whatever the parse did;
                            // receivers read the record's fetched flag for the real outcome.
                            map.put("message","success");
                            map.put("recordID", fRecordID);
                            new Intent(AppConstants.NotificationCustomTableMetaDataReceived).putExtra("data",map);
                            AppNotifications.getInstance().setCustomTableMetaDataReceivedLiveData(map);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_CUSTOMTABLE_META;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            map.put("recordID", fRecordID);
                            new Intent(AppConstants.NotificationCustomTableMetaDataReceived).putExtra("data",map);
                            AppNotifications.getInstance().setCustomTableMetaDataReceivedLiveData(map);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }//End method: getCustomTablesMeta

    /**
     * Like getCustomTablesMeta but for custom forms, with one difference: here a reply without
     * result throws, so the meta is marked as not fetched rather than fetched.
     */
    public static void getCustomFormsMeta(String recordID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_RECORD_CUSTOMFORM_META;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final String fRecordID = recordID;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_CUSTOMFORM_META;
                            Record record = AppData.getAppDataMethods().getRecordByID(fRecordID);
                            ArrayList<CustomMeta> arrayCustomFormsMeta = new ArrayList<CustomMeta>();
                            try {
                                JSONArray jsonArray = accelaApiResponse.apiResponse.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jCurrentMeta = jsonArray.getJSONObject(i);
                                    CustomMeta customFormMeta = new CustomMeta(jCurrentMeta);
                                    arrayCustomFormsMeta.add(customFormMeta);
                                }
                                AppSortingMethods.sortCustomMetaByDisplayOrder(arrayCustomFormsMeta,true);
                                // The sorted list replaces the record's form meta list, and the
                                // fetched flag is set only after that.
                                record.setArrayCustomFormsMeta(arrayCustomFormsMeta);

                                record.setCustomFormsMetaFetched(true);

                            } catch (Exception ex) {
                                record.setCustomFormsMetaFetched(false);
                            }

                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message","success");
                            map.put("recordID", fRecordID);
                            new Intent(AppConstants.NotificationCustomFormMetaDataReceived).putExtra("data",map);
                            AppNotifications.getInstance().setCustomFormMetaDataLiveData(map);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_CUSTOMFORM_META;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            map.put("recordID", fRecordID);
                            new Intent(AppConstants.NotificationCustomFormMetaDataReceived).putExtra("data",map);
                            AppNotifications.getInstance().setCustomFormMetaDataLiveData(map);
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        t.start();
    }//End Method: getCustomFormsMeta

    /**
     * PUTs an array of custom form values to a record and hands on the raw reply or the error
     * under TASK_ID_UPDATE_RECORD_CUSTOMFORMS. Nothing is stored locally, and the task must be
     * non-null.
     */
    public static void updateRecordCustomForms(String recordID, JSONArray jPayload, AccelaTask acceaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPDATE_RECORD_CUSTOMFORMS;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = acceaTask;
        final JSONArray fPayload = jPayload;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT,fPayload.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMFORMS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMFORMS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: updateRecordCustomForms

    /**
     * PUTs an array of custom table rows to a record and hands on the raw reply or the error under
     * TASK_ID_UPDATE_RECORD_CUSTOMTABLES. Nothing is stored locally, and the task must be
     * non-null.
     */
    public static void updateReordCustomTables(String recordID, JSONArray jPayload, AccelaTask acceaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPDATE_RECORD_CUSTOMTABLES;
        url = url.replace("RECORDID", recordID);
        final String finalUrl = url;
        final AccelaTask fAccelaTask = acceaTask;
        final JSONArray fPayload = jPayload;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT,fPayload.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMTABLES;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMTABLES;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: updateReordCustomTables

    /**
     * Fetches open inspection dates for a record and inspection type from startDate, paged by
     * limit and offset, each substituted into the template as given. The raw reply goes to the
     * task under TASK_ID_AVAILABLE_INSPECTION_DATES; the task must be non-null.
     */
    public static void getAvailableInspectionDates(String recordId, String inspectionTypeId, String startDate, String limit, String offset, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_AVAILABLE_INSPECTION_DATES;
        url = url.replace("RECORDID",recordId);
        url = url.replace("INSPECTIONTYPEID",inspectionTypeId);
        url = url.replace("STARTDATE",startDate);
        url = url.replace("LIMIT",limit);
        url = url.replace("OFFSET",offset);
        // The two validate flags are appended with "&", so the template must already contain a "?"
        // query part for the URL to stay valid.
        url = url + "&validateScheduleNumOfDays=true&validateCutOffTime=true";
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);

                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_AVAILABLE_INSPECTION_DATES;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_AVAILABLE_INSPECTION_DATES;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: getAvailableInspectionDates

    /**
     * PUTs a new schedule for one inspection and hands on the raw reply or the error under
     * TASK_ID_RESCHEDULE_INSPECTION. Local inspection data is not changed here.
     */
    public static void rescheduleInspection(String inspectionID, JSONObject jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_RESCHEDULE_INSPECTION;
        url = url.replace("INSPECTIONID", inspectionID);
        final JSONObject fJPayload = jPayLoad;
        final String finalUrl = url;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT, fJPayload.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_RESCHEDULE_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_RESCHEDULE_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//end method: rescheduleInspection

    /**
     * POSTs a new inspection request built by the caller and hands on the raw reply or the error
     * under TASK_ID_SCHEDULE_INSPECTION. The task must be non-null.
     */
    public static void scheduleInspection(JSONObject jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_SCHEDULE_INSPECTION;
        final String finalUrl = url;
        final JSONObject fJPayLoad = jPayLoad;
        final AccelaTask fAccelaTask = accelaTask;

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SCHEDULE_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_SCHEDULE_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//end method: scheduleInspection

    /**
     * Fetches an inspection's checklists without starting a thread here and adds each one to the
     * Inspection from AppData, which must be present. The fetched and fetching flags are set only
     * after a full parse; a failure leaves them as they were. The task is told on both paths and
     * must be non-null.
     */
    public static void getInspectionChecklists(String inspectionID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_CHECKLISTS;
        url = url.replace("INSPECTIONID", inspectionID);
        final String finalUrl = url;
        final String fInspectionID = inspectionID;
        final AccelaTask fAccelaTask = accelaTask;
        MyAPICallingClass API = new MyAPICallingClass(finalUrl);
        API.addHeaders("Authorization", accessToken);
        API.getResponse(new MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject apiResponse) {
                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.apiResponse = apiResponse;
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_CHECKLISTS;
                Inspection inspection = AppData.getAppDataMethods().getInspectionByID(fInspectionID);
                try {
                    JSONArray jsonArray = accelaApiResponse.apiResponse.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jCurrentCheckList = jsonArray.getJSONObject(i);
                        Checklist checklist = new Checklist(jCurrentCheckList);
                        inspection.addChecklist(checklist);
                    }
                    inspection.setChecklistsFetched(true);
                    inspection.setFetchingChecklists(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fAccelaTask.onTaskCompleted(accelaApiResponse);
            }

            @Override
            public void onError(JSONObject error, int errorCode) {
                Inspection inspection = AppData.getAppDataMethods().getInspectionByID(fInspectionID);
                // A failed request marks the checklists as not fetched and no fetch in progress.
                inspection.setChecklistsFetched(false);
                inspection.setFetchingChecklists(false);
                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.apiResponse = error;
                accelaApiResponse.errorMessage = error.toString();
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_CHECKLISTS;
                fAccelaTask.onTaskCompleted(accelaApiResponse);
            }
        });
    }//End method: getInspectionChecklists

    /**
     * Posts one batch of up to 25 status requests and adds each returned Status to its checklist
     * item. Entry i of arrayIDsOfCIandCIS holds the inspection, checklist and item IDs of batch
     * entry i, so result i is matched to that item. Each reply or error passes the lowered call
     * count to onFetchedChecklistsAndDetails.
     */
    private static void getChecklistItemStatusesInBatch(JSONArray jPayload, List<ArrayList<String>> arrayIDsOfCIandCIS, AccelaChecklistTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final JSONArray fJPayLoad = jPayload;
        final AccelaChecklistTask fAccelaChecklistTask = accelaTask;
        // Raised before the request goes out, so a reply can never lower the count before its own
        // call has been counted.
        AccelaAPIs.checklistCallCount.incrementAndGet();

            MyAPICallingClass API = new MyAPICallingClass(url, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
            API.addHeaders("Authorization", accessToken);
            API.getResponse(new MyAPICallingClassListener() {
                @Override
                public void onResponse(JSONObject apiResponse) {
                    try {
                        // Lowered first, so the count stays right even when the parse below
                        // throws; such a throw skips the listener for this reply.
                        int remaining = AccelaAPIs.checklistCallCount.decrementAndGet();
                        if (apiResponse.has("result")) {
                            JSONArray jsonArray = apiResponse.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getJSONObject(i).has("result")) {
                                    JSONArray jsonArrayStatus = jsonArray.getJSONObject(i).getJSONArray("result");
                                    for (int j = 0; j < jsonArrayStatus.length(); j++) {
                                        JSONObject jsonObject = jsonArrayStatus.getJSONObject(j);
                                        Status status = new Status(jsonObject);
                                        // The item is reached through the inspection that
                                        // getInspectionByID gives, as the items were, then its
                                        // checklist, then the item itself. Each lookup must
                                        // succeed; an exception here skips the remaining statuses
                                        // and the listener call below.
                                        AppData.getAppDataMethods()
                                                .getInspectionByID(arrayIDsOfCIandCIS.get(i).get(0))
                                                .getChecklistByID(arrayIDsOfCIandCIS.get(i)
                                                .get(1))
                                                .getChecklistItemByID(arrayIDsOfCIandCIS.get(i).get(2))
                                                .addStatus(status);
                                    }
                                }
                            }
                        }
                        fAccelaChecklistTask.onFetchedChecklistsAndDetails(remaining);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onError(JSONObject error, int errorCode) {
                    // An error passes the lowered count too, so a failed batch still moves the
                    // count toward 0.
                    fAccelaChecklistTask.onFetchedChecklistsAndDetails(AccelaAPIs.checklistCallCount.decrementAndGet());
                }
            });
    }

    /**
     * Loads the items of one checklist and starts the checklist call count for this round. The
     * checklist is found through getInspectionByID and must already be loaded there. A checklist
     * without items is reported through noChecklistFound, a failed request through onFailed.
     */
    public static void getInspectionChecklistItems(String inspectionID, String checkListID, AccelaChecklistTask accelaChecklistTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_CHECKLISTS_ITEMS;
        // Set rather than raised: a new round starts at 1, for this request, and drops any count
        // left from an earlier round.
        checklistCallCount.set(1);
        url = url.replace("INSPECTIONID", inspectionID);
        url = url.replace("CHECKLISTID", checkListID);
        final String finalUrl = url;
        final String fInspectionID = inspectionID;
        final String fCheckListID = checkListID;
        final AccelaChecklistTask fAccelaChecklistTask = accelaChecklistTask;
        ArrayList<ArrayList<String>> arrayIDsOfCIandCIS = new ArrayList<>();
        MyAPICallingClass API = new MyAPICallingClass(finalUrl);
        API.addHeaders("Authorization", accessToken);
        API.getResponse(new MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject APIResponse) {
                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.apiResponse = APIResponse;
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_CHECKLIST_ITEMS;
                Checklist checklist = AppData.getAppDataMethods().getInspectionByID(fInspectionID).getChecklistByID(fCheckListID);
                try {
                    JSONArray jsonArray = accelaApiResponse.apiResponse.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jCurrentCheckListItem = jsonArray.getJSONObject(i);
                        JSONObject temp = jCurrentCheckListItem.getJSONObject("checklistItem");
                        //Separator items are skipped
                        if (temp.getString("value").startsWith("-----")){
                            continue;
                        }
                        ChecklistItem checklistItem = new ChecklistItem(jCurrentCheckListItem);
                        checklistItem.setInspectionId(inspectionID);
                        checklist.addChecklistItem(checklistItem);
                        // Each kept item adds a triple of inspection ID, checklist ID and item ID,
                        // in the order the status batches later use.
                        ArrayList<String> arrayStringIDs = new ArrayList<String>();
                        arrayStringIDs.add(checklist.getInspectionId());
                        arrayStringIDs.add(checklist.getId());
                        arrayStringIDs.add(checklistItem.getId());
                        arrayIDsOfCIandCIS.add(arrayStringIDs);
                    }
                    AppSortingMethods.sortChecklistItemsByDisplayOrder(checklist.getArrayChecklistItems(), true);
                    checklist.setChecklistItemsFetched(true);
                    checklist.setFetchingChecklistItems(false);
                } catch (Exception e) {
                    // A parse failure keeps the triples collected so far, so statuses are still
                    // fetched for the items read before it.
                    checklist.setChecklistItemsFetched(false);
                    checklist.setFetchingChecklistItems(false);
                }
                // This path calls noChecklistFound without onFetchedChecklistsAndDetails, and the
                // count stays at 1.
                if (arrayIDsOfCIandCIS.isEmpty()) {
                    fAccelaChecklistTask.noChecklistFound();
                    return;
                }
                // Status batches are started first, so their counts are added before this
                // request's own count is removed.
                AccelaAPIs.getCheckListItemDetail(arrayIDsOfCIandCIS, fAccelaChecklistTask);
                // If the batch replies come after this line, 30 items give two batches that raise
                // the count from 1 to 3, this call lowers it to 2, and the batch replies bring it
                // to 1 and then 0.
                fAccelaChecklistTask.onFetchedChecklistsAndDetails(AccelaAPIs.checklistCallCount.decrementAndGet());
            }

            @Override
            public void onError(JSONObject error, int errorCode) {
                // The listener gets the error's message when present, otherwise the whole error
                // JSON as text, with the error code.
                fAccelaChecklistTask.onFailed(error.optString("message", error.toString()), errorCode);
            }
        });
    }//End method: getInspectionChecklistItems

    /**
     * Batches still pending in the current getChecklistItemDocumentsInBatch round; reset at the
     * start of each round and lowered once per batch reply.
     */
    static int checklistItemDocBatchCounter = 0;
    /**
     * Fetches the documents of every item of the checklist selected in ChecklistManager, 25 items
     * per batch request. Each batch reply lowers checklistItemDocBatchCounter and passes it to
     * onFetchedChecklistsAndDetails, so 0 marks the last batch. A checklist without items sends
     * nothing and never calls the listener.
     */
    public static void getChecklistItemDocumentsInBatch(AccelaChecklistTask accelaChecklistTask) {
        Checklist checklist = ChecklistManager.getInstance().getSelectedChecklist();
        final ArrayList<ChecklistItem> arrayChecklistItems = checklist.getArrayChecklistItems();
        int NUMBER_OF_BATCH = 25;
        checklistItemDocBatchCounter = 0;
        // For 60 items the batches cover [0,25), [25,50) and [50,60), because the end is cut to
        // the list size.
        for (int currentItemBatchStartingIndex = 0; currentItemBatchStartingIndex < arrayChecklistItems.size(); currentItemBatchStartingIndex += NUMBER_OF_BATCH) {
            checklistItemDocBatchCounter++;
            JSONArray jPayLoad = new JSONArray();
            int currentBatchEndingIndex = currentItemBatchStartingIndex + NUMBER_OF_BATCH;
            if (currentBatchEndingIndex > arrayChecklistItems.size()) {
                currentBatchEndingIndex = arrayChecklistItems.size();
            }
            // subList is a view of the checklist's own list, so that list must not be structurally
            // changed while these batches are pending.
            final List<ChecklistItem> currentBatchArrayListItems = arrayChecklistItems.subList(currentItemBatchStartingIndex, currentBatchEndingIndex);
            for (ChecklistItem item : currentBatchArrayListItems) {
                JSONObject jCustomObject = new JSONObject();
                String relativeUrl = AccelaConstants.URL_GET_INSPECTION_CHECKLIST_ITEM_DOCUMENTS;
                // The three braced tokens are filled per item; only the item ID differs between
                // entries of a batch.
                relativeUrl = relativeUrl.replace("{inspectionId}", checklist.getInspectionId());
                relativeUrl = relativeUrl.replace("{checklistId}", checklist.getId());
                relativeUrl = relativeUrl.replace("{checklistItemId}", item.getId());
                try {
                    jCustomObject.put("method", "GET");
                    jCustomObject.put("relativeUrl", relativeUrl);
                    jPayLoad.put(jCustomObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AccelaAPIs.callChecklistItemDocumentsInBatch(currentBatchArrayListItems, jPayLoad.toString(), new AccelaTask() {
                @Override
                public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
                    // If every batch reply comes after the loop, 60 items give counts 3, then 2, 1
                    // and 0.
                    checklistItemDocBatchCounter--;
                    accelaChecklistTask.onFetchedChecklistsAndDetails(checklistItemDocBatchCounter);
                }
            });
        }
    }

    /**
     * Posts one documents batch and adds the returned documents to the items of that batch,
     * matching result i to item i. Documents get an empty owner ID and the checklist item
     * documents directory. The task always receives null, on success, parse failure and error
     * alike, so it only counts replies.
     */
    private static void callChecklistItemDocumentsInBatch(final List<ChecklistItem> arrayChecklistItems, String fPayLoad, AccelaTask accelaTask) {
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fPayLoad);
        API.addHeaders("Authorization", accessToken);
        final AccelaTask fAccelatask = accelaTask;
        API.getResponse(new MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject jAPIResponse) {
                try {
                    if (jAPIResponse.has("result")) {
                        JSONArray jArrayResponseMainArray = jAPIResponse.getJSONArray("result");
                        for (int i = 0; i < jArrayResponseMainArray.length(); i++) {
                            JSONObject jCurrentObjMainArray = jArrayResponseMainArray.getJSONObject(i);
                            if (jCurrentObjMainArray.has("result")) {
                                JSONArray jDocsArray = jCurrentObjMainArray.getJSONArray("result");
                                ChecklistItem checklistItem = arrayChecklistItems.get(i);
                                for (int j = 0; j < jDocsArray.length(); j++) {
                                    JSONObject jCurrentDocument = jDocsArray.getJSONObject(j);
                                    // The empty string takes the place of the owner ID that record
                                    // and inspection documents pass here.
                                    Document document = new Document(jCurrentDocument, "", AppFilePaths.getAppFilePath().getChecklistItemDocumentsDir());
                                    checklistItem.addDocument(document);
                                }
                                // The server count is the item's total after the adds, so
                                // documents the item already held are counted too.
                                checklistItem.setServerDocumentsSize(checklistItem.getDocuments().size());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fAccelatask.onTaskCompleted(null);
            }

            @Override
            public void onError(JSONObject error, int errorCode) {
                fAccelatask.onTaskCompleted(null);
            }
        });
    }

    /**
     * Splits the triples into batches of at most 25 status requests and starts one
     * getChecklistItemStatusesInBatch per batch. It takes triples off the front of a copy, so the
     * caller's list is not changed. For 30 triples the first batch takes 25 and the second, with
     * batchCount cut to the 5 left, takes 5.
     */
    private static void getCheckListItemDetail(ArrayList<ArrayList<String>> arrayIDsOfCIandCIS, AccelaChecklistTask accelaTask) {
        ArrayList<ArrayList<String>> arrayListStrings = new ArrayList<ArrayList<String>>(arrayIDsOfCIandCIS);
        int batchCount = 25;
        try{
            while (arrayListStrings.size() > 0) {
                // Once cut, batchCount stays at the smaller value, which is always the last batch
                // since the list only shrinks.
                if (arrayListStrings.size() < batchCount) {
                    batchCount = arrayListStrings.size();
                }
                List<ArrayList<String>> currentBatchArrayLists = new ArrayList<ArrayList<String>>();
                JSONArray JPayload = new JSONArray();
                for (int i = 0; i < batchCount; i++) {
                    JSONObject JActualCallDetails = new JSONObject();
                    String url = AccelaConstants.URL_GET_INSPECTION_CHECKLIST_ITEM_STATUSES;
                    url = url.replace("INSPECTIONID", arrayListStrings.get(0).get(0));
                    url = url.replace("CHECKLISTID", arrayListStrings.get(0).get(1));
                    url = url.replace("CHECKLISTITEMID", arrayListStrings.get(0).get(2));
                    JActualCallDetails.put("relativeUrl", url);
                    JActualCallDetails.put("method", "GET");
                    JPayload.put(JActualCallDetails);
                    currentBatchArrayLists.add(arrayListStrings.get(0));
                    arrayListStrings.remove(0);
                }
                // Each call raises checklistCallCount before its request, so all batches are
                // counted before this method returns.
                getChecklistItemStatusesInBatch(JPayload, currentBatchArrayLists,accelaTask);
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }

    /**
     * Fetches the statuses of one checklist item on a new thread, adds them to that item, then
     * gives the same status list to every item of the checklist. It reports to the task, if any,
     * and by a local NotificationInspectionChecklistItemStatusesReceived broadcast carrying the
     * inspection, checklist and item IDs.
     */
    public static void getInspectionChecklistItemStatuses(String inspectionID, String checklistID, String checklistItemID, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GET_INSPECTION_CHECKLIST_ITEM_STATUSES;
        url = url.replace("INSPECTIONID", inspectionID);
        url = url.replace("CHECKLISTID", checklistID);
        url = url.replace("CHECKLISTITEMID", checklistItemID);
        final String finalUrl = url;
        final String fInspectionID = inspectionID;
        final String fCheckListID = checklistID;
        final String fCheckListItemID = checklistItemID;
        final AccelaTask fAccelaTask = accelaTask;

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl);
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject jAPIResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = jAPIResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_CHECKLIST_ITEM_STATUSES;
                            // The inspection, checklist and item must all be present in AppData;
                            // the lookups run before the try below.
                            Checklist checklist = AppData.getAppDataMethods().getInspectionByID(fInspectionID).getChecklistByID(fCheckListID);
                            ChecklistItem checklistItem = checklist.getChecklistItemByID(fCheckListItemID);
                            ArrayList<Status> arrayStatus = new ArrayList<Status>();
                            try {
                                JSONArray jsonArray = jAPIResponse.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jCurrentStatus = jsonArray.getJSONObject(i);
                                    Status status = new Status(jCurrentStatus);
                                    checklistItem.addStatus(status);
                                    arrayStatus.add(status);
                                }

                                //Every item of the checklist gets the same statuses
                                for (int i = 0; i < checklist.getArrayChecklistItems().size(); i++) {
                                    ChecklistItem clItem = checklist.getArrayChecklistItems().get(i);
                                    clItem.setArrayListStatuses(arrayStatus);
                                }
                            }
                            catch (Exception ex){
                                Log.d("checklist",ex.getMessage());
                            }

                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The success broadcast says "success" even when the parse above
                            // failed and was only logged.
                            map.put("message","success");
                            map.put("inspectionID", fInspectionID);
                            map.put("checkListID", fCheckListID);
                            map.put("checkListItemID", fCheckListItemID);
                            Intent localIntent = new Intent(AppConstants.NotificationInspectionChecklistItemStatusesReceived);
                            localIntent.putExtra("data",map);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(localIntent);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            Checklist checklist = AppData.getAppDataMethods().getInspectionByID(fInspectionID).getChecklistByID(fCheckListID);
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_INSPECTION_CHECKLIST_ITEM_STATUSES;
                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            map.put("inspectionID", fInspectionID);
                            map.put("checkListID", fCheckListID);
                            map.put("checkListItemID", fCheckListItemID);
                            Intent localIntent = new Intent(AppConstants.NotificationInspectionChecklistItemStatusesReceived);
                            localIntent.putExtra("data",map);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(localIntent);
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: getInspectionChecklistItemStatuses

    /**
     * Fetches, in one batch, the custom form and its metadata for each listed checklist item and
     * attaches them to the items. Several such batches can run for one checklist: each records its
     * outcome under batchID in the hasTableBatchStatus map of AppData, and a reply goes on only
     * when no value in that map is null. Then it sets the checklist's flags, tells the task and
     * broadcasts; if any batch failed, every item's forms and metas are cleared first.
     */
    public static void getInspectionChecklistItemsCustomFormsAndCustomFormMeta(ArrayList<ArrayList<String>> arrayListIDsArray,String inspectionID, String checklistID, int batchID,AccelaTask accelaTask){
        JSONArray jArrayForCustomFormsAndMeta = new JSONArray();
        try{
            // The meta request is the form URL plus "/meta", so the two entries of a pair differ
            // only in that suffix.
            String CUSTOMFORMMETAURL = "meta";
            //Each checklist item gets two batch calls: its custom form and the form's meta
            for (int i = 0; i < arrayListIDsArray.size(); i++){
                // Each triple holds inspection, checklist and item IDs in that order, as
                // getInspectionChecklistItems builds them.
                ArrayList<String> arraySpecificCheckListItem = new ArrayList<String>(arrayListIDsArray.get(i));
                JSONObject jCustomPObject = new JSONObject();
                jCustomPObject.put("method", "GET");
                String basicUrl = AccelaConstants.URL_GET_CHECKLIST_CUSTOMFORM;
                basicUrl = basicUrl.replace("INSPECTIONID", arraySpecificCheckListItem.get(0));
                basicUrl = basicUrl.replace("CHECKLISTID", arraySpecificCheckListItem.get(1));
                basicUrl = basicUrl.replace("CHECKLISTITEMID", arraySpecificCheckListItem.get(2));
                jCustomPObject.put("relativeUrl", basicUrl);
                jArrayForCustomFormsAndMeta.put(jCustomPObject);
                jCustomPObject = new JSONObject();
                jCustomPObject.put("method", "GET");
                basicUrl = basicUrl + "/" + CUSTOMFORMMETAURL;
                jCustomPObject.put("relativeUrl",basicUrl);
                jArrayForCustomFormsAndMeta.put(jCustomPObject);
            }
        }
        catch (Exception ex){
            if (Common.IS_DEBUGMODE_ON){Log.d("", ex.getMessage());}
        }

        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final String fInspectionID = inspectionID;
        final String fCheckListID = checklistID;
        final AccelaTask fAccelaTask = accelaTask;
        final ArrayList<ArrayList<String>> farrayListIDsArray = arrayListIDsArray;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, jArrayForCustomFormsAndMeta.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);

                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_CHECKLIST_CUSTOMFORMS_AND_META;
                            // The inspection and checklist must be present in AppData for both
                            // reply paths.
                            Checklist checklist = AppData.getAppDataMethods().getInspectionByID(fInspectionID).getChecklistByID(fCheckListID);
                            String code = "success";
                            try {
                                JSONArray jArrayResponseMainArray = apiResponse.getJSONArray("result");
                                int onArrayIDs = 0;

                                // Results come in pairs: with two items, entries 0 and 1 belong to
                                // item 0 and entries 2 and 3 to item 1. i is advanced a second
                                // time inside the loop, and onArrayIDs counts the pairs.
                                for (int i = 0; i < jArrayResponseMainArray.length(); i++) {

                                    ArrayList<String> arraySpecificCheckListItem = new ArrayList<String>(farrayListIDsArray.get(onArrayIDs));
                                    ChecklistItem checklistItem = checklist.getChecklistItemByID(arraySpecificCheckListItem.get(2));

                                    JSONObject jCurrentObjMainArray = jArrayResponseMainArray.getJSONObject(i);
                                    if (jCurrentObjMainArray.has("result")) {

                                        JSONArray jCustomFormArray = jCurrentObjMainArray.getJSONArray("result");
                                        // Only the first form and the first meta in each result
                                        // are used.
                                        JSONObject jCustomForm = jCustomFormArray.getJSONObject(0);
                                        CustomForm customForm = new CustomForm(jCustomForm);
                                        checklistItem.addCustomForm(customForm);
                                    }

                                    jCurrentObjMainArray = jArrayResponseMainArray.getJSONObject(++i);
                                    if (jCurrentObjMainArray.has("result")) {
                                        JSONArray jCustomFormArray = jCurrentObjMainArray.getJSONArray("result");
                                        JSONObject jCustomForm = jCustomFormArray.getJSONObject(0);
                                        CustomMeta customMeta = new CustomMeta(jCustomForm);
                                        checklistItem.addCustomFormMeta(customMeta);
                                    }
                                    onArrayIDs++;
                                }
                                // true marks this batch as fully parsed; any exception records
                                // false instead.
                                AppData.getData().hasTableBatchStatus.put(batchID, true);
                            } catch (Exception ex) {
                                Log.d("checklist",ex.getMessage());
                                AppData.getData().hasTableBatchStatus.put(batchID, false);
                                code = "error";
                            }

                            //Nothing more is done until every batch has reported
                            for(Integer local : AppData.getData().hasTableBatchStatus.keySet()){
                                // A null value counts as a batch not yet reported, and this reply
                                // then stops here without touching flags or telling anyone.
                                if (AppData.getData().hasTableBatchStatus.get(local) == null){
                                    return;
                                }
                            }
                            boolean isSuccess = true;
                            for (Integer local : AppData.getData().hasTableBatchStatus.keySet()) {
                                if (!AppData.getData().hasTableBatchStatus.get(local)) {
                                    isSuccess = false;
                                    break;
                                }
                            }
                            // One failed batch clears forms and metas on every item of the
                            // checklist, including items that other batches filled.
                            if (!isSuccess){
                                for (int i = 0; i < checklist.getArrayChecklistItems().size(); i++){
                                    ChecklistItem checklistItem = checklist.getArrayChecklistItems().get(i);
                                    if (checklistItem.getArrayCustomForms()!=null){
                                        checklistItem.getArrayCustomForms().clear();
                                    }
                                    if (checklistItem.getArrayCustomFormsMeta()!=null){
                                        checklistItem.getArrayCustomFormsMeta().clear();
                                    }
                                }
                                checklist.setFetchedChecklistItemCustomFormsAndMeta(false);
                            }
                            else{
                                checklist.setFetchedChecklistItemCustomFormsAndMeta(true);
                            }

                            if (null!=fAccelaTask){fAccelaTask.onTaskCompleted(accelaApiResponse);}

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",code);
                            map.put("inspectionID", fInspectionID);
                            map.put("checkListID", fCheckListID);
                            Intent localIntent = new Intent(AppConstants.NotificationInspectionChecklistItemCustomFormsAndMetaReceived);
                            localIntent.putExtra("data",map);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(localIntent);
                            // The fetching flag is cleared last, after the task and the broadcast.
                            checklist.setFetchingChecklistItemCustomFormsAndMeta(false);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            // An error clears the checklist and reports at once;
                            // hasTableBatchStatus is not updated for this batch.
                            Checklist checklist = AppData.getAppDataMethods().getInspectionByID(fInspectionID).getChecklistByID(fCheckListID);
                            for (int i = 0; i < checklist.getArrayChecklistItems().size(); i++){
                                ChecklistItem checklistItem = checklist.getArrayChecklistItems().get(i);
                                if (checklistItem.getArrayCustomForms()!=null){
                                    checklistItem.getArrayCustomForms().clear();
                                }
                                if (checklistItem.getArrayCustomFormsMeta()!=null){
                                    checklistItem.getArrayCustomFormsMeta().clear();
                                }
                            }
                            checklist.setFetchedChecklistItemCustomFormsAndMeta(false);
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GET_CHECKLIST_CUSTOMFORMS_AND_META;
                            if (null!=fAccelaTask){
                                fAccelaTask.onTaskCompleted(accelaApiResponse);
                            }

                            //preparing intent
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("message",error.toString());
                            map.put("inspectionID", fInspectionID);
                            map.put("checkListID", fCheckListID);
                            Intent localIntent = new Intent(AppConstants.NotificationInspectionChecklistItemCustomFormsAndMetaReceived);
                            localIntent.putExtra("data",map);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(localIntent);
                            checklist.setFetchingChecklistItemCustomFormsAndMeta(false);
                        }
                    });
                }
                catch (Exception e){
                    if (Common.IS_DEBUGMODE_ON){Log.d("", e.getMessage());}
                }

            }
        };
        t.start();
    }//End method: getInspectionChecklistItemsCustomFormsAndCustomFormMeta

    /**
     * Posts a caller-built batch of checklist item updates and hands the raw reply or the error on
     * under TASK_ID_UPDATE_CHECKLITSTS_ITEMS. Nothing local changes, and the task must be
     * non-null.
     */
    public static void updateChecklistItems(JSONArray jPayLoad, AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_BATCH;
        final String finalUrl = url;
        final JSONArray fJPayLoad = jPayLoad;
        final AccelaTask fAccelaTask = accelaTask;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPOST, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_CHECKLITSTS_ITEMS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            accelaApiResponse.errorMessage = error.toString();
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPDATE_CHECKLITSTS_ITEMS;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End Method: updateChecklistItems

    /**
     * Uploads a file as multipart/form-data with HttpURLConnection on a new thread, then hands one
     * shared AccelaApiResponse to the task on the main thread through a Handler. The body has two
     * parts: the file under the name uploadedFile and the strObject text under fileInfo. Every
     * outcome posts the same runnable, so the task is called once, with apiResponse set only on
     * HTTP 200 and errorMessage set otherwise.
     */
    public static void postDocumentV4(AccelaTask accelaTask, String url, final String strFilename, final String docType, final byte[] file, final String strObject) {
        final String finalurl = url;
        final AccelaTask fAcceaTask = accelaTask;
        final byte[] fFile = file;
        final String fStrFilename = strFilename;
        final String fstrObject = strObject;
        final String fDocType = docType;
        // Created once, filled in by the upload thread, and read by the runnable when the Handler
        // runs it.
        final AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
        accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_UPLOAD_DOCUMENT;
        // The main Looper's Handler makes onTaskCompleted run on the main thread, whichever thread
        // did the upload.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnableSuceess = new Runnable() {
            @Override
            public void run() {
                fAcceaTask.onTaskCompleted(accelaApiResponse);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    //Prepping Payload
                    String twoHyphens = "--";
                    String crlf = "\r\n";
                    // The same boundary text is used in the body and in the Content-Type header;
                    // the two must match for the server to split the parts.
                    String boundary = "----WebKitFormBoundarykCcPg9ZkcXRiojfD";
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // With a null file nothing is written, so the POST goes out with an empty
                    // body.
                    if (fFile!=null) {
                        //Adding first boundary
                        byteStream.write((twoHyphens + boundary + crlf).getBytes());
                        //Adding information for first file
                        byteStream.write(("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\"" + fStrFilename + "\"" + crlf).getBytes());
                        byteStream.write(("Content-Type: " + fDocType +  crlf + crlf).getBytes());
                        //Adding File
                        byteStream.write(fFile);
                        byteStream.write(crlf.getBytes());
                        //Adding boundary for second part
                        byteStream.write((twoHyphens + boundary + crlf).getBytes());
                        //Adding second part information
                        byteStream.write(("Content-Disposition: form-data; name=\"fileInfo\";" + crlf + crlf).getBytes());
                        // The fileInfo part holds the JSON text built by the upload methods, a
                        // one-element array with fileName, type and description.
                        byteStream.write((fstrObject + crlf).getBytes());
                        //Ending Boundary
                        byteStream.write((crlf + twoHyphens + boundary + twoHyphens).getBytes());
                        //End Payload Prepping
                    }

                    // Opened and used on the upload thread, since HttpURLConnection blocks while
                    // sending and reading.
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(finalurl).openConnection();
                    urlConnection.setRequestMethod("POST");
                    // Android's connection sends a POST body without it; other runtimes need it.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    urlConnection.setRequestProperty("Authorization", accessToken);
                    final OutputStream out = urlConnection.getOutputStream();
                    out.write(byteStream.toByteArray());
                    out.close();
                    // getResponseCode waits for the server's reply and gives the HTTP status, such
                    // as 200 or 401.
                    final int status = urlConnection.getResponseCode();
                    String resmsg = urlConnection.getResponseMessage();

                    if (resmsg != null) {
                        // A 401 whose reason text is invalid_token reports "invalid_token", which
                        // lets callers tell this case from other 401 replies, which get
                        // "Un-Authorized Access".
                        if (status == 401 && resmsg.equals("invalid_token")) {
                            accelaApiResponse.errorMessage = "invalid_token";
                            handler.post(runnableSuceess);
                            return;
                        }
                    }

                    // Only 200 counts as success; for example a 201 falls through to "Unknown
                    // Error".
                    if (status == HttpURLConnection.HTTP_OK) {
                        final BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine; StringBuilder response = new StringBuilder();
                        // Lines are joined with "\n" before parsing, so the reply body must be a
                        // single JSON object.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine + "\n");
                        }
                        in.close();
                        accelaApiResponse.apiResponse = new JSONObject(response.toString());
                        handler.post(runnableSuceess);
                    } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        accelaApiResponse.errorMessage = "Un-Authorized Access";
                        handler.post(runnableSuceess);
                    } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                        accelaApiResponse.errorMessage = "Forbidden Access";
                        handler.post(runnableSuceess);
                    } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        accelaApiResponse.errorMessage = "Server not responding";
                        handler.post(runnableSuceess);
                    } else {
                        accelaApiResponse.errorMessage = "Unknown Error";
                        handler.post(runnableSuceess);
                    }
                } catch (Exception ex) {
                    if (Common.IS_DEBUGMODE_ON){Log.d("", ex.getMessage());}
                    // Any I/O or JSON failure, including a 200 body that is not a JSON object,
                    // ends here with "Invalid data received."
                    accelaApiResponse.errorMessage = "Invalid data received.";
                    handler.post(runnableSuceess);
                }
            }
        };
        t.start();
    }

    /**
     * Uploads a record document through postDocumentV4, taking file name, type and category from
     * the Document and using catg as the description. The URL gets the entity name records, the
     * record ID, a fixed group name and the document's category. Spaces are then encoded, so a
     * category "Site Plan" becomes "Site%20Plan".
     */
    public static void uploadRecordDocument(String recordID, Document pHyperDocument, byte[] file, String catg, AccelaTask atask){

        try {
            Document hyperDocument = pHyperDocument;
            String strFilename = hyperDocument.getFileName();
            String docType = hyperDocument.getType();
            JSONArray jPayLoad = new JSONArray();
            JSONObject jCustomPayLoad = new JSONObject();
            jCustomPayLoad.put("serviceProviderCode", AccelaConstants.AGENCY_NAME);
            jCustomPayLoad.put("fileName", strFilename);
            jCustomPayLoad.put("type", docType);
            jCustomPayLoad.put("description", catg);
            jPayLoad.put(jCustomPayLoad);

            String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPLOAD_DOCUMENT;
            url = url.replace("ENTITYNAME", "records");
            url = url.replace("ENTITYID", recordID);
            url = url.replace("GROUP", "ACA Fire");
            url = url.replace("CATEGORY", hyperDocument.getCategory());
            // replaceAll takes a regular expression, and a single space matches only literal
            // spaces.
            url = url.replaceAll(" ", "%20");

            AccelaAPIs.postDocumentV4(atask, url, strFilename, docType, file, jPayLoad.toString());

        }
        catch (Exception ex){
            // A failure while building the payload or URL is only printed; the task is not told.
            ex.printStackTrace();
        }

    }//End method:uploadRecordDocument

    /**
     * Uploads an inspection document through postDocumentV4 with group, category, file name, type
     * and description given by the caller. The USERID and PASSWORD tokens are filled from the
     * values loginACA stored; a template without them is left as it was by those calls.
     */
    public static void uploadInspectionDocument(String inspectionID,String group,String category, String strFilename, String docType,byte[] file, String description,AccelaTask atask){
        try {
            JSONArray jPayLoad = new JSONArray();
            JSONObject jCustomPayLoad = new JSONObject();
            jCustomPayLoad.put("serviceProviderCode", AccelaConstants.AGENCY_NAME);
            jCustomPayLoad.put("fileName", strFilename);
            jCustomPayLoad.put("type", docType);
            jCustomPayLoad.put("description", description);
            jPayLoad.put(jCustomPayLoad);
            String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_UPLOAD_DOCUMENT;
            url = url.replace("ENTITYNAME", "inspections");
            url = url.replace("ENTITYID", inspectionID);
            url = url.replace("GROUP", group);
            url = url.replace("CATEGORY", category);
            url = url.replace("USERID",userID);
            url = url.replace("PASSWORD",password);
            // Spaces in the group or category become %20, as in uploadRecordDocument.
            url = url.replaceAll(" ", "%20");
            AccelaAPIs.postDocumentV4(atask,url,strFilename,docType,file,jPayLoad.toString());
        }
        catch (Exception ex){
            if (Common.IS_DEBUGMODE_ON){Log.d("", ex.getMessage());}
        }
    }//End method:uploadInspectionDocument

    /**
     * PUTs an inspection result and hands the raw reply on under TASK_ID_RESULT_INSPECTION. On
     * error the error's errorMessage field becomes the message, or "Unknown error occurred." when
     * that field is absent. The task must be non-null.
     */
    public static void resultInspection(JSONObject jPayLoad, String inspectionID,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_RESULT_INSPECTION;
        url = url.replace("INSPECTIONID", inspectionID);
        final AccelaTask fAccelaTask = accelaTask;
        final String finalUrl = url;
        final JSONObject fJPayLoad = jPayLoad;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyAPICallingClass API = new MyAPICallingClass(finalUrl, MyAPICallingClass.MyAPICallingClassMethodPUT, fJPayLoad.toString());
                    API.addHeaders("Connection", "Keep-Alive");
                    API.addHeaders("Accept", "application/json");
                    API.addHeaders("Content-Type", "application/json");
                    API.addHeaders("Authorization", accessToken);
                    API.getResponse(new MyAPICallingClassListener() {
                        @Override
                        public void onResponse(JSONObject apiResponse) {

                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = apiResponse;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_RESULT_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);

                        }

                        @Override
                        public void onError(JSONObject error, int errorCode) {
                            AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                            accelaApiResponse.apiResponse = error;
                            String msg = "";
                            try {
                                if (error.has("errorMessage")) {
                                    msg = error.getString("errorMessage");
                                } else {
                                    msg = "Unknown error occurred.";
                                }
                            }
                            catch (Exception exception){
                                exception.printStackTrace();
                            }
                            accelaApiResponse.errorMessage = msg;
                            accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_RESULT_INSPECTION;
                            fAccelaTask.onTaskCompleted(accelaApiResponse);
                        }
                    });

                } catch (Exception e) {

                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//End method: resultInspection

    /**
     * Generates a report with a POST and downloads it. This runs on the caller's thread. A written
     * file reports {"success":"true"}; a failure reports only the task ID.
     */
    public static void downloadInspectionReport(String reportID,String module,JSONObject jPayload,String inspectionReportsDirectory,AccelaTask accelaTask){
        String url = AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_GENERATE_INSPECTION_REPORT;
        url = url.replace("REPORTID", reportID);
        url = url.replace("MODULE", module);

        // The directory argument is a full file path: for "/files/reports/r1.pdf" the file name is
        // "r1.pdf" and the parent "/files/reports" is the download directory.
        String filename = new File(inspectionReportsDirectory).getName();

        final AccelaTask finaAccelaTask = accelaTask;
        // The JSON payload goes with the POST that downloadFile sends, so one request both
        // generates and saves the report.
        MyAPICallingClass API = new MyAPICallingClass(url,MyAPICallingClass.MyAPICallingClassMethodPOST,jPayload.toString());
        API.addHeaders("Connection", "Keep-Alive");
        API.addHeaders("Connection", "Keep-Alive");
        API.addHeaders("Accept", "application/json");
        API.addHeaders("Content-Type", "application/json");
        API.addHeaders("Authorization", accessToken);
        API.downloadFile(new File(inspectionReportsDirectory).getParent(),filename,new AppListeners.DownloadListener() {
            @Override
            public void onDownloaded(Response response) {
                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GENERATE_INSPECTION_REPORT;
                try {
                    accelaApiResponse.apiResponse = new JSONObject().put("success", "true");
                } catch (JSONException ignored) {
                }
                finaAccelaTask.onTaskCompleted(accelaApiResponse);
            }

            @Override
            public void onDownloadFailed(Response response) {
                AccelaApiResponse accelaApiResponse = new AccelaApiResponse();
                accelaApiResponse.accelaTaskID = AccelaConstants.TASK_ID_GENERATE_INSPECTION_REPORT;
                finaAccelaTask.onTaskCompleted(accelaApiResponse);
            }
        });
    }

    /**
     * Uploads the file of a queued SubmitTask to its URL for its inspection and records the
     * reply's status field, or the error code as text, as the task's status code. The listener
     * gets onSuccess or onFailure, each followed by onFinish.
     */
    public static void processQueuePostDocument(SubmitTask submitTask,AccelaTaskNew accelaTask){
        try {
            MyAPICallingClass myAPICallingClass = new MyAPICallingClass(submitTask.getUrl(), submitTask.getFileToBeUploaded(),submitTask.getInspectionId());
            myAPICallingClass.addHeaders("Authorization",accessToken);
            myAPICallingClass.getResponse(new MyAPICallingClassListener() {
                @Override
                public void onResponse(JSONObject apiResponse) {
                    try {
                        // A reply without status keeps the previous status code but still counts
                        // as success for the listener.
                        submitTask.setStatusCode(apiResponse.getString("status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    accelaTask.onSuccess(apiResponse);
                    accelaTask.onFinish();
                }

                @Override
                public void onError(JSONObject error, int errorCode) {
                    // The numeric error code is stored as text, so 404 becomes "404".
                    submitTask.setStatusCode(Integer.toString(errorCode));
                    accelaTask.onFailure(error.toString(),errorCode);
                    accelaTask.onFinish();
                }
            });
        }
        catch (JSONException e){
            // The catch covers the JSON failure declared by the calls above; the listener is not
            // told in that case.
            e.printStackTrace();
        }
    }//End method: processQueuePostDocument

    /**
     * Sends one queued SubmitTask with its stored URL, method and payload, then hands it to
     * initiateProcess. When isRequiresCityGovApiEmail is true the payload is parsed as JSON and
     * the request finally used is built from that JSON object; otherwise the payload text is sent
     * as it is with the task's HTTP method.
     */
    public static void processQueueStep(SubmitTask submitTask, boolean isUploadFile, AccelaTaskNew taskNew){
        MyAPICallingClass myAPICallingClass = null;
        if(submitTask.isRequiresCityGovApiEmail()){
            myAPICallingClass = new MyAPICallingClass(submitTask.getUrl(),submitTask.getHttpMethod().toString());
            try {
                JSONObject jPayload = new JSONObject(submitTask.getPayload());
                Iterator<String> keys = jPayload.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    myAPICallingClass.addUrlEncodedParam(key,jPayload.getString(key));
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            JSONObject jPayload = new JSONObject();
            try {
                // A payload that is not JSON leaves the empty object, so the request is sent with
                // no fields.
                jPayload = new JSONObject(submitTask.getPayload());
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            myAPICallingClass = new MyAPICallingClass(submitTask.getUrl(),jPayload);
        }
        else{
             myAPICallingClass = new MyAPICallingClass(submitTask.getUrl(),submitTask.getHttpMethod().toString(),submitTask.getPayload());
        }
        // The Authorization header is added to whichever request object was built last.
        myAPICallingClass.addHeaders("Authorization",accessToken);
        AccelaAPIs.initiateProcess(myAPICallingClass,submitTask,taskNew);
    }//end method: processQueueStep

    /**
     * Runs the request and records the result on the SubmitTask: the try count rises by one on
     * every reply or error, and the status code is stored as text. For the
     * isRequiresCityGovApiEmail case a non-empty success array gives "200" and an empty one "500";
     * other tasks copy the reply's status field. The listener gets onSuccess or onFailure, then
     * onFinish.
     */
    private static void initiateProcess(MyAPICallingClass myAPICallingClass, SubmitTask submitTask, AccelaTaskNew taskNew){
        MyAPICallingClassListener listener = new MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject apiResponse) {
                submitTask.setTriesCount(submitTask.getTriesCount() + 1);
                try {
                    if (submitTask.isRequiresCityGovApiEmail()) {
                        // A reply without a success array throws here, keeping the previous status
                        // code, but onSuccess still runs.
                        if (apiResponse.getJSONArray("success").length() > 0) {
                            submitTask.setStatusCode("200");
                        } else {
                            submitTask.setStatusCode("500");
                        }
                    } else {
                        submitTask.setStatusCode(apiResponse.getString("status"));
                    }
                }
                catch (JSONException jsonException){
                    jsonException.printStackTrace();
                }
                taskNew.onSuccess(apiResponse);
                taskNew.onFinish();
            }

            @Override
            public void onError(JSONObject error, int errorCode) {
                submitTask.setTriesCount(submitTask.getTriesCount() + 1);
                // The error code becomes the status code text, so 500 is stored as "500".
                submitTask.setStatusCode(Integer.toString(errorCode));
                taskNew.onFailure(error.toString(),errorCode);
                taskNew.onFinish();
            }
        };
        myAPICallingClass.getResponse(listener);

    }//end method: initiateProcess

}//END CLASS: AccelaAPIs
