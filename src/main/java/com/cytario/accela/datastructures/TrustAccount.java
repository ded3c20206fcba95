/*
 * Holds one trust account parsed from a JSON object: flat string fields, a primary flag and nested
 * objects for overdraft, status, record ID and associations. Parsing happens once in the
 * constructor, and afterwards the setters replace fields one at a time. The balance is kept as the
 * received string and only turned into a number when getBalance is called.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONObject;

public class TrustAccount extends AccelaDataStructure {

    private String id;
    private boolean isPrimary;
    private String description;
    private String ledgerAccount;
    private String serviceProviderCode;
    /**
     * A plain string from its own key, separate from the nested status object.
     */
    private String acctStatus;
    private String account;
    /**
     * Kept as received; getBalance parses it on each call and no setter changes it.
     */
    private String balance;
    private String overdraftLimit;
    private RecordID recordId;
    private Association association;
    private Overdraft overdraft;
    private Status status;

    /**
     * Reads known keys and ignores the rest. keys() sits outside the try, so a null jsonObject
     * throws. Any other exception silently skips only the key that failed, leaving its field at
     * its default.
     */
    public TrustAccount(JSONObject jsonObject){

        Iterator<String> iterator = jsonObject.keys();

        while(iterator.hasNext()) {
            try{
                String key = iterator.next();

                switch (key) {
                    case "id":
                        id = jsonObject.getString(key);
                        break;
                    case "isPrimary":
                        // True only for exactly "Y"; "y", "N" or "true" all give false, as does a
                        // missing key.
                        if(jsonObject.getString(key).equals("Y")){
                            isPrimary = true;
                        } else{
                            isPrimary = false;
                        }
                        break;
                    case "description":
                        description = jsonObject.getString(key);
                        break;
                    case "ledgerAccount":
                        ledgerAccount = jsonObject.getString(key);
                        break;
                    case "serviceProviderCode":
                        serviceProviderCode = jsonObject.getString(key);
                        break;
                    case "acctStatus":
                        acctStatus = jsonObject.getString(key);
                        break;
                    case "account":
                        account = jsonObject.getString(key);
                        break;
                    case "balance":
                        balance = jsonObject.getString(key);
                        break;
                    case "overdraftLimit":
                        overdraftLimit = jsonObject.getString(key);
                        break;
                    // The nested keys must hold JSON objects. getJSONObject throws otherwise,
                    // which skips only that key.
                    case "overdraft":
                        overdraft = new Overdraft(jsonObject.getJSONObject(key));
                        break;
                    case "status":
                        status = new Status(jsonObject.getJSONObject(key));
                        break;
                    case "recordId":
                        recordId = new RecordID(jsonObject.getJSONObject(key));
                        break;
                    // The plural JSON key fills the single association field.
                    case "associations":
                        association = new Association(jsonObject.getJSONObject(key));
                        break;
                }
            }catch(Exception ex){

            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLedgerAccount() {
        return ledgerAccount;
    }

    public void setLedgerAccount(String ledgerAccount) {
        this.ledgerAccount = ledgerAccount;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public String getAcctStatus() {
        return acctStatus;
    }

    public void setAcctStatus(String acctStatus) {
        this.acctStatus = acctStatus;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Parses balance on every call: "12.50" gives 12.5, while null (parseDouble throws
     * NullPointerException) or text such as "n/a" falls to 0, so a zero result cannot tell a real
     * zero balance from a missing one.
     */
    public double getBalance() {

        double d;

        try{
            d = Double.parseDouble(this.balance);
        } catch (Exception ex){
            d = 0;
        }

        return d;
    }

    public String getOverdraftLimit() {
        return overdraftLimit;
    }

    public void setOverdraftLimit(String overdraftLimit) {
        this.overdraftLimit = overdraftLimit;
    }

    public RecordID getRecordId() {
        return recordId;
    }

    public void setRecordId(RecordID recordId) {
        this.recordId = recordId;
    }

    public Association getAssociation() {
        return association;
    }

    public void setAssociation(Association association) {
        this.association = association;
    }

    public Overdraft getOverdraft() {
        return overdraft;
    }

    public void setOverdraft(Overdraft overdraft) {
        this.overdraft = overdraft;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
