/*
 * Holds one contact parsed from JSON and builds a JSON payload from a subset of its fields. The
 * JSON constructor copies known keys and hands nested objects to RecordID, Status, ContactType,
 * Address, Channel and Region. It then fills empty first or last names from fullName. getPayLoad
 * goes the other way: it emits a fixed set of fields and rebuilds fullName from the name parts.
 * getRecord resolves the contact's record through AppData's shared lookup, so it depends on
 * recordID having been parsed or set. The no-argument constructor gives a contact whose strings
 * are "" and whose nested objects are null.
 */
package com.cytario.accela.datastructures;

import com.cytario.accelabox.AppData;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

/*
 * Java data model to provide the contact data to back the contact listing details in the application.
 */

public class Contact extends AccelaDataStructure implements Cloneable, Serializable {

    public Contact(){

    }

	/**
	 * Reads known keys and ignores the rest. An unreadable key is silently skipped, and untouched
	 * strings stay "" rather than null.
	 */
	public Contact(JSONObject jsonObject) {

		// Field initialisers run before this body, so every string already holds "" when parsing
		// starts. That is what lets the name step below call isEmpty without a null check.
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
            try{
                String key = (String) keys.next();
                switch (key) {
                    case "id":
                        this.id = jsonObject.getString(key);
                        break;
                    case "startDate":
                        this.startDate = jsonObject.getString(key);
                        break;
                    case "fax":
                        this.fax = jsonObject.getString(key);
                        break;
                    case "phone1":
                        this.phone1 = jsonObject.getString(key);
                        break;
                    case "phone2":
                        this.phone2 = jsonObject.getString(key);
                        break;
                    case "phone3":
                        this.phone3 = jsonObject.getString(key);
                        break;
                    case "referenceContactId":
                        this.referenceContactId = jsonObject.getString(key);
                        break;
                    case "organizationName":
                        this.organizationName = jsonObject.getString(key);
                        break;
                    case "federalEmployerId":
                        this.federalEmployerId = jsonObject.getString(key);
                        break;
                    case "tradeName":
                        this.tradeName = jsonObject.getString(key);
                        break;
                    case "title":
                        this.title = jsonObject.getString(key);
                        break;
                    case "fullName":
                        this.fullName = jsonObject.getString(key);
                        break;
                    case "firstName":
                        this.firstName = jsonObject.getString(key);
                        break;
                    case "middleName":
                        this.middleName = jsonObject.getString(key);
                        break;
                    case "lastName":
                        this.lastName = jsonObject.getString(key);
                        break;
                    case "isPrimary":

                        // Only the exact string "Y" makes the contact primary. "y", "N", "true" or
                        // any other value leaves it false. getPayLoad writes the same Y/N form
                        // back.
                        if (jsonObject.getString("isPrimary").equals("Y"))
                            this.isPrimary = true;
                        else
                            this.isPrimary = false;
                        break;
                    case "email":
                        this.email = jsonObject.getString(key);
                        break;
                    case "recordId":
                        this.recordID = new RecordID(jsonObject.getJSONObject(key));
                        break;
                    case "status":
                        this.status = new Status(jsonObject.getJSONObject(key));
                        break;
                    case "type":
                        this.contactType = new ContactType(jsonObject.getJSONObject(key));
                        break;
                    case "address":
                        this.address = new Address(jsonObject.getJSONObject(key));
                        break;
                    case "preferredChannel":
                        this.preferredChannel = new Channel(jsonObject.getJSONObject(key));
                        break;
                    case "birthRegion":
                        this.birthRegion = new Region(jsonObject.getJSONObject(key));
                        break;
                }
            } catch (Exception e) {

            }
        }

