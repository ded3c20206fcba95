/*
 * Tests of the login screen: they type credentials, click the login button, and then check either
 * the Home intent it starts or the alert it shows. A successful sign-in with Remember Me must fill
 * the form again the next time the screen starts. After newProcess, the same user's sign-in must
 * get back the outbox and submit queue that were saved with AppData. The error cases check both
 * the alert's message and that no activity was started.
 */
package com.cytario.accelabox;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.SubmitQueueChecklistItemDocuments;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivityLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Reads the message of the most recent AlertDialog; if no alert has been shown,
     * getLatestAlertDialog gives null and this throws.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInOpensHomeAndRemembersTheUser() throws Exception {
        ActivityLogin login = startLogin();
        type(login, R.id.editTextUserName, "jsmith");
        type(login, R.id.editTextPassword, "Inspect2024");
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        click(login, R.id.buttonLogin);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(ActivityHome.class.getName(), home[0].getComponent().getClassName());
        // Sign-in also sets the search type that Home's first search uses.
        assertEquals("records", AppData.getData().searchParametersHashMap.get("searchtype"));

        ActivityLogin again = startLogin();
        // The remembered user name comes back upper-cased, while the password comes back exactly
        // as typed.
        assertEquals("JSMITH", ((EditText) again.findViewById(R.id.editTextUserName)).getText().toString());
        assertEquals("Inspect2024", ((EditText) again.findViewById(R.id.editTextPassword)).getText().toString());

        // After a restart the same user's sign-in gets the saved outbox and submit queue back.
        Inspection inspection = new Inspection(new JSONObject(server.state().getAsJsonArray("inspections").get(0).toString()));
        AppData.getData().outboxResultedInspections.add(inspection);
        SubmitQueueAppData.getInstance().addQueue(new SubmitQueueChecklistItemDocuments(new ArrayList<>(), inspection, new Checklist(new JSONObject())));
        AppData.getAppDataMethods().saveDataSynchronized();
        // newProcess stands for a restart, so the next sign-in has to read what was saved rather
        // than what is in memory.
        newProcess();
        ActivityHome restarted = signIn();
        assertEquals("Outbox(1)", ((TextView) restarted.findViewById(R.id.textViewInspectionsOutbox)).getText().toString());
        // The single queue added before the restart is back.
        assertEquals(1, SubmitQueueAppData.getInstance().getSubmitQueues().size());
    }

    @Test
    public void emptyPasswordShowsItsMessageAndSendsNothing() {
        ActivityLogin login = startLogin();
        type(login, R.id.editTextUserName, "jsmith");
        // With no password typed, the check happens before any request, so the alert is expected
        // straight after the click with no waiting.
        click(login, R.id.buttonLogin);
        assertEquals(login.getString(R.string.messageEnterPassword), alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        ActivityLogin login = startLogin();
        type(login, R.id.editTextUserName, "jsmith");
        type(login, R.id.editTextPassword, "wrong");
        click(login, R.id.buttonLogin);
        // The progress dialog is also an AlertDialog, so the test waits until the latest alert is
        // something else, the server's error.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The alert shows the server's own error text.
        assertEquals("The user name or password is incorrect.", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpOpensThePortal() {
        ActivityLogin login = startLogin();
        click(login, R.id.buttonSignup);
        // Sign-up starts an ACTION_VIEW intent for a web address rather than one of the app's
        // activities.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://aca-portal.example/Default.aspx", intent.getDataString());
    }
}
