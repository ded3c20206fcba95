/*
 * Base for the app's Robolectric tests: a single server is started on a free port as the class
 * loads, and its address is published as a system property before any test runs. Before each test,
 * the server is reset, the file-path helper is pointed at the new Application, and the app's
 * static singletons and FileProvider roots are cleared by reflection. Tests drive the screens
 * through type, click and waitFor. signIn chains startLogin, logIn and a Home built from the
 * login's Intent, then waits for the dialog to close and the server to go quiet.
 */
package com.cytario.accelabox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivityLogin;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklistItems;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import agencyserver.AgencyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the agency stand-in once per JVM (the app reads its address at class load) and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public abstract class AppTest {

    /**
     * Shared by every subclass; if the start fails, the IllegalStateException surfaces as a
     * class-initialization error and every test in the class fails.
     */
    protected static AgencyServer server = startServer();

    private static AgencyServer startServer() {
        try {
            // Port 0 lets the server take any free port, so the real address is read back through
            // url().
            AgencyServer started = AgencyServer.start(0);
            System.setProperty("agency.host", started.url());
            return started;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app keeps its data, file paths, screen stack and notification channels in statics; each test starts as a new process, on the seed's server state. */
    @Before
    public void newProcess() throws Exception {
        // Reset comes first so that nothing this test sends reaches state left by the previous
        // test.
        server.reset();
        // Robolectric gives each test a new Application, so a context kept from an earlier test
        // would point at that test's directories.
        AppFilePaths.getAppFilePath().context = RuntimeEnvironment.getApplication();
        // Each pair is a class name and a static field name; a renamed class or field makes
        // forName or getDeclaredField throw, failing every test at setup.
        for (String[] singleton : new String[][]{{"com.cytario.accelabox.AppData", "data"},
                {"com.cytario.accelabox.utilities.ManageAcitivityStack", "manageAcitivityStack"},
                {"com.cytario.accelabox.SubmitQueueAppData", "instance"}, {"com.cytario.accela.AppNotifications", "instance"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}}) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The target is null because the fields are static.
            field.set(null, null);
        }
        // The FileProvider keeps each authority's roots, which lie in the previous test's directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets the app's network replies of this test finish before the next one starts. */
    @After
    public void settle() {
        // 300 ms is a stricter quiet period than the 50 ms that waitFor uses between looper
        // passes.
        waitFor(() -> server.quietFor() > 300);
    }

    /**
     * Runs the main looper until the condition holds. The app's network threads change the data that
     * its screens show, so the looper runs only once the server has been quiet for 50 ms and their
     * answers are in.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline, checked at the top of each 10 ms pass, so a condition that never
        // holds fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The loop ends only when the server is quiet and the condition holds, so a true
            // condition is not accepted while a request is in flight; at 40 ms of quiet the looper
            // is not idled and the loop goes on.
            if (server.quietFor() > 50) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (server.quietFor() <= 50 || !condition.getAsBoolean());
    }

    protected static ActivityLogin startLogin() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /**
     * The id must name an EditText in this activity, or the cast throws.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so an unwired button
        // fails here.
        assertTrue(view.performClick());
        // Idling runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits the citizen's login on the form and returns the Intent it starts Home with. */
    protected static Intent logIn(ActivityLogin login) {
        type(login, R.id.editTextUserName, "jsmith");
        type(login, R.id.editTextPassword, "Inspect2024");
        click(login, R.id.buttonLogin);
        // A one-element array, because the lambda may only capture effectively final locals;
        // getNextStartedActivity removes the Intent it returns, so the first non-null one must be
        // kept.
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        return home[0];
    }

    /** Signs the citizen in from the launcher and returns the started Home screen once it has loaded. */
    protected static ActivityHome signIn() {
        // Home is built with the Intent that the login started, so it receives whatever extras the
        // login put in.
        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class, logIn(startLogin())).setup().get();
        // A dialog still showing means Home is still loading.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> server.quietFor() > 300);
        return activity;
    }

    /** Opens the first checklist's items screen and lays its rows out. */
    protected static ActivityInspectionChecklistItems firstChecklistItems(ActivityInspectionChecklists checklists) {
        ListView list = checklists.findViewById(R.id.listView);
        // The adapter is set only once the checklists have arrived.
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        ActivityInspectionChecklistItems items = next(checklists, ActivityInspectionChecklistItems.class);
        RecyclerView rows = items.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out on its own; measuring and laying out at 480 by 4000
        // makes the RecyclerView bind its rows so tests can find them.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        return items;
    }

    /** Starts the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the Intent off the queue, so calling next twice for one start fails the
        // second time.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails both when nothing was started and when a different activity was started.
        assertTrue(intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
