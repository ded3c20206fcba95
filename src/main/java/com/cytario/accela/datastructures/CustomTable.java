/*
 * Parses a table object from JSON into an id plus one flat list of rows, kept sorted by row id,
 * and turns it back into a request body. The constructor reads each row through the row's own JSON
 * constructor, and getPayload asks each row for its own payload. The getter and setter hand out
 * and replace the same live list that both of those steps use.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomTable extends AccelaDataStructure {
    private String id;
    private ArrayList<CustomTableRow> arrayCustomTableRow;

    public CustomTable(JSONObject json) {
        arrayCustomTableRow = new ArrayList<CustomTableRow>();
        Iterator<String> it = json.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                // Only "id" is named; any other key must hold an array of row objects, and rows
                // from several such arrays all join the same list.
                switch (key) {
                    case "id":
                        id = json.getString(key);
                        break;
                    default:
                        JSONArray tableRows = json.getJSONArray(key);
                        for (int i = 0; i < tableRows.length(); i++) {
                            CustomTableRow cRow = new CustomTableRow(tableRows.getJSONObject(i));
                            arrayCustomTableRow.add(cRow);
                        }
                        // Sorting runs after each array, comparing row ids as strings, so ids "2"
                        // and "10" end up as "10", "2"; every row needs a non-null id here.
                        sortCustomTableRowByID(arrayCustomTableRow, true);
                }
            }
        } catch (JSONException e) {
        }
    }

    public JSONObject getPayload() {
        try {
            JSONArray arrayRows = new JSONArray();
            for (int i = 0; i < arrayCustomTableRow.size(); i++)
                arrayRows.put(arrayCustomTableRow.get(i).getPayload());

            JSONObject jo = new JSONObject();
            jo.put("id", getId());
            // The rows always go out under "rows", whatever key they came in under.
            jo.put("rows", arrayRows);
            return jo;
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public ArrayList<CustomTableRow> getArrayCustomTableRow() {
        return arrayCustomTableRow;
    }

    public void setArrayCustomTableRow(ArrayList<CustomTableRow> arrayCustomTableRow) {
        this.arrayCustomTableRow = arrayCustomTableRow;
    }

    /**
     * Sorts the list passed in, in place, which need not be this table's own; asc false swaps the
     * operands of compareTo to give descending order.
     */
    public void sortCustomTableRowByID(ArrayList<CustomTableRow> rows, final boolean asc) {
        Collections.sort(rows, new Comparator<CustomTableRow>() {
            @Override
            public int compare(CustomTableRow o1, CustomTableRow o2) {
                if (asc)
                    return o1.getId().compareTo(o2.getId());
                else
                    return o2.getId().compareTo(o1.getId());

            }
        });
    }
}
