/*
 * Models one inspection read from a JSON object, together with local working state for its
 * checklists, documents, signatures, result choice and submission flags. The constructor walks the
 * object's keys and copies matching values into fields. It parses dates and times with fixed
 * patterns, turns "Y" strings into booleans and builds nested value objects. Parsed schedule and
 * completed dates also fill cached upper-case day, date, month and year strings. The two fetch
 * methods pass the inspection id and a displayer to AccelaAPIs and raise a fetching flag that this
 * class never lowers; lookup helpers scan their lists linearly and return the first match or null.
 */
package com.cytario.accela.datastructures;

import android.util.Log;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accelabox.AppData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Inspection extends AccelaDataStructure
{
	private String id;
	private String inspectorId;
	/**
	 * Stays at Integer.MAX_VALUE unless the JSON carries a "priority" key, so an inspection
	 * without one holds the largest possible int rather than zero.
	 */
	private int priority=Integer.MAX_VALUE;
	private String category;
	private String commentDisplay;
	/**
	 * Kept as text even though the constructor reads it with getInt, so a JSON value of 4 is
	 * stored as "4"; a value that cannot be read as an int throws and ends parsing.
	 */
	private String units;
	private String resultType;
	private String inspectorFullName;
	private String serviceProviderCode;
	private Date scheduleDate;
	private Date completedDate;
	private Date submitDate;
	/**
	 * The three time fields are parsed with "HH:mm" only, so each Date carries the hour and minute
	 * on the epoch day in the default time zone; the matching AM/PM strings are stored separately
	 * and are never applied to these values.
	 */
	private Date completedTime;
	private Date submitTime;
	private Date requestTime;
	private String requestAMPM;
	private String submitAMPM;
	private String completedAMPM;
	private boolean billable;
	private boolean isAutoAssign;
	private boolean overTime;

	
	private String requestorFirstName;
	private String requestorMiddleName;
	private String requestorLastName;
	private String requestorFullName;
	private String publicVisible;
	private String requestComment;
	private String requiredInspection;
	private String resultComment;
	private boolean commentPublicVisible;

	private Address address;
	private RecordID recordId;
	private RecordType recordType;
	private InspectionType inspectionType;
	private Status status;

	
	private Date requestDate;

	/**
	 * Cached text parts of completedDate, filled only when the constructor parses "completedDate";
	 * setCompletedDate leaves them untouched, so after that setter runs they can describe a
	 * different day.
	 */
	private String completedDateDay;
	private String completedDateDate;
	private String completedDateMonth;
	private String completedDateYear;
	
	/**
	 * Cached text parts of scheduleDate, refreshed by the constructor and by setScheduleDate;
	 * setting these four parts directly does not change scheduleDate itself.
	 */
	private String scheduleDateDay;
	private String scheduleDateDate;
	private String scheduleDateMonth;
	private String scheduleDateYear;

	/**
	 * Starts null, so getArrayTimeAccountings returns null until a list is set.
	 */
	private ArrayList<TimeAccounting> arrayTimeAccountings;
	/**
	 * Starts null and is created on the first addDocument; getDocumentByID treats null as no
	 * match.
	 */
	private ArrayList<Document> arrayDocuments;
	/**
	 * Public, so it can be changed directly as well as from the "vehicleId" key in the
	 * constructor.
	 */
	public String vehicleId;
	private boolean checkListsSubmitted;
	private boolean documentsSubmitted;
	private boolean timeAccountingSubmitted;
	private boolean selected;
	private String documentsDirectory;
	private boolean shouldDelete;
	/**
	 * Starts as an empty list rather than null, but setArrayListChecklists can replace it with
	 * null, which is why addChecklist and getChecklistByID still check for null.
	 */
	private ArrayList<Checklist> arrayListChecklists=new ArrayList<Checklist>();
	/**
	 * Raised by fetchInspectionChecklistsFromBackEnd; isChecklistsFetched below changes only
	 * through its setter.
	 */
	private boolean isFetchingChecklists;
	private boolean isChecklistsFetched;
	/**
	 * The result picked for this inspection; getInspectionResultStatusByText only searches the
	 * list of choices and does not assign this field.
	 */
	private InspectionResultStatus inspectionResultStatus;
	private boolean submitted;
	private boolean reportAvailable;
	private Contact contact;
	private boolean reviewedByUser;
	private boolean isFetchingDocuments=false;
	/**
	 * Starts empty, and the getter turns a null passed to the setter back into "", so readers
	 * never get null.
	 */
	private String jsonArrayStringChecklistToSubmit="";
	private boolean isInspectionMovedToOutBox=false;

	/**
	 * Reports true from the start of fetchDocumentsFromBackEnd until code outside this class
	 * lowers it with setFetchingDocuments(false).
	 */
	public boolean isFetchingDocuments() {
		return isFetchingDocuments;
	}

	public void setFetchingDocuments(boolean isFetchingDocuments) {
		this.isFetchingDocuments = isFetchingDocuments;
	}

	/**
	 * Starts empty and is changed here only by addSignature and updateSignature; the getter
	 * returns this same list, so callers that modify it change this inspection's signatures.
	 */
	private ArrayList<Document> arraySignatures=new ArrayList<Document>();
	

	/**
	 * Appends at the end, so the new signature's index equals the list size before the call, which
	 * is the index updateSignature needs later.
	 */
	public void addSignature(Document signatureDocument)
	{
		arraySignatures.add(signatureDocument);
	}

	/**
	 * Replaces in place and keeps the order; with two signatures, index 1 replaces the second and
	 * index 2 throws IndexOutOfBoundsException because set cannot grow the list.
	 */
	public void updateSignature(int signatureIndex,Document signatureDocument)
	{
		arraySignatures.set(signatureIndex,signatureDocument);
	}

	/**
	 * The flag is raised before the request is started, and lowering it is left to code outside
	 * this class through setFetchingDocuments(false).
	 */
	public void fetchDocumentsFromBackEnd(AccelaTask displayer)
	{
		setFetchingDocuments(true);
		AccelaAPIs.getInspectionDocuments(getId(), displayer);
	}

	public ArrayList<Document> getArraySignatures()
	{
		return arraySignatures;
	}

	/**
	 * Compares statusText with each status's result value using equals, in list order, and returns
	 * the first hit; with no hit it returns null, and exceptions raised while reading the list,
	 * such as when it was never set, are caught and logged.
	 */
	public InspectionResultStatus getInspectionResultStatusByText(String statusText) {
		try {
			for (int i = 0; i < getArrayInspectionResultStatuses().size(); i++) {
				if (getArrayInspectionResultStatuses().get(i).getResult().getValue().equals(statusText)) {
					return getArrayInspectionResultStatuses().get(i);
				}
			}
		} catch (Exception ex) {
			Log.d("", ex.getMessage());
		}
		return null;
	}

	/**
	 * Null until setArrayInspectionResultStatuses supplies the choices, so
	 * getInspectionResultStatusByText has nothing to search before then.
	 */
	private ArrayList<InspectionResultStatus> arrayInspectionResultStatuses=null;
/**
 * When a value throws, fields whose keys were visited earlier keep what they received and every
 * later key is skipped, so a partly filled inspection is still created rather than an exception
 * reaching the caller.
 */
public Inspection(JSONObject jsonObject)
{
	try
	{
		// Only keys actually present are visited, and each branch compares the key against one
		// known name; keys without a branch are ignored, and the inner has() checks always succeed
		// because the key came from this same object.
		Iterator keys = jsonObject.keys();
		while( keys.hasNext() )
		{
		    String key = (String)keys.next();
		    String currentDynamicKey = key;

		    // read the value for the current key
		    if(currentDynamicKey.equals("id"))
		    {
		    	if(jsonObject.has("id"))
		    	{
		    		id=jsonObject.getString("id");
		    	}
		    }
			else if(currentDynamicKey.equals("inspectorId"))
		    {
				if(jsonObject.has("inspectorId"))
				{
					inspectorId=jsonObject.getString("inspectorId");
				}
		    }
			else if(currentDynamicKey.equals("priority"))
		    {
				if(jsonObject.has("priority"))
				{
					priority=jsonObject.getInt("priority");
				}
		    }
		    else if(currentDynamicKey.equals("category"))
		    {
		    	if(jsonObject.has("category"))
				{
					category=jsonObject.getString("category");
				}
		    }
		    else if(currentDynamicKey.equals("commentDisplay"))
		    {
		    	if(jsonObject.has("commentDisplay"))
				{
					commentDisplay=jsonObject.getString("commentDisplay");
				}
		    }
		    else if(currentDynamicKey.equals("units"))
		    {
		    	if(jsonObject.has("units"))
				{
					units=""+jsonObject.getInt("units");
				}
		    }
		    else if(currentDynamicKey.equals("resultType"))
		    {
		    	if(jsonObject.has("resultType"))
				{
					resultType=jsonObject.getString("resultType");
				}
		    }
		    else if(currentDynamicKey.equals("inspectorFullName"))
		    {
		    	if(jsonObject.has("inspectorFullName"))
				{
					inspectorFullName=jsonObject.getString("inspectorFullName");
				}
		    }
		    else if(currentDynamicKey.equals("serviceProviderCode"))
		    {
		    	if(jsonObject.has("serviceProviderCode"))
				{
					serviceProviderCode=jsonObject.getString("serviceProviderCode");
				}
		    }
			else if(currentDynamicKey.equals("requestorFirstName"))
		    {
				if(jsonObject.has("requestorFirstName"))
				{
					requestorFirstName=jsonObject.getString("requestorFirstName");
				}
		    }
			else if(currentDynamicKey.equals("requestorMiddleName"))
		    {
				if(jsonObject.has("requestorMiddleName"))
				{
					requestorMiddleName=jsonObject.getString("requestorMiddleName");
				}
		    }
			else if(currentDynamicKey.equals("requestorLastName"))
		    {
				if(jsonObject.has("requestorLastName"))
				{
					requestorLastName=jsonObject.getString("requestorLastName");
				}
		    }
			else if(currentDynamicKey.equals("requestorFullName"))
		    {
				if(jsonObject.has("requestorFullName"))
				{
					requestorFullName=jsonObject.getString("requestorFullName");
				}
		    }
		    else if(currentDynamicKey.equals("publicVisible"))
		    {
		    	if(jsonObject.has("publicVisible"))
				{
					publicVisible=jsonObject.getString("publicVisible");
				}
		    }
		    else if(currentDynamicKey.equals("requestComment"))
		    {
		    	if(jsonObject.has("requestComment"))
				{
					requestComment=jsonObject.getString("requestComment");
				}
		    }
		    else if(currentDynamicKey.equals("resultComment"))
		    {
		    	if(jsonObject.has("resultComment"))
				{
		    		resultComment=jsonObject.getString("resultComment");
				}
		    }
		    else if(currentDynamicKey.equals("requiredInspection"))
		    {
		    	if(jsonObject.has("requiredInspection"))
				{
					requiredInspection=jsonObject.getString("requiredInspection");
				}
		    }
		    else if(currentDynamicKey.equals("commentPublicVisible"))
		    {
		    	if(jsonObject.has("commentPublicVisible"))
				{
					// Only the exact text "Y" gives true; "N", "y", "Yes" and an empty string all
					// give false, and the same rule holds for isAutoAssign, billable and overtime
					// below.
					commentPublicVisible=jsonObject.getString("commentPublicVisible").equals("Y");
				}
		    }
		    else if(currentDynamicKey.equals("isAutoAssign"))
		    {
		    	if(jsonObject.has("isAutoAssign"))
				{
					isAutoAssign=jsonObject.getString("isAutoAssign").equals("Y");
				}
			}
			else if(currentDynamicKey.equals("billable"))
		    {
				if(jsonObject.has("billable"))
				{
					billable=jsonObject.getString("billable").equals("Y");
				}
		    }
		    else if(currentDynamicKey.equals("overtime"))
		    {
		    	// The JSON key is all lower case, "overtime", while the field is overTime; a key
		    	// spelled "overTime" matches no branch and is ignored.
		    	if(jsonObject.has("overtime"))
				{
					overTime=jsonObject.getString("overtime").equals("Y");
				}
		    }
		    else if(currentDynamicKey.equals("requestTime"))
		    {
		    	if(jsonObject.has("requestTime"))
				{
					// parse reads from the start and need not use all of the text, so "09:15" and
					// "09:15 AM" both yield 09:15; the AM/PM part arrives under its own key and is
					// kept as a plain string.
					SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
					requestTime=sdf.parse(jsonObject.getString("requestTime"));
				}
		    }
			else if(currentDynamicKey.equals("submitTime"))
		    {
				if(jsonObject.has("submitTime"))
				{
					SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
					submitTime=sdf.parse(jsonObject.getString("submitTime"));
				}
		    }
			else if(currentDynamicKey.equals("completedTime"))
		    {
				if(jsonObject.has("completedTime"))
				{
					SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
					completedTime=sdf.parse(jsonObject.getString("completedTime"));
				}
		    }
			else if(currentDynamicKey.equals("requestAMPM"))
		    {
				if(jsonObject.has("requestAMPM"))
				{
					requestAMPM=jsonObject.getString("requestAMPM");
				}
		    }
			else if(currentDynamicKey.equals("submitAMPM"))
		    {
				if(jsonObject.has("submitAMPM"))
				{
					submitAMPM=jsonObject.getString("submitAMPM");
				}
		    }
			else if(currentDynamicKey.equals("completedAMPM"))
		    {
				if(jsonObject.has("completedAMPM"))
				{
					completedAMPM=jsonObject.getString("completedAMPM");
				}
		    }
		    
		    else if(currentDynamicKey.equals("requestDate"))
		    {
		    	if(jsonObject.has("requestDate"))
				{
					// Dates use "yyyy-MM-dd" and become midnight of that day in the default time
					// zone; the format is lenient by default, so an out-of-range month rolls into
					// the next year instead of failing, while text that does not fit the pattern
					// throws ParseException and ends parsing.
					requestDate=new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("requestDate"));

				}
		    }
		    else if(currentDynamicKey.equals("submitDate"))
		    {
		    	if(jsonObject.has("submitDate"))
				{
		    		submitDate=new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("submitDate"));

				}
		    }
		    else if(currentDynamicKey.equals("completedDate"))
		    {
		    	if(jsonObject.has("completedDate"))
				{
		    		completedDate=new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("completedDate"));
		    		
		    		// Day and month names come from the device's default locale and are then
		    		// upper-cased, so an English locale gives strings such as "MON" and "JAN" and
		    		// other locales give their own abbreviations; "dd" keeps a leading zero, so
		    		// the ninth gives "09".
		    		setCompletedDateDay(new SimpleDateFormat("EEE").format(completedDate).toUpperCase());
		    		setCompletedDateDate(new SimpleDateFormat("dd").format(completedDate).toUpperCase());
		    		setCompletedDateMonth(new SimpleDateFormat("MMM").format(completedDate).toUpperCase());
		    		setCompletedDateYear(new SimpleDateFormat("yyyy").format(completedDate).toUpperCase());
		    		setCompletedDateYear(new SimpleDateFormat("yyyy").format(completedDate).toUpperCase());
		    		
				}
		    }
		    else if(currentDynamicKey.equals("scheduleDate"))
		    {
		    	if(jsonObject.has("scheduleDate"))
				{
		    		scheduleDate=new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("scheduleDate"));
		    		
		    		// Built the same way setScheduleDate builds them, so the constructor and the
		    		// setter give identical strings for the same date.
		    		setScheduleDateDay(new SimpleDateFormat("EEE").format(scheduleDate).toUpperCase());
		    		setScheduleDateDate(new SimpleDateFormat("dd").format(scheduleDate).toUpperCase());
		    		setScheduleDateMonth(new SimpleDateFormat("MMM").format(scheduleDate).toUpperCase());
		    		setScheduleDateYear(new SimpleDateFormat("yyyy").format(scheduleDate).toUpperCase());
				}
		    }
		    
		    else if(currentDynamicKey.equals("address"))
		    {
		    	if(jsonObject.has("address"))
				{
					// The nested Address constructor does the field parsing; setPrimaryAddress
					// then writes the same field again, so address and the primary address are one
					// value.
					address=new Address(jsonObject.getJSONObject("address"));
					setPrimaryAddress(address);
				}
		    }
		    else if(currentDynamicKey.equals("status"))
		    {
		    	if(jsonObject.has("status"))
				{
		    		// Status, type, record type, record id and contact are each built from their
		    		// own nested object; a value that is not a JSON object makes getJSONObject
		    		// throw and ends parsing.
		    		status=new Status(jsonObject.getJSONObject("status"));
				}
		    }
			else if(currentDynamicKey.equals("type"))
		    {
				if(jsonObject.has("type"))
				{
					inspectionType=new InspectionType(jsonObject.getJSONObject("type"));
				}
		    }
		    else if(currentDynamicKey.equals("recordType"))
		    {
		    	if(jsonObject.has("recordType"))
				{
					recordType=new RecordType(jsonObject.getJSONObject("recordType"));
				}
		    }
		    else if(currentDynamicKey.equals("recordId"))
		    {
		    	if(jsonObject.has("recordId"))
				{
		    		recordId=new RecordID(jsonObject.getJSONObject("recordId"));
				}
		    }
		    else if(currentDynamicKey.equals("contact"))
		    {
		    	if(jsonObject.has("contact"))
				{
					contact=new Contact(jsonObject.getJSONObject("contact"));
				}
		    }
		    else if(currentDynamicKey.equals("vehicleId"))
		    {
		    	if(jsonObject.has("vehicleId"))
				{
		    		vehicleId=jsonObject.getString("vehicleId");
				}
		    }
		}
	} catch (JSONException e) {
		// parsing stops at the first bad value
	}
	catch (Exception e) {
		// parsing stops at the first bad value
	}
}

