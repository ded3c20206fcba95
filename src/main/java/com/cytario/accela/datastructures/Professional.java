/*
 * Builds a licensed professional's contact and license record from a JSON object. Each known key
 * goes into a string field, "isPrimary" becomes a boolean, and "recordId", "licenseType" and
 * "state" are passed to the RecordID, Type and State constructors. Unknown keys are skipped.
 * Unlike the other fields, id starts as an empty string, so getId gives "" rather than null when
 * the JSON has no "id" key. Any exception while reading ends the key loop, and the constructor
 * still returns the partly filled object.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONObject;

public class Professional extends AccelaDataStructure {

    /**
     * All of these except id begin as null and are set only when their key is present and read
     * before any failure.
     */
    private String id, licenseNumber, phone2, fax, firstName, middleName, phone3, businessName, referenceLicenseId, lastName, fullName, comment, businessLicense, postalCode, city, country, phone1, addressLine1, addressLine2, email;
    private boolean isPrimary;
    /**
     * Each of these three nested objects stays null unless its key holds a JSON object that was
     * reached before parsing stopped.
     */
    private RecordID recordId;
    private Type licenseType;
    private State state;


    /**
     * The catch below takes any Exception. A failure from getString, from getJSONObject, or from
     * the RecordID, Type or State constructors therefore ends the loop in the same way, and the
     * fields filled so far are kept.
     */
    public Professional(JSONObject data) {

        // Set before the loop so that id holds "" rather than null when the JSON lacks an "id" key
        // or parsing stops before reaching it; an "id" key overwrites it.
        id = "";

        try {

            // Keys arrive in whatever order data.keys() yields, so which fields are filled before
            // a failure depends on that order, not on the order of the cases below.
            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                String key = iter.next();

                switch (key) {

                    case "id":

                        this.id = data.getString(key);

                        break;

                    case "licenseNumber":

                        this.licenseNumber = data.getString(key);

                        break;

                    case "fax":

                        this.fax = data.getString(key);

                        break;

                    case "email":

                        this.email = data.getString(key);

                        break;

                    case "country":

                        this.country = data.getString(key);

                        break;

                    case "phone1":

                        this.phone1 = data.getString(key);

                        break;

                    case "phone2":

                        this.phone2 = data.getString(key);

                        break;

                    case "phone3":

                        this.phone3 = data.getString(key);

                        break;


                    case "businessName":

                        this.businessName = data.getString(key);

                        break;

                    case "firstName":

                        this.firstName = data.getString(key);

                        break;


                    case "middleName":

                        this.middleName = data.getString(key);

                        break;

                    case "lastName":

                        this.lastName = data.getString(key);

                        break;

                    case "fullName":

                        this.fullName = data.getString(key);

                        break;

                    case "referenceLicenseId":

                        this.referenceLicenseId = data.getString(key);

                        break;

                    case "city":

                        this.city = data.getString(key);

                        break;

                    case "postalCode":

                        this.postalCode = data.getString(key);

                        break;

                    case "isPrimary":

                        // Reads the same "isPrimary" entry that key names. Only the exact string
                        // "Y" gives true, so "N", "y" or "true" all give false.
                        if (data.getString("isPrimary").equals("Y"))

                            this.isPrimary = true;
                        else
                            this.isPrimary = false;

                        break;

                    case "addressLine1":

                        this.addressLine1 = data.getString(key);

                        break;

                    case "addressLine2":

                        this.addressLine2 = data.getString(key);

                        break;

                    case "comment":

                        this.comment = data.getString(key);

                        break;

                    case "businessLicense":

                        this.businessLicense = data.getString(key);

                        break;

                    // getJSONObject throws if the value is not an object, and the catch then stops
                    // all further parsing.
                    case "recordId":

                        this.recordId = new RecordID(data.getJSONObject(key));

                        break;

                    case "licenseType":

                        this.licenseType = new Type(data.getJSONObject(key));

                        break;

                    case "state":

                        // State keeps only the nested object's "value" and "text" keys.
                        this.state = new State(data.getJSONObject(key));

                        break;

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" rather than null when no "id" was parsed.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getReferenceLicenseId() {
        return referenceLicenseId;
    }

    public void setReferenceLicenseId(String referenceLicenseId) {
        this.referenceLicenseId = referenceLicenseId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     * False unless the JSON held "isPrimary" as exactly "Y".
     */
    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public RecordID getRecordId() {
        return recordId;
    }

    public void setRecordId(RecordID recordId) {
        this.recordId = recordId;
    }

    public Type getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Type licenseType) {
        this.licenseType = licenseType;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }
}
