/*
 * Callback told when text in a ClearableEditTextWithDropDown changes, with a mode value.
 */
package com.cytario.accelabox.activities;

import com.cytario.accelabox.utilities.ClearableEditTextWithDropDown;

public interface InterfaceTextChangeCallback {
    void onTextChanged(ClearableEditTextWithDropDown viewCaller, int MODE);
}