/**
 * The request is started before the flag is raised, the reverse of fetchDocumentsFromBackEnd; as
 * there, nothing in this class lowers the flag or sets isChecklistsFetched.
 */
public void fetchInspectionChecklistsFromBackEnd(AccelaTask displayer)
{
	
	AccelaAPIs.getInspectionChecklists(getId(), displayer);
	setFetchingChecklists(true);
}
	

/**
 * Looks the record up in app-wide data by the id inside recordId; if the JSON had no "recordId"
 * and none was set, getRecordId() is null and this throws NullPointerException.
 */
public Record getRecord()
{
	return AppData.getAppDataMethods().getRecordByID(getRecordId().getId());
}
	
	
/**
 * Recreates the list if it was set to null, then appends; duplicates are not checked, so adding
 * the same checklist twice stores it twice.
 */
public void addChecklist(Checklist checklist)
{
		if(arrayListChecklists==null)
		{
			arrayListChecklists=new ArrayList<Checklist>();
		}
		arrayListChecklists.add(checklist);
	
}

/**
 * Linear scan returning the first checklist whose id equals checklistID; a null list or no match
 * gives null.
 */
public Checklist getChecklistByID(String checklistID)
{
	if(arrayListChecklists==null)
	{
		return null;
	}
	for (int i = 0; i < arrayListChecklists.size(); i++) {
		if(arrayListChecklists.get(i).getId().equals(checklistID))
		{
			return arrayListChecklists.get(i);
		}
	}
	return null;
}

