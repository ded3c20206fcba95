/*
 * Reuses CustomTableField's id and value pair unchanged, as a separate type for custom form
 * fields.
 */
package com.cytario.accela.datastructures;

/**
 * One key/value of a custom form (ASI). Same as a custom table field (ASIT).
 */
public class CustomFormField extends CustomTableField {

    public CustomFormField(String id, String value) {
        super(id, value);
    }
}
