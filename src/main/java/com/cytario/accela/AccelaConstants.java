/*
 * Holds, as static members, the API host and two whole URLs, the path templates that callers fill
 * and append to the host, the numeric ids that tell network tasks apart, fixed login and map
 * settings, and the lists several screens read. Field initialisers run in textual order during
 * class initialisation: hostSetting is called first, its result is baked into the two whole URLs,
 * and the time accounting groups are built. Changing the host property after the class has loaded
 * therefore has no effect. Lists fetched from the server live in static fields that their setters
 * replace wholesale, while fixed lists are handed out only as copies.
 */
package com.cytario.accela;

import com.cytario.accela.datastructures.ContactType;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accela.datastructures.Status;
import com.cytario.accela.datastructures.TimeAccountingGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Agency API settings: host, URL templates, task ids, credentials, map extent and the lists the
 * screens share.
 *
 * The host comes from one setting, the JVM system property "agency.host" (default
 * http://localhost:8080, the stand-in server stubs/java/agencyserver/AgencyServer). It always ends
 * with "/" and no template starts with one, so callers build AM_DEFAULT_API_HOST + URL_X and
 * batch entries may use a template bare or with a "/" in front.
 *
 * Templates hold upper-case tokens that callers fill with String.replace, which replaces every
 * occurrence: no token appears twice, inside another token, or in the fixed path text (which is
 * lower/camel case). Three templates use brace tokens ({recordId}, {ids}, {inspectionId}...), and
 * two use INSPECTION_ID with an underscore, as their callers do.
 */
public class AccelaConstants {

    // ---------------------------------------------------------------- host and whole URLs
    public static final String AM_DEFAULT_API_HOST = hostSetting();

    /** Mail service (whole URL, not prefixed by callers). */
    public static final String URL_SEND_MAIL = AM_DEFAULT_API_HOST + "mail/send";
    /** ArcGIS MapServer with the map layers (whole URL, not prefixed by callers). */
    public static final String URL_LAYERS = AM_DEFAULT_API_HOST + "arcgis/rest/services/layers/MapServer";

    /**
     * Called once, from the AM_DEFAULT_API_HOST initialiser. It trims the property, falls back to
     * the default when the property is blank, and appends one slash if none ends it, so " myhost "
     * becomes "myhost/".
     */
    private static String hostSetting() {
        String host = System.getProperty("agency.host", "http://localhost:8080");
        // A property set to an empty or space-only string counts as unset; trimming alone would
        // leave a host of just "/".
        if (host == null || host.trim().isEmpty()) {
            host = "http://localhost:8080";
        }
        host = host.trim();
        // Only a missing slash is added and a value already ending in "/" is kept as it is, so a
        // value ending in "//" keeps both slashes.
        return host.endsWith("/") ? host : host + "/";
    }

    // ---------------------------------------------------------------- URL templates
    public static final String URL_AGENCY_LOGIN = "oauth2/token";
    public static final String URL_BATCH = "v4/batch";

    /**
     * Filled with String.replace: replacing DEPARTMENTID with DEPARTMENT_ID below yields
     * "v4/settings/departments/FIRE-PREV/staffs".
     */
    public static final String URL_DEPARTMENTSTAFF = "v4/settings/departments/DEPARTMENTID/staffs";
    /**
     * String.replace is case-sensitive, so swapping GROUPS for STANDARD_COMMENT_GROUP leaves the
     * lower-case "groups" segment alone and gives ".../groups/INSP_COMMENTS/comments".
     */
    public static final String URL_GET_STANDARD_COMMENTS = "v4/settings/comments/groups/GROUPS/comments";
    /**
     * INSPECTIONTYPEID does not contain INSPECTIONID as a substring, so replacing INSPECTIONID
     * never alters this template.
     */
    public static final String URL_GET_INSPECTION_RESULT_GROUPS = "v4/settings/inspections/types/INSPECTIONTYPEID";
    public static final String URL_GET_INSPECTION_RESULT_STATUSES = "v4/settings/inspections/statuses?group=GROUPID";
    /**
     * Filling MODULE with the MODULE constant below gives
     * "v4/settings/contacts/types?module=Fire"; the lower-case "module" key is left alone because
     * replace is case-sensitive.
     */
    public static final String URL_GET_CONTACT_TYPES = "v4/settings/contacts/types?module=MODULE";
    public static final String URL_INSPECTOR_DETAIL = "v4/users/USERNAME";

    /** URLPART is "" or "/inspections/", INSPECTIONID "" or the inspection id. */
    public static final String URL_ADD_TIMEACCOUNTING = "v4URLPARTINSPECTIONID/timeaccounting";

    /**
     * OFFSET and LIMIT set the paging window. With offset 20 and limit 10 the query reads
     * "?offset=20&limit=10", the third page of ten.
     */
    public static final String URL_WORKFLOWTASKSMINE = "v4/workflowTasks/mine?offset=OFFSET&limit=LIMIT";
    /**
     * RECORDID and WORKFLOWTASKID must both be replaced; a token that is not replaced stays in the
     * path as literal text.
     */
    public static final String URL_GET_WORKFLOW_TASK_RESULT_STATUSES = "v4/records/RECORDID/workflowTasks/WORKFLOWTASKID/statuses";
    public static final String URL_UPDATE_WORKFLOW_TASK = "v4/records/RECORDID/workflowTasks/WORKFLOWTASKID";

    public static final String URL_MY_RECORDS = "v4/records/mine?offset=OFFSET&limit=LIMIT";
    public static final String URL_SEARCH_RECORDS = "v4/search/records?offset=OFFSET&limit=LIMIT";
    public static final String URL_SEARCH_INSPECTIONS = "v4/search/inspections?offset=OFFSET&limit=LIMIT";

    public static final String URL_RECORD_DETAIL = "v4/records/RECORDID";
    public static final String URL_UPDATE_RECORD = "v4/records/RECORDID";
    /**
     * Uses the brace token "{recordId}", which a replace of RECORDID does not match because of
     * case and braces, so it must be filled with its own spelling.
     */
    public static final String URL_GET_FEES = "v4/records/{recordId}/fees";
    public static final String URL_RECORD_CONDITIONS = "v4/records/RECORDID/conditions";
    public static final String URL_TRUST_ACCOUNTS = "v4/records/RECORDID/trustAccounts";
    public static final String URL_GET_RELATEDRECORD_PARENT = "v4/records/RECORDID/related?relationship=parent";
    public static final String URL_GET_RELATEDRECORD_CHILD = "v4/records/RECORDID/related?relationship=child";
    public static final String URL_ADD_RECORD_CONTACT = "v4/records/RECORDID/contacts";
    /**
     * Needs RECORDID and CONTACTID replaced; URL_ADD_RECORD_CONTACT above is the same path without
     * the contact id.
     */
    public static final String URL_UPDATE_RECORD_CONTACT = "v4/records/RECORDID/contacts/CONTACTID";
    public static final String URL_UPDATE_RECORD_ADDRESS = "v4/records/RECORDID/addresses/ADDRESSID";
    public static final String URL_GET_RECORD_DOCUMENTS = "v4/records/RECORDID/documents";
    public static final String URL_RECORD_CUSTOMFORM_META = "v4/records/RECORDID/customForms/meta";
    public static final String URL_UPDATE_RECORD_CUSTOMFORMS = "v4/records/RECORDID/customForms";
    public static final String URL_RECORD_CUSTOMTABLE_META = "v4/records/RECORDID/customTables/meta";
    public static final String URL_GET_RECORD_CUSTOMTABLE = "v4/records/RECORDID/customTables/CUSTOMTABLEID";
    public static final String URL_UPDATE_RECORD_CUSTOMTABLES = "v4/records/RECORDID/customTables";
    public static final String URL_GET_INSPECTION_TYPES = "v4/records/RECORDID/inspectionTypes";

    public static final String URL_DOWNLOAD_DOCUMENT = "v4/documents/DOCUMENTID/download";
    /** ENTITYNAME is "records" or "inspections". */
    public static final String URL_UPLOAD_DOCUMENT = "v4/ENTITYNAME/ENTITYID/documents?group=GROUP&category=CATEGORY";

    public static final String URL_GET_INSPECTIONS = "v4/inspections/{ids}";
    /**
     * INSPECTION_ID here and in the next template has an underscore, unlike the INSPECTIONID of
     * the templates after it, so replacing one spelling leaves the other in place.
     */
    public static final String URL_CANCEL_INSPECTION = "v4/inspections/INSPECTION_ID";
    public static final String URL_GET_INSPECTION_DOCUMENTS = "v4/inspections/INSPECTION_ID/documents";
    public static final String URL_SCHEDULE_INSPECTION = "v4/inspections/schedule";
    public static final String URL_RESCHEDULE_INSPECTION = "v4/inspections/INSPECTIONID/reschedule";
    public static final String URL_RESULT_INSPECTION = "v4/inspections/INSPECTIONID/result";
    /** The caller appends "&validateScheduleNumOfDays=true&validateCutOffTime=true". */
    public static final String URL_AVAILABLE_INSPECTION_DATES = "v4/inspections/availableDates?recordId=RECORDID&typeId=INSPECTIONTYPEID&startDate=STARTDATE&limit=LIMIT&offset=OFFSET";
    /**
     * The checklist templates nest: each adds one path level and one token, first INSPECTIONID,
     * then CHECKLISTID, then CHECKLISTITEMID.
     */
    public static final String URL_GET_INSPECTION_CHECKLISTS = "v4/inspections/INSPECTIONID/checklists";
    public static final String URL_GET_INSPECTION_CHECKLISTS_ITEMS = "v4/inspections/INSPECTIONID/checklists/CHECKLISTID/checklistItems";
    /**
     * Needs INSPECTIONID, CHECKLISTID and CHECKLISTITEMID all replaced. CHECKLISTITEMID does not
     * contain CHECKLISTID, so their replaces don't interfere.
     */
    public static final String URL_GET_INSPECTION_CHECKLIST_ITEM_STATUSES = "v4/inspections/INSPECTIONID/checklists/CHECKLISTID/checklistItems/CHECKLISTITEMID/statuses";
    /** Callers append "/meta" for the form meta. */
    public static final String URL_GET_CHECKLIST_CUSTOMFORM = "v4/inspections/INSPECTIONID/checklists/CHECKLISTID/checklistItems/CHECKLISTITEMID/customForms";
    /**
     * Same path as the checklist custom form template apart from the last segment, but written
     * with camel-case brace tokens such as "{checklistItemId}".
     */
    public static final String URL_GET_INSPECTION_CHECKLIST_ITEM_DOCUMENTS = "v4/inspections/{inspectionId}/checklists/{checklistId}/checklistItems/{checklistItemId}/documents";
    /**
     * Adds {group} and {category} to the query. Filled with the document group and category below,
     * it reads "?group=ACA-FIRE&category=OFD-PHOTOS".
     */
    public static final String URL_POST_INSPECTION_CHECKLIST_ITEM_DOCUMENTS = "v4/inspections/{inspectionId}/checklists/{checklistId}/checklistItems/{checklistItemId}/documents?group={group}&category={category}";
    /**
     * REPORTID goes into the path and MODULE into the query, for example
     * "v4/reports/R1?module=Fire" with the MODULE constant.
     */
    public static final String URL_GENERATE_INSPECTION_REPORT = "v4/reports/REPORTID?module=MODULE";

    // ---------------------------------------------------------------- task ids (distinct)
    public static final int TASK_ID_LOGIN = 1;
    /**
     * Ids run from 1 to 42 with no gap or repeat; a new task takes the next number, 43, so that it
     * stays distinct from every other.
     */
    public static final int TASK_ID_GET_DEPARTMENTS = 2;
    public static final int TASK_ID_GET_STANDARD_COMMENTS = 3;
    public static final int TASK_ID_GET_INSPECTION_RESULT_GROUPS = 4;
    public static final int TASK_ID_GET_INSPECTION_RESULT_STATUSES = 5;
    public static final int TASK_ID_TIMEACCOUNTING_TYPES = 6;
    public static final int TASK_ID_ADD_TIMEACCOUNTING = 7;
    public static final int TASK_ID_UPDATE_WORKFLOW_TASK = 8;
    public static final int TASK_ID_SUBMIT_WORKFLOW_TASK = 9;
    public static final int TASK_ID_INSPECTION_TYPES = 10;
    public static final int TASK_ID_GET_WORK_FLOW_TASKS = 11;
    public static final int TASK_ID_GET_TRUST_ACCOUNTS = 12;
    public static final int TASK_ID_SEARCHINSPECTIONS = 13;
    public static final int TASK_ID_SEARCHRECORDS = 14;
    public static final int TASK_ID_GET_FEES = 15;
    public static final int TASK_ID_GET_RECORDS = 16;
    public static final int TASK_ID_RELATED_RECORDS = 17;
    public static final int TASK_ID_GET_INSPECTIONS_OF_RECORDS = 18;
    public static final int TASK_ID_GET_SCHEDULED_INSPECTIONS_BY_RECORD_ID = 19;
    public static final int TASK_ID_CANCEL_INSPECTION = 20;
    public static final int TASK_ID_UPDATE_RECORD_DESCRIPTION = 21;
    public static final int TASK_ID_UPDATE_RECORD_CONTACT = 22;
    public static final int TASK_ID_ADD_RECORD_CONTACT = 23;
    public static final int TASK_ID_UPDATE_RECORD_ADDRESS = 24;
    public static final int TASK_ID_GET_RECORD_DOCUMENTS = 25;
    public static final int TASK_ID_GET_CUSTOMTABLE = 26;
    public static final int TASK_ID_CUSTOMTABLE_META = 27;
    public static final int TASK_ID_CUSTOMFORM_META = 28;
    public static final int TASK_ID_UPDATE_RECORD_CUSTOMFORMS = 29;
    public static final int TASK_ID_UPDATE_RECORD_CUSTOMTABLES = 30;
    public static final int TASK_ID_AVAILABLE_INSPECTION_DATES = 31;
    public static final int TASK_ID_RESCHEDULE_INSPECTION = 32;
    public static final int TASK_ID_SCHEDULE_INSPECTION = 33;
    public static final int TASK_ID_GET_INSPECTION_CHECKLISTS = 34;
    public static final int TASK_ID_GET_INSPECTION_CHECKLIST_ITEMS = 35;
    public static final int TASK_ID_GET_INSPECTION_CHECKLIST_ITEM_STATUSES = 36;
    public static final int TASK_ID_GET_CHECKLIST_CUSTOMFORMS_AND_META = 37;
    public static final int TASK_ID_UPDATE_CHECKLITSTS_ITEMS = 38;
    public static final int TASK_ID_UPLOAD_DOCUMENT = 39;
    public static final int TASK_ID_RESULT_INSPECTION = 40;
    public static final int TASK_ID_GENERATE_INSPECTION_REPORT = 41;
    public static final int TASK_ID_GET_RECORD_CONDITIONS = 42;

    // ---------------------------------------------------------------- credentials and config
    // Demo values; the stand-in server's seed (stubs/seed.json) holds the same ones.
    /** Citizen app (loginACA); also sent as x-accela-appid. */
    public static final String CLIENT_ID = "citizen-app";
    public static final String CLIENT_SECRET = "citizen-secret";
    /** Agency account used by login() for the agency token. */
    public static final String USER_AGENCY = "agencyapi";
    public static final String PASSWORD_AGENCY = "agency-pass";
    public static final String CLIENT_ID_AGENCY = "agency-app";
    public static final String CLIENT_SECRET_AGENCY = "agency-secret";
    /**
     * Scopes are separated by single spaces, the form OAuth 2 token requests use; this value asks
     * for five.
     */
    public static final String LOGIN_SCOPE = "records inspections documents settings users";
    public static final String AGENCY_NAME = "ExampleCity";
    public static final String MODULE = "Fire";
    /** Department whose staff the inspector pickers offer (getDepartmentStaff). */
    public static final String DEPARTMENT_ID = "FIRE-PREV";
    /** Standard comment group offered by the result screen's Standard button. */
    public static final String STANDARD_COMMENT_GROUP = "INSP_COMMENTS";

    // ---------------------------------------------------------------- map (Web Mercator, around Sacramento, CA)
    public static final double xMin = -13531997.3;
    /**
     * Corners of the initial map box, in the units of spatialRef. The box is xMax - xMin = 15584.7
     * wide and yMax - yMin = 17088.0 high, and each minimum must stay below its maximum.
     */
    public static final double yMin = 4653147.1;
    public static final double xMax = -13516412.6;
    public static final double yMax = 4670235.1;
    public static final int spatialRef = 3857;

    // ---------------------------------------------------------------- scheduling limits
    /** How many available dates one request asks for. */
    public static final String AVAILABLE_INSPECTION_DATES_LIMIT = "30";
    /** Cut-off time of day for scheduling on the next day. */
    public static final int INSPECTION_TIME_LIMIT_HOUR = 7;
    /**
     * With the hour above, the cut-off is 07:30, that is 7 * 60 + 30 = 450 minutes after midnight.
     */
    public static final int INSPECTION_TIME_LIMIT_MINUTES = 30;

    // ---------------------------------------------------------------- shared lists
    private static ArrayList<Staff> arrayDepartmentStaff;
    /**
     * Like the staff and workflow status lists around it, this field is null until its setter
     * runs. The getter hands back that very list, so a change made by one screen is seen by all.
     */
    private static ArrayList<ContactType> arrayContactTypes;
    private static ArrayList<Status> arrayWorkflowResultStatuses;
    /**
     * The only shared list filled at class load, here with three fixed groups, and it has no
     * setter. Its getter returns the list itself, so edits to it last while the class stays
     * loaded.
     */
    private static ArrayList<TimeAccountingGroup> arrayTimeAccountingGroups = defaultTimeAccountingGroups();
    /** StandardComment objects from the server. */
    private static ArrayList<?> arrayStandardComments;
    /**
     * Null until setArrayRecentComments runs, unlike the favourites below, which start as an empty
     * list.
     */
    private static ArrayList<String> arrayRecentComments;
    /** Texts of the starred standard comments, saved on the device. */
    private static ArrayList<String> arrayFavouriteComments = new ArrayList<>();

    /**
     * Each entry pairs by index with ALL_RECORD_TYPE_IDS, whose id is the type with "/" turned
     * into "-", so "Fire/Permit/Alarm/NA" matches "Fire-Permit-Alarm-NA". Adding a type means
     * adding its id at the same index.
     */
    private static final ArrayList<String> ALL_RECORD_TYPES = new ArrayList<>(Arrays.asList(
            "Fire/Inspection/Annual/NA",
            "Fire/Permit/Sprinkler/NA",
            "Fire/Permit/Alarm/NA",
            "Building/Commercial/Alteration/NA"));
    /** Parallel to ALL_RECORD_TYPES (same order and length). */
    private static final ArrayList<String> ALL_RECORD_TYPE_IDS = new ArrayList<>(Arrays.asList(
            "Fire-Inspection-Annual-NA",
            "Fire-Permit-Sprinkler-NA",
            "Fire-Permit-Alarm-NA",
            "Building-Commercial-Alteration-NA"));
    /**
     * The fixed lists from here on are final but mutable; their getters return copies, so no
     * caller can change them.
     */
    private static final ArrayList<String> ALL_RECORD_STATUSES = new ArrayList<>(Arrays.asList(
            "Received", "In Review", "Issued", "Pending Inspection", "Complete", "Closed"));
    private static final ArrayList<String> STREET_TYPES = new ArrayList<>(Arrays.asList(
            "AVE", "BLVD", "CIR", "CT", "DR", "HWY", "LN", "PKWY", "PL", "RD", "ST", "WAY"));
    private static final ArrayList<String> STREET_DIRECTIONS = new ArrayList<>(Arrays.asList(
            "N", "S", "E", "W", "NE", "NW", "SE", "SW"));
    private static final String[] LOGIN_ENVIRONMENTS = {"PROD", "TEST"};

    /** Group and category of inspection document uploads. */
    private static final String currentDocumentGroup = "ACA-FIRE";
    private static final String currentDocumentCategory = "OFD-PHOTOS";

    /**
     * Runs during class initialisation, from the arrayTimeAccountingGroups initialiser, and builds
     * a new list on each call. The groups keep the order Inspection, Travel, Administration.
     */
    private static ArrayList<TimeAccountingGroup> defaultTimeAccountingGroups() {
        ArrayList<TimeAccountingGroup> groups = new ArrayList<>();
        String[] names = {"Inspection", "Travel", "Administration"};
        for (String name : names) {
            TimeAccountingGroup group = new TimeAccountingGroup();
            group.setValue(name);
            group.setText(name);
            groups.add(group);
        }
        return groups;
    }

    public static ArrayList<Staff> getArrayDepartmentStaff() {
        return arrayDepartmentStaff;
    }

    /**
     * Replaces the whole list rather than its contents; passing null returns the field to its
     * unset state.
     */
    public static void setArrayDepartmentStaff(ArrayList<Staff> staff) {
        arrayDepartmentStaff = staff;
    }

    public static ArrayList<ContactType> getArrayContactTypes() {
        return arrayContactTypes;
    }

    public static void setArrayContactTypes(ArrayList<ContactType> contactTypes) {
        arrayContactTypes = contactTypes;
    }

    public static ArrayList<Status> getArrayWorkflowResultStatuses() {
        return arrayWorkflowResultStatuses;
    }

    public static void setArrayWorkflowResultStatuses(ArrayList<Status> statuses) {
        arrayWorkflowResultStatuses = statuses;
    }

    public static ArrayList<TimeAccountingGroup> getArrayTimeAccountingGroups() {
        return arrayTimeAccountingGroups;
    }

    /** Takes StandardComment objects (from the server). */
    public static void setArrayStandardComments(ArrayList<?> comments) {
        // The wildcard type accepts a list of any element type, so readers of
        // getArrayStandardComments must cast the elements, and a list of the wrong type fails only
        // at that cast.
        arrayStandardComments = comments;
    }

    /** Read by ActivitySelectStandardComment. */
    public static ArrayList<?> getArrayStandardComments() {
        return arrayStandardComments;
    }

    public static void setArrayRecentComments(ArrayList<String> comments) {
        arrayRecentComments = comments;
    }

    /** Read by ActivitySelectStandardComment. */
    public static ArrayList<String> getArrayRecentComments() {
        return arrayRecentComments;
    }

    public static void setArrayFavouriteComments(ArrayList<String> comments) {
        arrayFavouriteComments = comments;
    }

    /** Read by ActivitySelectStandardComment. */
    public static ArrayList<String> getArrayFavouriteComments() {
        return arrayFavouriteComments;
    }

    /** True when the favourite comment list holds at least one comment. */
    public static boolean isFavouriteStandardCommentsAvailable() {
        // Checks null first because setArrayFavouriteComments may store null; null and an empty
        // list both give false.
        return arrayFavouriteComments != null && !arrayFavouriteComments.isEmpty();
    }

    public static ArrayList<String> getAllRecordTypes() {
        // Returns a fresh copy on each call, so callers may sort or edit it.
        return new ArrayList<>(ALL_RECORD_TYPES);
    }

    public static List<String> getAllRecordTypeIDs() {
        return new ArrayList<>(ALL_RECORD_TYPE_IDS);
    }

    /** Every record type, comma separated (the "all types" label of the search screen). */
    public static String getAllRecordTypesString() {
        // Puts a comma and a space between entries and nothing after the last, giving
        // "Fire/Inspection/Annual/NA, Fire/Permit/Sprinkler/NA, Fire/Permit/Alarm/NA,
        // Building/Commercial/Alteration/NA".
        return String.join(", ", ALL_RECORD_TYPES);
    }

    public static ArrayList<String> getAllRecordStatuses() {
        return new ArrayList<>(ALL_RECORD_STATUSES);
    }

    public static ArrayList<String> getArrayStreetTypes() {
        return new ArrayList<>(STREET_TYPES);
    }

    public static ArrayList<String> getArrayStreetDirections() {
        return new ArrayList<>(STREET_DIRECTIONS);
    }

    public static String[] getAccelaLoginEnvironments() {
        // Clones the array, so a caller writing into the returned array leaves the two
        // environments here unchanged.
        return LOGIN_ENVIRONMENTS.clone();
    }

    public static String getCurrentDocumentGroup() {
        return currentDocumentGroup;
    }

    public static String getCurrentDocumentCategory() {
        return currentDocumentCategory;
    }
}