/**
 * Stops at the first checklist reporting more than zero modified items; for counts 0, 0, 3 it
 * returns true on the third, and a null or empty list gives false.
 */
public boolean isAnyChecklistUpdated()
{
	
	if(getArrayListChecklists()!=null && getArrayListChecklists().size()>0)
	{
		for (int i = 0; i < getArrayListChecklists().size(); i++) {
			if(getArrayListChecklists().get(i).getModifiedChecklistItemsCount()>0)
			{
				return true;
			}
		}
	}
	return false;
	
}

/**
 * Calls getChecklistItemsWithRequiredForm on every checklist and discards each result, then
 * returns false whatever those calls find.
 */
public boolean isChecklistRequiredCustomFormsUpated()
{
	
	if(getArrayListChecklists()!=null && getArrayListChecklists().size()>0)
	{
		for (int i = 0; i < getArrayListChecklists().size(); i++) {
			getArrayListChecklists().get(i).getChecklistItemsWithRequiredForm();
		}
	}
	return false;
	
}
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}


	public void setRequestorFirstName(String requestorFirstName) {
		this.requestorFirstName = requestorFirstName;
	}
	

	public String getRequestorMiddleName()
	{
		return requestorMiddleName;
	}

	public void setRequestorMiddleName(String requestorMiddleName)
	{
		this.requestorMiddleName = requestorMiddleName;
	}

	public String getRequestorLastName()
	{
		return requestorLastName;
	}

	public void setRequestorLastName(String requestorLastName)
	{
		this.requestorLastName = requestorLastName;
	}

	/**
	 * A non-empty stored full name wins; otherwise the present parts are joined with single spaces
	 * and trimmed. With first "A", middle null and last "B" the result is "A B"; with only a
	 * middle name "M" it is "M"; with no parts it is "".
	 */
	public String getRequestorFullName() {

		if (requestorFullName != null && !requestorFullName.equals("")) {
			return requestorFullName;
		}
		// build the name from its parts without storing it
		String fullName = "";
		if (requestorFirstName != null) {
			fullName += requestorFirstName + " ";
		}
		if (requestorMiddleName != null) {
			fullName += requestorMiddleName + " ";
		}
		if (requestorLastName != null) {
			fullName += requestorLastName;
		}
		return fullName.trim();
	}

	public void setRequestorFullName(String requestorFullName) {
		this.requestorFullName = requestorFullName;
	}

	public String getPublicVisible() {
		return publicVisible;
	}

	public void setPublicVisible(String publicVisible) {
		this.publicVisible = publicVisible;
	}

	public String getRequestComment() {
		return requestComment;
	}

	public void setRequestComment(String requestComment) {
		this.requestComment = requestComment;
	}

	public String getRequiredInspection() {
		return requiredInspection;
	}

	public void setRequiredInspection(String requiredInspection) {
		this.requiredInspection = requiredInspection;
	}

	public String getResultComment()
	{
		return resultComment;
	}

	public void setResultComment(String resultComment)
	{
		this.resultComment = resultComment;
	}

	public String getInspectorId() {
		return inspectorId;
	}

	public void setInspectorId(String inspectorId)
	{
		this.inspectorId = inspectorId;
	}

	public String getInspectorFullName()
	{
		return inspectorFullName;
	}

	public void setInspectorFullName(String inspectorFullName) {
		this.inspectorFullName = inspectorFullName;
	}

	public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}

	public String getCompletedAMPM() {
		return completedAMPM;
	}

	public void setCompletedAMPM(String completedAMPM) {
		this.completedAMPM = completedAMPM;
	}

	public String getSubmitAMPM() {
		return submitAMPM;
	}

	public void setSubmitAMPM(String submitAMPM) {
		this.submitAMPM = submitAMPM;
	}

	public String getRequestAMPM() {
		return requestAMPM;
	}

	public void setRequestAMPM(String requestAMPM) {
		this.requestAMPM = requestAMPM;
	}

	public boolean isBillable() {
		return billable;
	}

	public void setBillable(boolean billable) {
		this.billable = billable;
	}

	public boolean isAutoAssign() {
		return isAutoAssign;
	}

	public void setAutoAssign(boolean isAutoAssign) {
		this.isAutoAssign = isAutoAssign;
	}

	public boolean isOverTime() {
		return overTime;
	}

	public void setOverTime(boolean overTime) {
		this.overTime = overTime;
	}

	public Date getRequestDate()
	{
		
		return requestDate;
	}

	public void setRequestDate(Date requestDate)
	{
		
		this.requestDate = requestDate;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}
	
	/**
	 * Uses "HH", the 24-hour clock, so 14:05:00 formats as "... 14:05:00" and 02:05:00 as
	 * "... 02:05:00". This instance is shared by every call on this object.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Formats in the default time zone; a time parsed from "HH:mm" prints with the epoch day as
	 * its date part, so "14:05" comes out with the time "14:05:00".
	 */
	public String getFormatedDate(Date date)
	{
		return dateFormat.format(date);
	}

	/**
	 * The field is assigned before formatting, so a null date is stored and the first format call
	 * then throws; day and month names follow the default locale, as in the constructor.
	 */
	public void setScheduleDate(Date scheduleDate)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfTime=new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdfDay=new SimpleDateFormat("EEE");
		SimpleDateFormat sdfDate=new SimpleDateFormat("dd");
		SimpleDateFormat sdfMonth=new SimpleDateFormat("MMM");
		SimpleDateFormat sdfYear=new SimpleDateFormat("yyyy");
		
		
		
		this.scheduleDate = scheduleDate;
		setScheduleDateDay(sdfDay.format(this.scheduleDate).toUpperCase());
		setScheduleDateDate(sdfDate.format(this.scheduleDate).toUpperCase());
		setScheduleDateMonth(sdfMonth.format(this.scheduleDate).toUpperCase());
		setScheduleDateYear(sdfYear.format(this.scheduleDate).toUpperCase());
		
	}

	public Date getCompletedDate() {
		return completedDate;
	}

	/**
	 * Stores the date only; the cached completed day, date, month and year strings keep whatever
	 * the constructor set.
	 */
	public void setCompletedDate(Date completedDate) {
		this.completedDate = completedDate;
	}

	public Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	public Date getCompletedTime() {
		return completedTime;
	}

	public void setCompletedTime(Date completedTime) {
		this.completedTime = completedTime;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public String getScheduleDateDay() {
		return scheduleDateDay;
	}

	public void setScheduleDateDay(String scheduleDateDay) {
		this.scheduleDateDay = scheduleDateDay;
	}

	public String getScheduleDateDate() {
		return scheduleDateDate;
	}

	public void setScheduleDateDate(String scheduleDateDate) {
		this.scheduleDateDate = scheduleDateDate;
	}

	public String getScheduleDateMonth() {
		return scheduleDateMonth;
	}

	public void setScheduleDateMonth(String scheduleDateMonth) {
		this.scheduleDateMonth = scheduleDateMonth;
	}

	public String getScheduleDateYear() {
		return scheduleDateYear;
	}

	public void setScheduleDateYear(String scheduleDateYear) {
		this.scheduleDateYear = scheduleDateYear;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}




	public RecordType getRecordType() {
		return recordType;
	}

	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}




	public RecordID getRecordId() {
		return recordId;
	}

	public void setRecordId(RecordID recordId) {
		this.recordId = recordId;
	}




	public InspectionType getInspectionType() {
		return inspectionType;
	}

	public void setInspectionType(InspectionType inspectionType) {
		this.inspectionType = inspectionType;
	}




	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}




	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getCompletedDateDay() {
		return completedDateDay;
	}

	public void setCompletedDateDay(String completedDateDay) {
		this.completedDateDay = completedDateDay;
	}

	public String getCompletedDateDate() {
		return completedDateDate;
	}

	public void setCompletedDateDate(String completedDateDate) {
		this.completedDateDate = completedDateDate;
	}

	public String getCompletedDateMonth() {
		return completedDateMonth;
	}

	public void setCompletedDateMonth(String completedDateMonth) {
		this.completedDateMonth = completedDateMonth;
	}

	public String getCompletedDateYear() {
		return completedDateYear;
	}

	public void setCompletedDateYear(String completedDateYear) {
		this.completedDateYear = completedDateYear;
	}

	public boolean isCommentPublicVisible() {
		return commentPublicVisible;
	}

	public void setCommentPublicVisible(boolean commentPublicVisible) {
		this.commentPublicVisible = commentPublicVisible;
	}

	public ArrayList<TimeAccounting> getArrayTimeAccountings() {
		return arrayTimeAccountings;
	}

	public void setArrayTimeAccountings(
			ArrayList<TimeAccounting> arrayTimeAccountings) {
		this.arrayTimeAccountings = arrayTimeAccountings;
	}

	public ArrayList<Document> getArrayDocuments() {
		return arrayDocuments;
	}

	public void setArrayDocuments(ArrayList<Document> arrayDocuments) {
		this.arrayDocuments = arrayDocuments;
	}

	/**
	 * Same first-match scan as getChecklistByID, over documents; returns null while no document
	 * has been added or set.
	 */
	public Document getDocumentByID(String docID)
	{
		if(arrayDocuments==null)
		{
			return null;
		}
		for (int i = 0; i < arrayDocuments.size(); i++) {
			if(arrayDocuments.get(i).getId().equals(docID))
			{
				return arrayDocuments.get(i);
			}
		}
		return null;
	}

	public String getDocumentsDirectory() {
		return documentsDirectory;
	}

	public void setDocumentsDirectory(String documentsDirectory) {
		this.documentsDirectory = documentsDirectory;
	}

	public boolean isShouldDelete() {
		return shouldDelete;
	}

	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete;
	}

	/**
	 * Returns the live list, not a copy, so isAnyChecklistUpdated and getChecklistByID see any
	 * changes a caller makes to it.
	 */
	public ArrayList<Checklist> getArrayListChecklists() {
		return arrayListChecklists;
	}

	public void setArrayListChecklists(ArrayList<Checklist> arrayListChecklists) {
		this.arrayListChecklists = arrayListChecklists;
	}

	public boolean isFetchingChecklists() {
		return isFetchingChecklists;
	}

	/**
	 * Raised by fetchInspectionChecklistsFromBackEnd; only this setter lowers it.
	 */
	public void setFetchingChecklists(boolean isFetchingChecklists) {
		this.isFetchingChecklists = isFetchingChecklists;
	}

	public boolean isChecklistsFetched() {
		return isChecklistsFetched;
	}

	public void setChecklistsFetched(boolean isChecklistsFetched) {
		this.isChecklistsFetched = isChecklistsFetched;
	}

	public InspectionResultStatus getInspectionResultStatus() {
		return inspectionResultStatus;
	}

	public void setInspectionResultStatus(InspectionResultStatus inspectionResultStatus) {
		this.inspectionResultStatus = inspectionResultStatus;
	}

	/**
	 * Creates the list on first use since arrayDocuments starts null; like addChecklist, it does
	 * not check for duplicates.
	 */
	public void addDocument(Document document)
	{
		if(arrayDocuments==null)
		{
			arrayDocuments= new ArrayList<Document>();
		}
		arrayDocuments.add(document);
	}

	public boolean isReviewedByUser() {
		return reviewedByUser;
	}

	public void setReviewedByUser(boolean reviewedByUser) {
		this.reviewedByUser = reviewedByUser;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	public boolean isReportAvailable() {
		return reportAvailable;
	}

	public void setReportAvailable(boolean reportAvailable) {
		this.reportAvailable = reportAvailable;
	}



	/**
	 * May return null until a list is set, which getInspectionResultStatusByText relies on being
	 * filled before it can match anything.
	 */
	public ArrayList<InspectionResultStatus> getArrayInspectionResultStatuses() {
		return arrayInspectionResultStatuses;
	}
	public void setArrayInspectionResultStatuses(ArrayList<InspectionResultStatus> arrayInspectionResultStatuses) {
		this.arrayInspectionResultStatuses = arrayInspectionResultStatuses;
	}
	/**
	 * The submission flags start false and change only through their setters; neither the
	 * constructor nor the fetch methods touch them.
	 */
	public boolean isCheckListsSubmitted() {
		return checkListsSubmitted;
	}

	public void setCheckListsSubmitted(boolean checkListsSubmitted) {
		this.checkListsSubmitted = checkListsSubmitted;
	}

	public boolean isDocumentsSubmitted() {
		return documentsSubmitted;
	}

	public void setDocumentsSubmitted(boolean documentsSubmitted) {
		this.documentsSubmitted = documentsSubmitted;
	}

	public boolean isTimeAccountingSubmitted() {
		return timeAccountingSubmitted;
	}

	public void setTimeAccountingSubmitted(boolean timeAccountingSubmitted) {
		this.timeAccountingSubmitted = timeAccountingSubmitted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}




	/**
	 * Writes the same address field as setAddress; no separate primary address is kept, so
	 * getAddress returns whatever was stored last by either method.
	 */
	public void setPrimaryAddress(Address address2) {
		address=address2;
		
	}

	/**
	 * Covers a null passed to the setter, since the field's own start value is already "".
	 */
	public String getJsonArrayStringChecklistToSubmit() {
		if(jsonArrayStringChecklistToSubmit==null)
		{
			return "";
		}
		return jsonArrayStringChecklistToSubmit;
	}

	public void setJsonArrayStringChecklistToSubmit(String jsonArrayStringChecklistToSubmit) {
		this.jsonArrayStringChecklistToSubmit = jsonArrayStringChecklistToSubmit;
	}

	public boolean isInspectionMovedToOutBox() {
		return isInspectionMovedToOutBox;
	}

	/**
	 * Only stored here; within this class nothing reads it except this getter.
	 */
	public void setInspectionMovedToOutBox(boolean isInspectionMovedToOutBox) {
		this.isInspectionMovedToOutBox = isInspectionMovedToOutBox;
	}

}