        // Derive first/last name from the full name when they are missing
        try {
            // Runs when fullName has non-blank text and either name part is empty. It then
            // overwrites both parts even if one was already set. Example: fullName "Ana Lee",
            // firstName "" and lastName "Cruz" end as firstName "Ana" and lastName "Lee".
            if(fullName.trim().length() > 0 && (firstName.isEmpty() || lastName.isEmpty())) {
                // Splits on runs of whitespace, and only one or two tokens are used. "Ana" sets
                // just firstName, "Ana Lee" sets both, and "Ana Maria Lee" leaves both as they
                // were. A leading space gives an empty first token, so " Ana" yields firstName ""
                // and lastName "Ana".
                String[] nameComponents = fullName.split("\\s+");
                if(nameComponents.length > 0) {
                    if(nameComponents.length == 1) {
                        firstName = nameComponents[0];
                    } else if(nameComponents.length == 2) {
                        firstName = nameComponents[0];
                        lastName = nameComponents[1];
                    }
                }
            }
        } catch (Exception e) {

        }
	}


    private String id = "";
    private String startDate = "";
    private String fax = "";
    private String phone1 = "";
    private String phone2 = "";
    private String phone3 = "";
    private String referenceContactId = "";
    private String title= "";
    private String fullName= "";
    private String firstName= "";
    private String middleName= "";
    private String lastName= "";
    private String email= "";
    private String organizationName= "";
    private boolean isPrimary;
    /**
     * Filled from the JSON key "recordId", whose case differs from this field's name.
     */
    private RecordID recordID;
    private Status status;
    /**
     * Filled from the JSON key "type", not "contactType".
     */
    private ContactType contactType;
    private Channel preferredChannel;
    private Address address;
    private Region birthRegion;
    private String tradeName = "";
    private String federalEmployerId = "";

    /**
     * Builds the outgoing JSON. It writes type as a value/text object only when contactType is
     * set, and isPrimary as "Y" or "N". Then come the three phones, the name parts, fax, title,
     * organizationName and email. id, startDate, address, status, recordID, tradeName and the rest
     * are left out. Returns null if any put throws, so callers must check for null.
     */
    public JSONObject getPayLoad(){
	    try {
            JSONObject jObj = new JSONObject();

            JSONObject jTempObj = new JSONObject();
            if(this.contactType != null) {
                jTempObj.put("value", contactType.getValue());
                jTempObj.put("text", contactType.getText());
                jObj.put("type", jTempObj);
            }

            if(this.isPrimary)
                jObj.put("isPrimary", "Y");
            else
                jObj.put("isPrimary", "N");

            jObj.put("phone1", this.phone1);
            jObj.put("phone2", this.phone2);
            jObj.put("phone3", this.phone3);

            jObj.put("firstName", this.firstName);
            jObj.put("middleName", this.middleName);
            jObj.put("lastName", this.lastName);

            // fullName is rebuilt from the parts, not taken from the stored fullName. Only the
            // ends are trimmed. So firstName "Ana", an empty middleName and lastName "Lee" give
            // "Ana  Lee" with two spaces, and all three empty give "".
            jObj.put("fullName", (this.firstName + " " + this.middleName + " " + this.lastName).trim());

            jObj.put("fax", this.fax);
            jObj.put("title", this.title);
            jObj.put("organizationName", this.organizationName);
            jObj.put("email", this.email);

            return jObj;
        }catch (Exception e){
	       return null;
        }
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhone3() {
		return phone3;
	}

	public void setPhone3(String phone3) {
		this.phone3 = phone3;
	}

	public String getReferenceContactId() {
		return referenceContactId;
	}

	public void setReferenceContactId(String referenceContactId) {
		this.referenceContactId = referenceContactId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean primary) {
		isPrimary = primary;
	}

	public RecordID getRecordID() {
		return recordID;
	}

	public void setRecordID(RecordID recordID) {
		this.recordID = recordID;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public ContactType getContactType() {
		return contactType;
	}

	public void setContactType(ContactType contactType) {
		this.contactType = contactType;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * Looks the record up by id in AppData's shared data. recordID must be non-null, which needs a
	 * readable "recordId" object in the JSON or a call to setRecordID. Otherwise getId is called
	 * on null and throws a NullPointerException.
	 */
	public Record getRecord(){
		return AppData.getAppDataMethods().getRecordByID(this.recordID.getId());
	}

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getFederalEmployerId() {
        return federalEmployerId;
    }

    public void setFederalEmployerId(String federalEmployerId) {
        this.federalEmployerId = federalEmployerId;
    }
}
