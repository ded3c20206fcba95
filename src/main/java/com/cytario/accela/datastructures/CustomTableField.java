/*
 * Holds one cell of a custom table row: its field id, the value read from JSON, and a separate
 * user-entered value that stays null until set and is the one the row's payload sends.
 */
package com.cytario.accela.datastructures;

public class CustomTableField extends AccelaDataStructure {
    private String id;
    private String value;
    private String userProvidedValue;

    public CustomTableField(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getUserProvidedValue() {
        return userProvidedValue;
    }

    public void setUserProvidedValue(String userProvidedValue) {
        this.userProvidedValue = userProvidedValue;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }
}
