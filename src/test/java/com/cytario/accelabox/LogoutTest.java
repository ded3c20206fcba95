/*
 * Tests that logging out, from the menu or with Back, asks for confirmation and finishes Home only
 * on the positive answer. answer() drains the main looper so the dialog is showing, clicks the
 * chosen button, and drains again so the button's handler has run before the test checks
 * isFinishing.
 */
package com.cytario.accelabox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTest {

    private static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutFromTheMenuReturnsToTheLoginFormWithoutPassword() {
        ActivityLogin login = startLogin();
        Intent started = logIn(login);
        // Home is built from the intent the login screen started, so its result can be handed back
        // to that same login activity.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, started).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        shadowOf(home).clickMenuItem(R.id.menu_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        // Delivers Home's canceled result to the login screen by hand; login is then expected to
        // have cleared the password field.
        shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) login.findViewById(R.id.editTextPassword)).getText().toString());
    }

    @Test
    public void backLogsOutOnlyAfterYes() {
        ActivityHome home = signIn();
        home.onBackPressed();
        // Answering No must leave Home running, and a later Yes still finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
