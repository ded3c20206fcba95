/*
 * Turns one condition JSON object into a data holder for the conditions list, and maps its
 * severity to a text colour. The constructor walks the object's keys once. It copies plain strings
 * and flags directly and passes each nested object to its own type's constructor: Type, Group,
 * Status, Severity, Department, Staff or RecordID. getConditionTextColor reads the parsed
 * severity, so the constructor or setSeverity must have filled that field first. The rest of the
 * class is plain getters and setters over the parsed fields.
 */
package com.cytario.accela.datastructures;

import android.content.Context;

import com.cytario.accelabox.R;

import java.util.Iterator;

import org.json.JSONObject;

/*
 * Java data model to provide the condition data to back the conditions listing in the application.
 */

public class Condition extends AccelaDataStructure {
	/**
	 * Copies only the keys it recognises and ignores the rest. A key that cannot be read, such as
	 * a nested value that is not an object or a wrong type, is silently skipped. That field keeps
	 * its default: null for strings and objects, false for flags. The other keys are still read.
	 */
	public Condition(JSONObject jsonObject){

		// The try sits inside the loop, so a throw ends the handling of the current key only and
		// the loop moves on to the next key.
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
			try {
				// org.json keys are strings, so this cast holds for any key the iterator returns.
				String key = (String) keys.next();
				// Keys must match exactly, including case. A key spelled differently, such as
				// "appliedByDepartment", matches no case and is ignored like any unknown key.
				switch (key) {
					case "id":
						this.id = jsonObject.getString(key);
						break;
					case "shortComments":
						this.shortComments = jsonObject.getString(key);
						break;
					case "longComments":
						this.longComments = jsonObject.getString(key);
						break;
					case "name":
						this.name = jsonObject.getString(key);
						break;
					case "serviceProviderCode":
						this.serviceProviderCode = jsonObject.getString(key);
						break;
					case "statusType":
						this.statusType = jsonObject.getString(key);
						break;
					case "appliedDate":
						this.appliedDate = jsonObject.getString(key);
						break;
					case "type":
						// Nested types are built from their own sub-object. getJSONObject throws
						// when the value is not an object, and that skips only this key.
						this.type = new Type(jsonObject.getJSONObject(key));
						break;
					case "group":
						this.group = new Group(jsonObject.getJSONObject(key));
						break;
					case "status":
						this.status = new Status(jsonObject.getJSONObject(key));
						break;
					case "severity":
						this.severity = new Severity(jsonObject.getJSONObject(key));
						break;
					// Parsed with the same Status type as "status" but stored in its own field, so
					// the two never overwrite each other.
					case "activeStatus":
						this.activeStatus = new Status(jsonObject.getJSONObject(key));
						break;
					case "inheritableText":
						this.inheritableText = jsonObject.getString(key);
						break;
					case "appliedbyDepartment":
						// Assigns through the setter rather than the field. The setter only stores
						// the value, so the effect is the same as a direct assignment.
						setAppliedbyDepartment(new Department(jsonObject.getJSONObject(key)));
						break;
					case "appliedbyUser":
						setAppliedbyUser(new Staff(jsonObject.getJSONObject(key)));
						break;
					case "displayNoticeInAgency":
						// getBoolean accepts a JSON boolean or the strings "true"/"false". Any
						// other value throws and skips only this key.
						this.displayNoticeInAgency = jsonObject.getBoolean(key);
						break;
					case "isIncludeNameInNotice":
						this.isIncludeNameInNotice = jsonObject.getBoolean(key);
						break;
					case "isIncludeShortCommentsInNotice":
						this.isIncludeShortCommentsInNotice = jsonObject.getBoolean(key);
						break;
					case "displayNoticeInCitizens":
						this.displayNoticeInCitizens = jsonObject.getBoolean(key);
						break;
					case "displayNoticeInCitizensFee":
						this.displayNoticeInCitizensFee = jsonObject.getBoolean(key);
						break;
					case "recordId":
						setRecordId(new RecordID(jsonObject.getJSONObject(key)));
						break;
				}
			}
			catch (Exception e) {

			}
		}
	}

	/**
	 * Picks a colour resource from the severity value, compared ignoring case. "Hold" or "LOCK"
	 * give colorRedDark, "notice" gives colorGreen, and any other value, including "", gives
	 * color_black. It needs a non-null severity with a non-null value. The constructor sets
	 * severity only when the JSON carried a readable "severity" object.
	 */
	public int getConditionTextColor(Context context){
	    // 0 is only a starting value, and every branch below overwrites it.
	    int color = 0;

	    if(getSeverity().getValue().equalsIgnoreCase("Hold") || getSeverity().getValue().equalsIgnoreCase("Lock"))
	        color = context.getResources().getColor(R.color.colorRedDark);
	    else if(getSeverity().getValue().equalsIgnoreCase("Notice"))
	        color = context.getResources().getColor(R.color.colorGreen);
	    else
	        color = context.getResources().getColor(R.color.color_black);

	    return color;
    }

	private String id;
	private String shortComments;
	private String longComments;
	private String name;
	private String serviceProviderCode;
	private String statusType;
	/**
	 * Kept as the raw string from the JSON, and no date parsing happens here.
	 */
	private String appliedDate;
	private Type type;
	private Group group;
	private Status status;
	private Severity severity;
	private Status activeStatus;
	private String inheritableText;
	private boolean displayNoticeInAgency;
	private boolean isIncludeNameInNotice;
	private boolean isIncludeShortCommentsInNotice;
	private boolean displayNoticeInCitizens;
	private boolean displayNoticeInCitizensFee;
	private Department appliedbyDepartment;
	private Staff appliedbyUser;
	private RecordID recordId;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShortComments() {
		return shortComments;
	}

	public void setShortComments(String shortComments) {
		this.shortComments = shortComments;
	}

	public String getLongComments() {
		return longComments;
	}

	public void setLongComments(String longComments) {
		this.longComments = longComments;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getAppliedDate() {
		return appliedDate;
	}

	public void setAppliedDate(String appliedDate) {
		this.appliedDate = appliedDate;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * getConditionTextColor reads this three times, so setting it to null makes that method throw.
	 */
	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public Status getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(Status activeStatus) {
		this.activeStatus = activeStatus;
	}

	public String getInheritableText() {
		return inheritableText;
	}

	public void setInheritableText(String inheritableText) {
		this.inheritableText = inheritableText;
	}

	public boolean isDisplayNoticeInAgency() {
		return displayNoticeInAgency;
	}

	public void setDisplayNoticeInAgency(boolean displayNoticeInAgency) {
		this.displayNoticeInAgency = displayNoticeInAgency;
	}

	public boolean isIncludeNameInNotice() {
		return isIncludeNameInNotice;
	}

	public void setIncludeNameInNotice(boolean includeNameInNotice) {
		isIncludeNameInNotice = includeNameInNotice;
	}

	public boolean isIncludeShortCommentsInNotice() {
		return isIncludeShortCommentsInNotice;
	}

	public void setIncludeShortCommentsInNotice(boolean includeShortCommentsInNotice) {
		isIncludeShortCommentsInNotice = includeShortCommentsInNotice;
	}

	public boolean isDisplayNoticeInCitizens() {
		return displayNoticeInCitizens;
	}

	public void setDisplayNoticeInCitizens(boolean displayNoticeInCitizens) {
		this.displayNoticeInCitizens = displayNoticeInCitizens;
	}

	public boolean isDisplayNoticeInCitizensFee() {
		return displayNoticeInCitizensFee;
	}

	public void setDisplayNoticeInCitizensFee(boolean displayNoticeInCitizensFee) {
		this.displayNoticeInCitizensFee = displayNoticeInCitizensFee;
	}

	public Department getAppliedbyDepartment() {
		return appliedbyDepartment;
	}

	public void setAppliedbyDepartment(Department appliedbyDepartment) {
		this.appliedbyDepartment = appliedbyDepartment;
	}

	public Staff getAppliedbyUser() {
		return appliedbyUser;
	}

	public void setAppliedbyUser(Staff appliedbyUser) {
		this.appliedbyUser = appliedbyUser;
	}

	public RecordID getRecordId() {
		return recordId;
	}

	public void setRecordId(RecordID recordId) {
		this.recordId = recordId;
	}
}
