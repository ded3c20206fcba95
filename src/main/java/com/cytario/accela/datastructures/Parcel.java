/*
 * Builds a parcel record from a JSON object by walking its keys and routing each known key to its
 * setter; unknown keys are ignored. Most fields stay plain strings, including the ones named as
 * values, areas and numbers, so no numeric parsing happens here. The "status" and "subdivision"
 * keys hold nested objects and are handed to the Status and SubDivision constructors, which read
 * their own "value" and "text" keys. Only the "isPrimary" key is turned into a boolean.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONObject;

public class Parcel extends AccelaDataStructure {

    /**
     * Defaults to false, which is also what any "isPrimary" string other than exactly "Y"
     * produces.
     */
    private boolean isPrimary;
    /**
     * Each of these starts null and stays null unless its JSON key is present and read before any
     * failure. The field Name is filled from the capitalised key "Name", not "name".
     */
    private String id, page, parcelNumber, legalDescription, Name, mapNumber, book, lot, block, parcel, tract, gisSequenceNumber, landValue, exemptionValue, improvedValue, parcelArea, councilDistrict, township, censusTract, range;
    private SubDivision subDivision;
    private Status status;

    /**
     * The catch takes any Exception, not only JSONException. A getString failure, a non-object
     * value under "status" or "subdivision", or an exception thrown while building those nested
     * objects all end the loop, and the constructor still returns normally. Fields already
     * assigned keep their values and the rest keep their defaults. Which fields those are depends
     * on the order in which data.keys() yields the keys, not on the order of the cases below.
     */
    public Parcel(JSONObject data) {

        try {

            // The typed Iterator<String> lets key be used without the cast that the two-field
            // classes need with their raw Iterator.
            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                String key = iter.next();

                switch (key) {

                    case "id":

                        this.setId(data.getString(key));

                        break;

                    case "page":

                        this.setPage(data.getString(key));

                        break;

                    case "range":

                        this.setRange(data.getString(key));

                        break;

                    case "parcelNumber":

                        this.setParcelNumber(data.getString(key));

                        break;

                    case "councilDistrict":

                        this.setCouncilDistrict(data.getString(key));

                        break;

                    // For example, "Y" gives true, while "N", "yes" or "" give false.
                    case "isPrimary":

                        if (data.getString(key).equals("Y"))
                            this.setPrimary(true);
                        else this.setPrimary(false);

                        break;

                    case "legalDescription":

                        this.setLegalDescription(data.getString(key));

                        break;

                    case "Name":

                        this.setName(data.getString(key));

                        break;

                    case "mapNumber":

                        this.setMapNumber(data.getString(key));

                        break;

                    case "book":

                        this.setBook(data.getString(key));

                        break;

                    case "lot":

                        this.setLot(data.getString(key));

                        break;

                    case "block":

                        this.setBlock(data.getString(key));

                        break;

                    case "parcel":

                        this.setParcel(data.getString(key));

                        break;

                    case "tract":

                        this.setTract(data.getString(key));

                        break;

                    case "gisSequenceNumber":

                        this.setGisSequenceNumber(data.getString(key));

                        break;

                    // Stored as the raw JSON string, like exemptionValue, improvedValue and
                    // parcelArea, so any formatting in the source is kept and callers must parse
                    // it themselves.
                    case "landValue":

                        this.setLandValue(data.getString(key));

                        break;

                    case "exemptionValue":

                        this.setExemptionValue(data.getString(key));

                        break;

                    case "improvedValue":

                        this.setImprovedValue(data.getString(key));

                        break;

                    case "township":

                        this.setTownship(data.getString(key));

                        break;

                    case "censusTract":

                        this.setCensusTract(data.getString(key));

                        break;

                    case "parcelArea":

                        this.setParcelArea(data.getString(key));

                        break;

                    // getJSONObject throws if the value is not a JSON object; the outer catch
                    // absorbs that and stops the parsing of all remaining keys.
                    case "status":

                        this.setStatus(new Status(data.getJSONObject(key)));

                        break;

                    // The JSON key is lowercase "subdivision" while the setter and field use
                    // SubDivision. String switches are case-sensitive, so a key spelled
                    // "subDivision" would match no case and be ignored.
                    case "subdivision":

                        this.setSubDivision(new SubDivision(data.getJSONObject(key)));

                        break;

                }
            }
        } catch (Exception e) {
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getParcelNumber() {
        return parcelNumber;
    }

    public void setParcelNumber(String parcelNumber) {
        this.parcelNumber = parcelNumber;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public String getLegalDescription() {
        return legalDescription;
    }

    public void setLegalDescription(String legalDescription) {
        this.legalDescription = legalDescription;
    }

    /**
     * Returns the field Name, which the constructor fills from the "Name" key.
     */
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getMapNumber() {
        return mapNumber;
    }

    public void setMapNumber(String mapNumber) {
        this.mapNumber = mapNumber;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getParcel() {
        return parcel;
    }

    public void setParcel(String parcel) {
        this.parcel = parcel;
    }

    public String getTract() {
        return tract;
    }

    public void setTract(String tract) {
        this.tract = tract;
    }

    public String getGisSequenceNumber() {
        return gisSequenceNumber;
    }

    public void setGisSequenceNumber(String gisSequenceNumber) {
        this.gisSequenceNumber = gisSequenceNumber;
    }

    public String getLandValue() {
        return landValue;
    }

    public void setLandValue(String landValue) {
        this.landValue = landValue;
    }

    public String getExemptionValue() {
        return exemptionValue;
    }

    public void setExemptionValue(String exemptionValue) {
        this.exemptionValue = exemptionValue;
    }

    public String getImprovedValue() {
        return improvedValue;
    }

    public void setImprovedValue(String improvedValue) {
        this.improvedValue = improvedValue;
    }

    public String getParcelArea() {
        return parcelArea;
    }

    public void setParcelArea(String parcelArea) {
        this.parcelArea = parcelArea;
    }

    public String getCouncilDistrict() {
        return councilDistrict;
    }

    public void setCouncilDistrict(String councilDistrict) {
        this.councilDistrict = councilDistrict;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getCensusTract() {
        return censusTract;
    }

    public void setCensusTract(String censusTract) {
        this.censusTract = censusTract;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    /**
     * Null when the JSON had no "status" key or parsing stopped before reaching it.
     */
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public SubDivision getSubDivision() {
        return subDivision;
    }

    public void setSubDivision(SubDivision subDivision) {
        this.subDivision = subDivision;
    }
}
