/*
 * Models a single address read from a JSON object, keeps it as strings and small code objects, and
 * turns it back into a JSON payload. The constructor copies recognised keys, builds a one-line
 * address with getFormattedAddress, then geocodes that line with the platform Geocoder to fill
 * xCoordinate and yCoordinate. getLatlng turns those two strings into a LatLng, with (-1, -1)
 * meaning no position. getLocationFromAddress and getLatLongByURL look up positions for any given
 * text or URL without touching the fields.
 */
package com.cytario.accela.datastructures;

import android.app.Activity;
import android.location.Geocoder;

import com.cytario.accelabox.MyApplication;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Address extends AccelaDataStructure implements Cloneable, Serializable {
    /**
     * String fields other than id default to empty, so getFormattedAddress and getLatlng can call
     * length and equals without null checks. The code-object fields such as state stay null unless
     * the JSON has that key.
     */
    private String unitStart = "";
    private State state;
    private Country country;
    private Status status;
    private StreetSuffix streetSuffix;
    private Direction direction;
    private RecordID recordID;
    private AddressTypeFlag addressTypeFlag;
    private String id;
    private String streetStart = "";
    private String streetName = "";
    private Type type;
    private String neighborhood = "";
    private String city = "";
    private String postalCode = "";
    private String county = "";
    private String refAddressId = "";
    /**
     * xCoordinate holds latitude and yCoordinate longitude, as decimal text; getLatlng reads them
     * in that order.
     */
    private String xCoordinate = "";
    private String yCoordinate = "";
    private String serviceProviderCode = "";
    /**
     * Read from and written to the JSON as "Y" or "N", not as a boolean.
     */
    private boolean isPrimary;
    private String formattedAddress = "";
    private String description = "";
    private String addressLine1 = "";
    private String addressLine2 = "";
    private String addressLine3 = "";
    private String streetAddress = "";

    /**
     * Keys are matched by exact name, and unknown keys are skipped. Nested keys such as state and
     * direction must hold JSON objects. Everything runs in one try, so the first key that fails to
     * read stops parsing, leaves later keys unset, and skips both formatting and geocoding.
     */
    public Address(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        String key;

        try {
            while (iterator.hasNext()) {
                key = iterator.next();
                switch (key) {
                    case "id":
                        this.id = jsonObject.getString(key);
                        break;
                    case "streetStart":
                        this.streetStart = jsonObject.getString(key);
                        break;
                    case "direction":
                        this.direction = new Direction(jsonObject.getJSONObject(key));
                        break;
                    case "streetName":
                        this.streetName = jsonObject.getString(key);
                        break;
                    case "streetSuffix":
                        this.streetSuffix = new StreetSuffix(jsonObject.getJSONObject(key));
                        break;
                    case "city":
                        this.city = jsonObject.getString(key);
                        break;
                    case "state":
                        this.state = new State(jsonObject.getJSONObject(key));
                        break;
                    case "neighborhood":
                        this.neighborhood = jsonObject.getString(key);
                        break;
                    case "postalCode":
                        this.postalCode = jsonObject.getString(key);
                        break;
                    case "addressLine1":
                        this.addressLine1 = jsonObject.getString(key);
                        break;
                    case "addressLine2":
                        this.addressLine2 = jsonObject.getString(key);
                        break;
                    case "addressLine3":
                        this.addressLine3 = jsonObject.getString(key);
                        break;
                    case "refAddressId":
                        this.refAddressId = jsonObject.getString(key);
                        break;
                    case "xCoordinate":
                        this.xCoordinate = jsonObject.getString(key);
                        break;
                    case "yCoordinate":
                        this.yCoordinate = jsonObject.getString(key);
                        break;
                    case "serviceProviderCode":
                        this.serviceProviderCode = jsonObject.getString(key);
                        break;
                    case "isPrimary":
                        // Only the exact string "Y" sets true; "N", "y" or any other value sets
                        // false.
                        if (jsonObject.getString(key).equals("Y")) {
                            this.isPrimary = true;
                        } else {
                            this.isPrimary = false;
                        }
                        break;
                    case "county":
                        this.county = jsonObject.getString(key);
                        break;
                    case "recordId":
                        this.recordID = new RecordID(jsonObject.getJSONObject(key));
                        break;
                    case "addressTypeFlag":
                        this.addressTypeFlag = new AddressTypeFlag(jsonObject.getJSONObject(key));
                        break;
                    case "status":
                        this.status = new Status(jsonObject.getJSONObject(key));
                        break;
                    case "country":
                        this.country = new Country(jsonObject.getJSONObject(key));
                        break;
                    case "unitStart":
                        this.unitStart = jsonObject.getString(key);
                        break;
                    case "description":
                        this.description = jsonObject.getString(key);
                        break;
                    case "streetAddress":
                        this.streetAddress = jsonObject.getString(key);
                        break;
                }
            }
            // Formatting must come first because the geocoder searches for formattedAddress; a
            // match then replaces any coordinates read from the JSON above.
            formattedAddress = getFormattedAddress();
            getLatLngFromAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Geocoder for up to five matches to formattedAddress and keeps the first. A null or
     * empty result, or an IOException, leaves the coordinates as they were: for example, the
     * values from the JSON or empty strings.
     */
    private void getLatLngFromAddress() {
        Geocoder coder = new Geocoder(MyApplication.getContext());
        List<android.location.Address> address;
        android.location.Address location;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(formattedAddress, 5);
            if (address == null) {
                return;
            }
            if(address.size()>0) {
                location = address.get(0);
                // Stored as Double.toString text, e.g. 39.78 becomes "39.78", which getLatlng
                // later parses back.
                xCoordinate = Double.toString(location.getLatitude());
                yCoordinate = Double.toString(location.getLongitude());
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the body of a GET to the given URL and returns it as one string. Only spaces are
     * escaped, as %20, so other special characters must already be encoded. Lines are joined with
     * no separator. A status other than 200 gives an empty string, and an exception returns
     * whatever was read before it.
     */
    public String getLatLongByURL(String requesrURL) {
        URL url;
        String response = "";
        try {
            requesrURL = requesrURL.replace(" ", "%20");
            url = new URL(requesrURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each timeout is 15000 ms, so a stalled connect or read fails after 15 seconds and
            // lands in the catch.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);

            // getResponseCode sends the request; the body is read only for HTTP 200.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Builds the JSON sent for this address: isPrimary as "Y" or "N", then state, direction,
     * streetSuffix and status each as an object with value and text, then the plain string fields
     * put below. Fields such as id, recordID and addressLine1 are left out. Any exception,
     * including one from a null state, direction, streetSuffix or status, makes it return null.
     */
    public JSONObject getPayLoad() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectB = new JSONObject();

            if (this.isPrimary) {
                jsonObject.put("isPrimary", "Y");
            } else {
                jsonObject.put("isPrimary", "N");
            }
            jsonObjectB.put("value", this.state.getValue());
            jsonObjectB.put("text", this.state.getText());
            jsonObject.put("state", jsonObjectB);

            // A fresh object for each nested field, so the ones already put are not overwritten.
            jsonObjectB = new JSONObject();
            jsonObjectB.put("value", this.direction.getValue());
            jsonObjectB.put("text", this.direction.getText());
            jsonObject.put("direction", jsonObjectB);

            jsonObjectB = new JSONObject();
            jsonObjectB.put("value", this.streetSuffix.getValue());
            jsonObjectB.put("text", this.streetSuffix.getText());
            jsonObject.put("streetSuffix", jsonObjectB);

            jsonObjectB = new JSONObject();
            jsonObjectB.put("value", this.status.getValue());
            jsonObjectB.put("text", this.status.getText());
            jsonObject.put("status", jsonObjectB);

            jsonObject.put("streetStart", this.streetStart);
            jsonObject.put("addressLine2", this.addressLine2);
            jsonObject.put("streetName", this.streetName);
            jsonObject.put("neighborhood", this.neighborhood);
            jsonObject.put("city", this.city);
            jsonObject.put("county", this.county);
            jsonObject.put("postalCode", this.postalCode);
            jsonObject.put("xCoordinate", this.xCoordinate);
            jsonObject.put("yCoordinate", this.yCoordinate);
            jsonObject.put("yCoordinate", this.yCoordinate);

            return jsonObject;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Joins the trimmed non-empty parts in the order streetStart, streetName, streetSuffix,
     * direction, city, state, postalCode, each followed by one space. For example, "12", "Main",
     * suffix "St", city "Springfield", state "IL" and postal code "62701" give "12 Main St
     * Springfield IL 62701 ", with a trailing space.
     */
    public String getFormattedAddress() {
        // Rebuilt on each call, so a field changed through its setter shows.
        formattedAddress = "";

        // The check is on the untrimmed length, so a part of only spaces still adds a lone space,
        // and the description fallback then does not apply.
        if (streetStart.length() > 0) {
            formattedAddress += streetStart.trim();
            formattedAddress += " ";
        }

        if (streetName.length() > 0) {
            formattedAddress += streetName.trim();
            formattedAddress += " ";
        }
        // streetSuffix and direction may be null when the JSON lacked them; state is also checked
        // for a null value.
        if (streetSuffix!=null && streetSuffix.getValue().length() > 0) {
            formattedAddress += streetSuffix.getValue().trim();
            formattedAddress += " ";
        }
        if (direction!=null && direction.getValue().length() > 0) {
            formattedAddress += direction.getValue().trim();
            formattedAddress += " ";
        }

        if (city.length() > 0) {
            formattedAddress += city.trim();
            formattedAddress += " ";
        }
        if (state!=null && state.getValue()!=null && state.getValue().length() > 0) {
            formattedAddress += state.getValue().trim();
            formattedAddress += " ";
        }
        if (postalCode.length() > 0) {
            formattedAddress += postalCode.trim();
            formattedAddress += " ";
        }

        // Falls back to the description when none of the parts is present.
        if (formattedAddress.equals("")) {
            formattedAddress = description.trim();
        }

        return formattedAddress;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStreetStart() {
        return streetStart;
    }

    /**
     * Changes show in the next getFormattedAddress call, but not in xCoordinate or yCoordinate,
     * which are only geocoded in the constructor.
     */
    public void setStreetStart(String streetStart) {
        this.streetStart = streetStart;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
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

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getRefAddressId() {
        return refAddressId;
    }

    public void setRefAddressId(String refAddressId) {
        this.refAddressId = refAddressId;
    }

    public String getxCoordinate() {
        return xCoordinate;
    }

    /**
     * Takes latitude as text; getLatlng parses it.
     */
    public void setxCoordinate(String xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    public String getyCoordinate() {
        return yCoordinate;
    }

    public void setyCoordinate(String yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * getPayLoad turns this into "Y" or "N".
     */
    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public AddressTypeFlag getAddressTypeFlag() {
        return addressTypeFlag;
    }

    public void setAddressTypeFlag(AddressTypeFlag addressTypeFlag) {
        this.addressTypeFlag = addressTypeFlag;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public State getState() {
        return state;
    }

    /**
     * getFormattedAddress skips a null state, but getPayLoad then returns null.
     */
    public void setState(State state) {
        this.state = state;
    }

    public StreetSuffix getStreetSuffix() {
        return streetSuffix;
    }

    public void setStreetSuffix(StreetSuffix streetSuffix) {
        this.streetSuffix = streetSuffix;
    }

    /**
     * Geocodes any text with a US-locale Geocoder, asking for up to fifty matches, and returns the
     * first as a LatLng. A null result returns null, while an empty list or any exception returns
     * (-1, -1), so callers must handle both.
     */
    public LatLng getLocationFromAddress(String strAddress, Activity context) {
        Geocoder coder = new Geocoder(context, Locale.US);
        List<android.location.Address> address;
        LatLng p1 = new LatLng(-1, -1);

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 50);
            if (address == null) {
                return null;
            }
            android.location.Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {

        }

        return p1;
    }

    /**
     * (-1, -1) is the no-position value when both strings are empty. Otherwise both are parsed
     * with Double.parseDouble, xCoordinate as latitude and yCoordinate as longitude, so each must
     * then hold numeric text.
     */
    public LatLng getLatlng() {
        if (yCoordinate.equals("") && xCoordinate.equals("")) {
            return new LatLng(-1, -1);
        } else {
            return new LatLng(Double.parseDouble(xCoordinate), Double.parseDouble(yCoordinate));
        }

    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public RecordID getRecordID() {
        return recordID;
    }

    public void setRecordID(RecordID recordID) {
        this.recordID = recordID;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public void setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
    }

    public String getUnitStart() {
        return unitStart;
    }

    public void setUnitStart(String unitStart) {
        this.unitStart = unitStart;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    /**
     * Sent in getPayLoad but not part of getFormattedAddress.
     */
    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }
}
