/*
 * Holds one record built from a JSON object and answers lookups about it. The constructor walks
 * the object's keys and fills plain fields, nested objects and lists. It moves a primary address
 * or contact to the front of its list and keeps only owners whose status reads active. Several
 * getters work something out on their first call and cache it for later calls: the lot number, the
 * active condition, the primary address and the last inspection. Trust accounts, conditions and
 * inspections are not kept on the record; they are read by record id from tables in AppData. The
 * fetch methods hand that id to AccelaAPIs along with a task, and boolean flags track which
 * related data has been loaded.
 */
package com.cytario.accela.datastructures;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppSortingMethods;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Record extends AccelaDataStructure {

    /**
     * Key for this record's trust accounts, conditions and inspections in the AppData tables, and
     * the id passed on every AccelaAPIs call in this class.
     */
    private String id;
    private String name;
    private String description;
    private String initiatedProduct;
    private String shortNotes;
    private String reportedDate;
    /**
     * Used instead of id as the recordId filter value when scheduled inspections are requested.
     */
    private String customId;
    private String serviceProviderCode;
    private String module;
    private String undistributedCost;
    private String recordClass;
    /**
     * Stored already reformatted into AppConstants.openedDateFormat by the constructor; it has no
     * setter, so nothing else writes it.
     */
    private String openedDate;
    private String trackingId;
    private String estimatedProductionUnit;
    private String actualProductionUnit;
    private String value;
    private String totalFee;
    private String totalPay;
    private String balance;
    private String totalJobCost;
    private String statusDate;
    private String jobValue;
    private String createdBy;
    private String assignedToDepartment;
    private String assignedUser;
    private boolean booking;
    private boolean infraction;
    private boolean misdemeanor;
    private boolean offenseWitnessed;
    private boolean defendantSignature;
    private boolean publicOwned;
    /**
     * Set by the constructor when an addresses key is present, or lazily by getPrimaryAddress.
     */
    private Address primaryAddress;

    private RecordType recordType;
    private Channel reportedChannel;
    private Status status;

    /**
     * Each list below stays null until its JSON key is read or a setter or add method creates it,
     * so callers must check for null. The one exception is arrayDocuments, which starts as an
     * empty list.
     */
    private ArrayList<Professional> arrayProfessionals;
    private ArrayList<Address> arrayAddresses;
    private ArrayList<Owner> arrayOwner;
    private ArrayList<Parcel> arrayParcel;
    private ArrayList<Contact> arrayContact;
    private ArrayList<CustomForm> arrayCustomForms;
    private ArrayList<CustomTable> arrayCustomTables;
    private ArrayList<CustomMeta> arrayCustomFormsMeta;
    private ArrayList<CustomMeta> arrayCustomTablesMeta;
    private ArrayList<Document> arrayDocuments=new ArrayList<Document>();
    /**
     * Reached only through its own getter and setter; getScheduledInspections reads the AppData
     * table instead of this list.
     */
    private ArrayList<String> scheduledInspectionIDs;
    /**
     * Public and also exposed through accessors; getInspectionHistory reads the AppData table
     * rather than this list.
     */
    public ArrayList<String> inspectionHistoryIDs=null;
    private ArrayList<String> relatedRecordsChildrenIDs;
    private ArrayList<String> relatedRecordParentsIDs;
    private ArrayList<TimeAccounting> arrayTimeAccountings;
    private ArrayList<Fees> arrayFees;
    private String lotNumber;

    /**
     * Caches filled on first use by getActiveCondition and getLastInspection. No code here ever
     * clears either of them.
     */
    private Condition activeCondition;
    private Inspection lastInspection;
    private Date updateDate;

    private boolean isFetchedInspectionHistory;
    private boolean isFetchedScheduledInspections;
    private boolean shouldDelete;
    private boolean isFetchingInspectionHistory;
    /**
     * Starts true, as do customTablesFetched and trustAccountsFetched; every other flag starts
     * false.
     */
    private boolean conditonsFetched=true;

    private boolean isDocumentsFetched=false;
    private boolean customFormsFetched=false;
    private boolean customTablesFetched=true;
    private boolean trustAccountsFetched=true;
    private boolean relatedRecordsFetched=false;
    private boolean relatedRecordsDetailsFetched=false;

    private boolean customFormsMetaFetched=false;
    private boolean customTablesMetaFetched=false;
    private boolean isFeesFetched;

    /**
     * Path removed by deleteDirectory; it stays null until setDocumentsDirectory is called.
     */
    private String documentsDirectory;

    /**
     * Builds the record from one JSON object holding the record's fields and its nested lists.
     */
    public Record(JSONObject metaObject) {
        try {

            // Keys are handled in whatever order the iterator gives and unknown keys are ignored.
            // Any exception, such as a wrong value type or a bad date, ends
            // the loop at the catch below, so keys not yet visited leave their fields at the
            // defaults.
            Iterator<String> keys = metaObject.keys();
            while( keys.hasNext() ) {
                String key = keys.next();
                switch (key){
                    case "id":
                        id=metaObject.getString("id");
                        break;
                    case "name":
                        name=metaObject.getString("name");
                        break;
                    case "description":
                        description=metaObject.getString("description");
                        break;
                    case "initiatedProduct":
                        initiatedProduct=metaObject.getString("initiatedProduct");
                        break;
                    case "shortNotes":
                        shortNotes=metaObject.getString("shortNotes");
                        break;
                    case "reportedDate":
                        reportedDate=metaObject.getString("reportedDate");
                        break;
                    case "customId":
                        customId=metaObject.getString("customId");
                        break;
                    case "serviceProviderCode":
                        serviceProviderCode=metaObject.getString("serviceProviderCode");
                        break;
                    case "statusDate":
                        statusDate=metaObject.getString("statusDate");
                        break;
                    case "totalJobCost":
                        totalJobCost=metaObject.getString("totalJobCost");
                        break;
                    case "jobValue":
                        jobValue=metaObject.getString("jobValue");
                        break;
                    case "createdBy":
                        createdBy=metaObject.getString("createdBy");
                        break;
                    case "assignedToDepartment":
                        assignedToDepartment=metaObject.getString("assignedToDepartment");
                        break;
                    case "assignedUser":
                        assignedUser=metaObject.getString("assignedUser");
                        break;
                    case "module":
                        module=metaObject.getString("module");
                        break;
                    case "undistributedCost":
                        undistributedCost=metaObject.getString("undistributedCost");
                        break;
                    case "recordClass":
                        recordClass=metaObject.getString("recordClass");
                        break;
                    case "openedDate":
                        // The incoming text must begin in the yyyy-MM-dd HH:mm:ss pattern. If it
                        // cannot be parsed, the ParseException jumps to the catch and the
                        // remaining keys are not read. Both formatters use Locale.US, so the
                        // result does not depend on the device's default locale.
                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        SimpleDateFormat finalFormat = new SimpleDateFormat(AppConstants.openedDateFormat, Locale.US);
                        openedDate = finalFormat.format(originalFormat.parse(metaObject.getString("openedDate")));
                        break;
                    case "trackingId":
                        trackingId=metaObject.getString("trackingId");
                        break;
                    case "estimatedProductionUnit":
                        estimatedProductionUnit=metaObject.getString("estimatedProductionUnit");
                        break;
                    case "actualProductionUnit":
                        actualProductionUnit=metaObject.getString("actualProductionUnit");
                        break;
                    case "value":
                        value=metaObject.getString("value");
                        break;
                    case "totalFee":
                        totalFee=metaObject.getString("totalFee");
                        break;
                    case "totalPay":
                        totalPay=metaObject.getString("totalPay");
                        break;
                    case "balance":
                        balance=metaObject.getString("balance");
                        break;
                    case "booking":
                        booking=metaObject.getBoolean("booking");
                        break;
                    case "infraction":
                        infraction=metaObject.getBoolean("infraction");
                        break;
                    case "misdemeanor":
                        misdemeanor=metaObject.getBoolean("misdemeanor");
                        break;
                    case "offenseWitnessed":
                        offenseWitnessed=metaObject.getBoolean("offenseWitnessed");
                        break;
                    case "defendantSignature":
                        defendantSignature=metaObject.getBoolean("defendantSignature");
                        break;
                    case "publicOwned":
                        publicOwned =metaObject.getBoolean("publicOwned");
                        break;
                    case "status":
                        // Nested objects are passed whole to their own constructors, which do the
                        // rest of the parsing.
                        status=new Status(metaObject.getJSONObject("status"));
                        break;
                    case "reportedChannel":
                        reportedChannel=new Channel(metaObject.getJSONObject("reportedChannel"));
                        break;
                    case "type":
                        recordType=new RecordType(metaObject.getJSONObject("type"));
                        break;
                    case "professionals":
                        JSONArray professionalArray=metaObject.getJSONArray(key);
                        // Each list key builds a fresh list, so an empty JSON array gives an empty
                        // list, not null.
                        arrayProfessionals = new ArrayList<Professional>();
                        for (int i =0;i<professionalArray.length();i++) {
                            Professional professional = new Professional(professionalArray.getJSONObject(i));
                            arrayProfessionals.add(professional);
                        }
                        break;
                    case "addresses":
                        // The primary address is moved to the front; without one, the first address is used
                        JSONArray addressArray=metaObject.getJSONArray("addresses");
                        arrayAddresses = new ArrayList<Address>();
                        // This local hides the field of the same name; only the setPrimaryAddress
                        // call below writes the field.
                        Address primaryAddress=null;
                        for (int i =0;i<addressArray.length();i++) {
                            Address address = new Address(addressArray.getJSONObject(i));
                            // When several addresses are flagged primary, each one replaces the
                            // one before. Only the last flagged address ends up in the list, at
                            // index 0, and the earlier flagged ones are left out.
                            if(address.isPrimary()){
                                primaryAddress=address;
                                continue;
                            }
                            arrayAddresses.add(address);
                        }
                        if(primaryAddress==null) {
                            // With no primary address this takes the first one. An empty
                            // "addresses" array leaves the primary address unset.
                            if(arrayAddresses.size()>0)
                                primaryAddress = arrayAddresses.get(0);
                        }
                        else
                            arrayAddresses.add(0,primaryAddress);
                        setPrimaryAddress(primaryAddress);
                        break;
                    case "owners":
                        JSONArray ownerArray=metaObject.getJSONArray("owners");
                        arrayOwner = new ArrayList<Owner>();
                        for (int i =0;i<ownerArray.length();i++) {
                            Owner owner = new Owner(ownerArray.getJSONObject(i));
                            // An owner is kept only when its status text equals active in any
                            // letter case, such as Active or ACTIVE. All other owners are dropped,
                            // so the list can be empty even when the JSON lists owners.
                            if (owner.getStatus().getText().equalsIgnoreCase("active"))
                                arrayOwner.add(owner);
                        }
                        break;
                    case "parcels":
                        JSONArray parcelArray=metaObject.getJSONArray("parcels");
                        arrayParcel = new ArrayList<Parcel>();
                        for (int i =0;i<parcelArray.length();i++) {
                            Parcel parcel = new Parcel(parcelArray.getJSONObject(i));
                            arrayParcel.add(parcel);
                        }
                        break;
                    case "contacts":
                        JSONArray contactArray=metaObject.getJSONArray("contacts");
                        arrayContact = new ArrayList<Contact>();
                        Contact primaryContact=null;
                        for (int i =0;i<contactArray.length();i++) {
                            Contact contact = new Contact(contactArray.getJSONObject(i));
                            // As with addresses, only the last contact flagged primary is kept,
                            // moved to index 0. Without a primary, contacts keep their input order
                            // and no primary contact is recorded anywhere.
                            if(contact.isPrimary()){
                                primaryContact=contact;
                                continue;
                            }
                            arrayContact.add(contact);
                        }
                        if(primaryContact!=null)
                            arrayContact.add(0,primaryContact);
                        break;
                    case "customForms":
                        JSONArray customFormArray=metaObject.getJSONArray("customForms");
                        arrayCustomForms = new ArrayList<CustomForm>();
                        for (int i =0;i<customFormArray.length();i++) {
                            CustomForm customForm = new CustomForm(customFormArray.getJSONObject(i));
                            arrayCustomForms.add(customForm);
                        }
                        // customFormsFetched becomes true only when this key is present.
                        // customTablesFetched, set below, is already true from its initializer.
                        customFormsFetched=true;
                        break;
                    case "customTables":
                        JSONArray customTableArray=metaObject.getJSONArray("customTables");
                        arrayCustomTables = new ArrayList<CustomTable>();
                        for (int i =0;i<customTableArray.length();i++) {
                            CustomTable customTable = new CustomTable(customTableArray.getJSONObject(i));
                            arrayCustomTables.add(customTable);
                        }
                        customTablesFetched=true;
                        break;
                }
            }
        } catch (Exception e) {
            // The error is only printed, and construction still finishes with whatever fields were
            // read before it.
            e.printStackTrace();
        }
        // These two lines run after the try, so they are set even when parsing failed partway.
        isFetchedInspectionHistory=true;
        isFetchingInspectionHistory=false;
    }

    /**
     * Deletes the documents directory and reports whether that worked. File.delete removes a
     * directory only when it is empty, so a directory still holding files gives false. A path that
     * does not exist also gives false.
     */
    public boolean deleteDirectory()
    {
        File dir = new File(getDocumentsDirectory());
        if(dir.exists()){
            return dir.delete();
        }
        return false;
    }

    /**
     * Returns the cached lot number, or fills the cache from the first parcel's lot, or returns
     * "-" when nothing is known. With no cache and a first parcel lot of "12", it stores and
     * returns "12". A lot of "" returns "" but counts as not cached, so the next call reads the
     * parcel again. With no parcels it returns "-" and stores nothing.
     */
    public String getLotNumber() {
        if(lotNumber!=null && lotNumber.length()>0)
        {
            return lotNumber;
        }
        else {
            ArrayList<Parcel> parcels=getArrayParcel();
            if(parcels!=null && parcels.size()>0 && parcels.get(0)!=null && parcels.get(0).getLot()!=null){
                if(parcels.get(0).getLot().equals(""))
                    lotNumber="";
                else
                    lotNumber=parcels.get(0).getLot();
            }
        }
        return lotNumber==null?"-":lotNumber;
    }

    /**
     * Chooses one trust account for this record from the shared AppData table by trying four
     * passes in turn. First a primary account associated with Record, then any account associated
     * with Record, then any primary account, then the first account. For example, [A primary with
     * association Project, B with association Record] returns B, because the second pass matches
     * before the primary-only pass. It returns null when the table or this record's entry is
     * missing.
     */
    public TrustAccount getPrimaryTrustAccount(){
        if(AppData.getData().hashTableTrustAccounts==null){
            return null;
        }
        ArrayList<TrustAccount> trustAccounts=AppData.getData().hashTableTrustAccounts.get(id);
        if(trustAccounts==null){
            return null;
        }

        TrustAccount trustAccount=null;
        for (int i = 0; i <trustAccounts.size() ; i++) {
             trustAccount=trustAccounts.get(i);
             // The association value must equal Record exactly; the comparison is case-sensitive.
             if(trustAccount.isPrimary() && trustAccount.getAssociation().getValue().equals("Record"))
                 return trustAccount;
        }

        for (int i = 0; i <trustAccounts.size() ; i++) {
             trustAccount=trustAccounts.get(i);
             if(trustAccount.getAssociation().getValue().equals("Record"))
                 return trustAccount;
        }

        for (int i = 0; i <trustAccounts.size() ; i++) {
             trustAccount=trustAccounts.get(i);
             if(trustAccount.isPrimary())
                 return trustAccount;
        }

        // An empty list skips every loop and leaves trustAccount null, so null is returned here as
        // well.
        if(trustAccounts.size()>0)
            return trustAccounts.get(0);
        else
            return trustAccount;
    }

    /**
     * Returns the table's list for this record's id, or null when either the table or this
     * record's entry is absent.
     */
    public ArrayList<TrustAccount> getAllTrustAccounts(){
        if(AppData.getData().hashTableTrustAccounts==null){
            return null;
        }
        return AppData.getData().hashTableTrustAccounts.get(id);
    }

    /**
     * Reads the shared conditions table by record id each time it is called; it returns null when
     * the table or this record's entry is absent.
     */
    public ArrayList<Condition> getAllConditions(){
        if(AppData.getData().hashTableRecordConditions==null){
            return null;
        }
        return AppData.getData().hashTableRecordConditions.get(id);
    }

    /**
     * Caches the first condition whose active status text equals Active, ignoring case. For
     * example, statuses [Applied, ACTIVE, Active] cache and return the second condition. When none
     * matches, it returns null and caches nothing, so the next call scans the list again.
     */
    public Condition getActiveCondition() {
        if(activeCondition!=null)
            return activeCondition;

        if(getAllConditions()==null)
            return activeCondition;

        // Index 0 is checked on its own and the loop starts at 1; the result is the same as a
        // single scan from 0.
        Condition condition=getAllConditions().get(0);
        if(condition.getActiveStatus().getText().equalsIgnoreCase("Active")){
            activeCondition=condition;
            return activeCondition;
        }
        for (int i = 1; i <getAllConditions().size() ; i++) {
            condition=getAllConditions().get(i);
            if(condition.getActiveStatus().getText().equalsIgnoreCase("Active")){
                activeCondition=condition;
                break;
            }
        }
        return activeCondition;
    }

    /**
     * The constructor normally sets this field, so the search below only runs when it was never
     * set. It returns the first address if that one is primary, otherwise the first primary found,
     * otherwise the last address. For example, [A, B, C] with no primary yields C. With no
     * addresses it returns null.
     */
    public Address getPrimaryAddress() {
        if(primaryAddress!=null)
            return primaryAddress;

        if(arrayAddresses==null || arrayAddresses.isEmpty()){
            return primaryAddress;
        }

        Address address=arrayAddresses.get(0);
        if(address.isPrimary()){
            primaryAddress=address;
            // The chosen address has its x and y coordinates set to empty strings. It is the same
            // object held in arrayAddresses, so the list entry changes as well.
            primaryAddress.setxCoordinate("");
            primaryAddress.setyCoordinate("");
            return primaryAddress;
        }
        // Stops at the first primary found; if none is flagged, address is left holding the last
        // element.
        for (int i = 1; i <arrayAddresses.size() ; i++) {
            address=arrayAddresses.get(i);
            if(address.isPrimary()){
                break;
            }
        }
        primaryAddress=address;
        primaryAddress.setxCoordinate("");
        primaryAddress.setyCoordinate("");
        return primaryAddress;
    }

    /**
     * This method and the three after it pass only this record's id and the task to AccelaAPIs.
     * None of them returns anything or stores anything on the record.
     */
    public void fetchRelatedRecordsFromBackEnd(AccelaTask accelaTask){
        AccelaAPIs.getRelatedRecords(getId(),accelaTask);
    }

    public void fetchDocumentsFromBackEnd(AccelaTask accelaTask){
        AccelaAPIs.getRecordDocuments(getId(),accelaTask);
    }

    public void fetchCustomFormsMetaDataFromBackEnd(AccelaTask accelaTask){
        AccelaAPIs.getCustomFormsMeta(getId(),accelaTask);
    }

    public void fetchCustomTablesMetaDataFromBackEnd(AccelaTask accelaTask){
        AccelaAPIs.getCustomTablesMeta(getId(),accelaTask);
    }

    /**
     * Builds a filter from this record's customId and the status Scheduled, then requests
     * scheduled inspections using the record id. If building the filter fails, the error is
     * printed and the request still goes out with whatever params holds. Any exception from the
     * request itself is caught and dropped without a trace.
     */
    public void fetchScheduledInspectionsFromBackEnd(AccelaTask accelaTask){
        try {
            JSONObject params = new JSONObject();
            try {
                JSONObject filterParams = new JSONObject();
                filterParams.put("recordId", getCustomId());
                filterParams.put("status", "Scheduled");
                params.put("filter", filterParams);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            AccelaAPIs.getScheduledInspections(getId(), params, accelaTask);
        }
        catch (Exception e){

        }
    }

    /**
     * Sorts the documents in place by file name, ignoring case, then reverses the list for
     * descending order. For example, [b.pdf, A.pdf, c.pdf] becomes A, b, c ascending and c, b, A
     * descending. Because descending reverses the whole list, documents with equal names also come
     * out in reversed order.
     */
    public void sortDocumentsByName(final boolean isAscending){
        if(arrayDocuments==null)
            return;

        Collections.sort(arrayDocuments, new Comparator<Document>(){
            public int compare(Document obj1, Document obj2) {
                // ## Ascending order
                return obj1.getFileName().compareToIgnoreCase(obj2.getFileName()); // To compare string values
            }
        });
        if(!isAscending)
            Collections.reverse(arrayDocuments);
    }

    /**
     * When isAscending is true the oldest upload comes first, otherwise the newest.
     */
    public void sortDocumentsByUploadedDate(final boolean isAscending){
        if(arrayDocuments==null)
            return;

        Collections.sort(arrayDocuments, new Comparator<Document>(){
            public int compare(Document obj1, Document obj2) {
                // Newest upload first
                return obj2.getDateUploaded().compareTo(obj1.getDateUploaded());
            }
        });
        // Reversing turns the newest-first order into oldest-first. Collections.sort is stable, so
        // in that case documents with equal dates end up in reversed input order.
        if(isAscending)
            Collections.reverse(arrayDocuments);
    }

    /**
     * Reads the inspection ids for this record from the AppData table. With no entry for this
     * record it returns an empty list, unlike getInspectionHistory, which returns null.
     */
    public ArrayList<Inspection> getScheduledInspections() {
        ArrayList<String> inspectionIDs= AppData.getData().hashTableRecordScheduledInspectionIDs.get(getId());
        if(inspectionIDs==null){
            return new ArrayList<Inspection>();
        }
        return  AppData.getAppDataMethods().getInspectionsByIDs(inspectionIDs);
    }

    /**
     * Returns null, not an empty list, when the history table or this record's entry is missing,
     * so callers must check the result.
     */
    public ArrayList<Inspection> getInspectionHistory() {
        if(AppData.getData().hashTableRecordHistoryInspectionIDs==null)
            return null;
        ArrayList<String> inspectionIDs= AppData.getData().hashTableRecordHistoryInspectionIDs.get(getId());
        if(inspectionIDs==null){
            return null;
        }
        return  AppData.getAppDataMethods().getInspectionsByIDs(inspectionIDs);
    }

    /**
     * Caches the first history entry whose status value is neither Scheduled nor Cancelled, after
     * sorting the history by completed date with the flag false. For example, a sorted list [I1
     * Scheduled, I2 Passed, I3 Failed] caches I2. When nothing matches, or a status lookup throws
     * first, it returns null and caches nothing, so later calls search again.
     */
    public Inspection getLastInspection() {
        if(lastInspection!=null)
            return lastInspection;

        if(AppData.getData().hashTableRecordHistoryInspectionIDs==null)
            return lastInspection;

        ArrayList<Inspection> inspectionArrayList=getInspectionHistory();
        if(inspectionArrayList==null)
            return lastInspection;

        AppSortingMethods.sortInspectionsByCompletedDate(inspectionArrayList,false);
        try {
            for (int i = 0; i < inspectionArrayList.size(); i++) {
                Inspection inspection = inspectionArrayList.get(i);
                if (!inspection.getStatus().getValue().equals("Scheduled") && !inspection.getStatus().getValue().equals("Cancelled")) {
                    lastInspection = inspection;
                    break;
                }
            }
        }
        catch (Exception e){
        }
        return lastInspection;
    }

    /**
     * Linear search that returns the first form whose id equals the argument, or null when there
     * are no forms or no match. The parameter hides the record's own id field.
     */
    public CustomForm getCustomFormByID(String id){
        if(arrayCustomForms==null)
        {
            return null;
        }
        for (int i=0;i<arrayCustomForms.size();i++)
        {
            if(arrayCustomForms.get(i).getId().equals(id))
                return arrayCustomForms.get(i);
        }
        return null;
    }

    /**
     * Same search as getCustomFormByID, run over the custom tables.
     */
    public CustomTable getCustomTableByID(String id){
        if(arrayCustomTables==null)
        {
            return null;
        }
        for (int i=0;i<arrayCustomTables.size();i++)
        {
            if(arrayCustomTables.get(i).getId().equals(id))
                return arrayCustomTables.get(i);
        }
        return null;
    }

    /**
     * Gathers each form's payload into one JSON array in list order; arrayCustomForms must be
     * non-null before this is called.
     */
    public JSONArray getPayloadForCustomForms(){
        JSONArray payload=new JSONArray();
        for (int i = 0; i <arrayCustomForms.size() ; i++) {
            payload.put(arrayCustomForms.get(i).getPayload());
        }
        return payload;
    }
    /**
     * Same as getPayloadForCustomForms, but for custom tables; arrayCustomTables must be non-null.
     */
    public JSONArray getPayloadForCustomTables(){
        JSONArray payload=new JSONArray();
        for (int i = 0; i <arrayCustomTables.size() ; i++) {
            payload.put(arrayCustomTables.get(i).getPayload());
        }
        return payload;
    }

    /**
     * Returns the first document whose id equals the argument, or null when no document matches.
     */
    public Document getDocumentByID(String id){
        if(arrayDocuments==null)
        {
            return null;
        }
        for (int i=0;i<arrayDocuments.size();i++)
        {
            if(arrayDocuments.get(i).getId().equals(id))
                return arrayDocuments.get(i);
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInitiatedProduct() {
        return initiatedProduct;
    }

    public void setInitiatedProduct(String initiatedProduct) {
        this.initiatedProduct = initiatedProduct;
    }

    public String getShortNotes() {
        return shortNotes;
    }

    public void setShortNotes(String shortNotes) {
        this.shortNotes = shortNotes;
    }

    public String getReportedDate() {
        return reportedDate;
    }

    public void setReportedDate(String reportedDate) {
        this.reportedDate = reportedDate;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getUndistributedCost() {
        return undistributedCost;
    }

    public void setUndistributedCost(String undistributedCost) {
        this.undistributedCost = undistributedCost;
    }

    public String getRecordClass() {
        return recordClass;
    }

    public void setRecordClass(String recordClass) {
        this.recordClass = recordClass;
    }

    public String getOpenedDate() {
        return openedDate;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(String totalPay) {
        this.totalPay = totalPay;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isBooking() {
        return booking;
    }

    public void setBooking(boolean booking) {
        this.booking = booking;
    }

    public boolean isInfraction() {
        return infraction;
    }

    public void setInfraction(boolean infraction) {
        this.infraction = infraction;
    }

    public boolean isMisdemeanor() {
        return misdemeanor;
    }

    public void setMisdemeanor(boolean misdemeanor) {
        this.misdemeanor = misdemeanor;
    }

    public boolean isOffenseWitnessed() {
        return offenseWitnessed;
    }

    public void setOffenseWitnessed(boolean offenseWitnessed) {
        this.offenseWitnessed = offenseWitnessed;
    }

    public boolean isDefendantSignature() {
        return defendantSignature;
    }

    public void setDefendantSignature(boolean defendantSignature) {
        this.defendantSignature = defendantSignature;
    }

    public boolean isPublicOwned() {
        return publicOwned;
    }

    public void setPublicOwned(boolean publicOwned) {
        this.publicOwned = publicOwned;
    }

    public Channel getReportedChannel() {
        return reportedChannel;
    }

    public void setReportedChannel(Channel reportedChannel) {
        this.reportedChannel = reportedChannel;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * Appends to the end of the list and leaves primaryAddress unchanged, so an added primary
     * address is not picked up once that field is set.
     */
    public void addAddress(Address address) {
        if(arrayAddresses==null)
        {
            arrayAddresses=new ArrayList<Address>();
        }
        this.arrayAddresses.add(address);
    }

    public ArrayList<Address> getArrayAddresses() {
        return arrayAddresses;
    }

    /**
     * Replaces the list without touching primaryAddress, which may then refer to an address that
     * is no longer in the list.
     */
    public void setArrayAddresses(ArrayList<Address> arrayAddresses) {
        this.arrayAddresses = arrayAddresses;
    }

    /**
     * Appends after any primary contact that the constructor moved to the front.
     */
    public void addContact(Contact contact) {
        if(arrayContact==null)
        {
            arrayContact=new ArrayList<Contact>();
        }
        this.arrayContact.add(contact);
    }

    public ArrayList<Contact> getArrayContacts() {
        return arrayContact;
    }

    /**
     * Reads the shared AppData conditions table, the same way getAllConditions does, rather than a
     * field of this record.
     */
    public ArrayList<Condition> getArrayConditions() {
        return getAllConditions();
    }

    public void setArrayContacts(ArrayList<Contact> arrayContact) {
        this.arrayContact = arrayContact;
    }

    public ArrayList<Owner> getArrayOwners() {
        return arrayOwner;
    }

    public void setArrayOwners(ArrayList<Owner> arrayOwner) {
        this.arrayOwner = arrayOwner;
    }

    public ArrayList<Parcel> getArrayParcel() {
        return arrayParcel;
    }

    public void setArrayParcel(ArrayList<Parcel> arrayParcel) {
        this.arrayParcel = arrayParcel;
    }

    public ArrayList<CustomForm> getArrayCustomForms() {
        return arrayCustomForms;
    }

    public void setArrayCustomForms(ArrayList<CustomForm> arrayCustomForms) {
        this.arrayCustomForms = arrayCustomForms;
    }

    public ArrayList<CustomTable> getArrayCustomTables() {
        return arrayCustomTables;
    }

    public void setArrayCustomTables(ArrayList<CustomTable> arrayCustomTables) {
        this.arrayCustomTables = arrayCustomTables;
    }

    public boolean isFetchedInspectionHistory() {
        return isFetchedInspectionHistory;
    }

    public void setFetchedInspectionHistory(boolean fetchedInspectionHistory) {
        isFetchedInspectionHistory = fetchedInspectionHistory;
    }

    public boolean isFetchedScheduledInspections() {
        return isFetchedScheduledInspections;
    }

    public void setFetchedScheduledInspections(boolean fetchedScheduledInspections) {
        isFetchedScheduledInspections = fetchedScheduledInspections;
    }

    public boolean isDocumentsFetched() {
        return isDocumentsFetched;
    }

    public void setDocumentsFetched(boolean documentsFetched) {
        isDocumentsFetched = documentsFetched;
    }

    public boolean isCustomFormsFetched() {
        return customFormsFetched;
    }

    public void setCustomFormsFetched(boolean customFormsFetched) {
        this.customFormsFetched = customFormsFetched;
    }

    public boolean isCustomTablesFetched() {
        return customTablesFetched;
    }

    public void setCustomTablesFetched(boolean customTablesFetched) {
        this.customTablesFetched = customTablesFetched;
    }

    public boolean isTrustAccountsFetched() {
        return trustAccountsFetched;
    }

    public void setTrustAccountsFetched(boolean isTrustAccountsFetched) {
        this.trustAccountsFetched = isTrustAccountsFetched;
    }

    public boolean isRelatedRecordsFetched() {
        return relatedRecordsFetched;
    }

    public void setRelatedRecordsFetched(boolean relatedRecordsFetched) {
        this.relatedRecordsFetched = relatedRecordsFetched;
    }

    /**
     * Overrides whatever the constructor or getPrimaryAddress chose. Passing null makes the next
     * getPrimaryAddress call search arrayAddresses again.
     */
    public void setPrimaryAddress(Address primaryAddress) {
        this.primaryAddress = primaryAddress;
    }

    public boolean isCustomFormsMetaFetched() {
        return customFormsMetaFetched;
    }

    public void setCustomFormsMetaFetched(boolean customFormsMetaFetched) {
        this.customFormsMetaFetched = customFormsMetaFetched;
    }

    public boolean isCustomTablesMetaFetched() {
        return customTablesMetaFetched;
    }

    public void setCustomTablesMetaFetched(boolean customTablesMetaFetched) {
        this.customTablesMetaFetched = customTablesMetaFetched;
    }

    public ArrayList<CustomMeta> getArrayCustomFormsMeta() {
        return arrayCustomFormsMeta;
    }

    public void setArrayCustomFormsMeta(ArrayList<CustomMeta> arrayCustomFormsMeta) {
        this.arrayCustomFormsMeta = arrayCustomFormsMeta;
    }

    public ArrayList<CustomMeta> getArrayCustomTablesMeta() {
        return arrayCustomTablesMeta;
    }

    public void setArrayCustomTablesMeta(ArrayList<CustomMeta> arrayCustomTablesMeta) {
        this.arrayCustomTablesMeta = arrayCustomTablesMeta;
    }

    public ArrayList<TimeAccounting> getArrayTimeAccountings() {
        return arrayTimeAccountings;
    }

    public void setArrayTimeAccountings(ArrayList<TimeAccounting> arrayTimeAccountings) {
        this.arrayTimeAccountings = arrayTimeAccountings;
    }

    public ArrayList<String> getRelatedRecordParentsIDs() {
        return relatedRecordParentsIDs;
    }

    public void setRelatedRecordParentsIDs(ArrayList<String> relatedRecordParentsIDs) {
        this.relatedRecordParentsIDs = relatedRecordParentsIDs;
    }

    public ArrayList<String> getRelatedRecordsChildrenIDs() {
        return relatedRecordsChildrenIDs;
    }

    public void setRelatedRecordsChildrenIDs(ArrayList<String> relatedRecordsChildrenIDs) {
        this.relatedRecordsChildrenIDs = relatedRecordsChildrenIDs;
    }

    /**
     * Builds a new list on every call, parent ids first and then child ids. An id present in both
     * lists appears twice, and when neither list is set the result is empty rather than null.
     */
    public ArrayList<String> getAllRelatedRecords() {
        ArrayList<String> relatedRecords =new ArrayList<>();
        if(relatedRecordParentsIDs!=null)
        {
            relatedRecords.addAll(relatedRecordParentsIDs);
        }
        if(relatedRecordsChildrenIDs!=null)
        {
            relatedRecords.addAll(relatedRecordsChildrenIDs);
        }
        return relatedRecords;
    }

    public boolean isRelatedRecordsDetailsFetched() {
        return relatedRecordsDetailsFetched;
    }

    public void setRelatedRecordsDetailsFetched(boolean relatedRecordsDetailsFetched) {
        this.relatedRecordsDetailsFetched = relatedRecordsDetailsFetched;
    }

    public void addDocument(Document document) {
        if(arrayDocuments==null)
        {
            arrayDocuments=new ArrayList<Document>();
        }
        this.arrayDocuments.add(document);
    }

    /**
     * Puts the document first, ahead of any earlier sort; the next sort call moves it to its
     * sorted place.
     */
    public void addDocumentAtZeroIndex(Document document) {
        if(arrayDocuments==null)
        {
            arrayDocuments=new ArrayList<Document>();
        }
        this.arrayDocuments.add(0,document);
    }

    public ArrayList<Document> getArrayDocuments() {
        return arrayDocuments;
    }

    public String getDocumentsDirectory() {
        return documentsDirectory;
    }

    public void setDocumentsDirectory(String documentsDirectory) {
        this.documentsDirectory = documentsDirectory;
    }

    public void setFetchingInspectionHistory(boolean fetchingInspectionHistory) {
        isFetchingInspectionHistory = fetchingInspectionHistory;
    }

    public boolean isConditionsFetched() {
        return conditonsFetched;
    }

    public void setConditionsFetched(boolean conditonsFetched) {
        this.conditonsFetched = conditonsFetched;
    }

    public ArrayList<String> getScheduledInspectionIDs() {
        return scheduledInspectionIDs;
    }

    public void setScheduledInspectionIDs(ArrayList<String> scheduledInspectionIDs) {
        this.scheduledInspectionIDs = scheduledInspectionIDs;
    }

    /**
     * Returns the public field, which other code may also change directly without this accessor.
     */
    public ArrayList<String> getInspectionHistoryIDs() {
        return inspectionHistoryIDs;
    }

    public void setInspectionHistoryIDs(ArrayList<String> inspectionHistoryIDs) {
        this.inspectionHistoryIDs = inspectionHistoryIDs;
    }

    public ArrayList<Fees> getArrayFees() {
        return arrayFees;
    }

    public void setArrayFees(ArrayList<Fees> arrayFees) {
        this.arrayFees = arrayFees;
    }

    public boolean isFeesFetched() {
        return isFeesFetched;
    }

    public void setFeesFetched(boolean feesFetched) {
        isFeesFetched = feesFetched;
    }
}
