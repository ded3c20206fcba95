/*
 * Tests the notice Home shows after sign-in. The server is given a notice with a title, a message,
 * start and end dates relative to now, and a blocking flag. A non-blocking notice whose dates
 * cover today is shown. A blocking notice is shown even with both dates in the past, and accepting
 * it finishes Home. With no notice, or a notice with an empty message, only the progress dialog
 * appears.
 */
package com.cytario.accelabox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cytario.accelabox.activities.ActivityHome;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends AppTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The offsets are whole days from now, so -1 and 1 give yesterday and tomorrow, formatted
     * yyyy/MM/dd in the US locale.
     */
    private static JsonObject notice(String message, long startOffsetDays, long endOffsetDays, boolean blocking) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "Service notice");
        notice.addProperty("message", message);
        notice.addProperty("startDate", format.format(new Date(System.currentTimeMillis() + startOffsetDays * DAY)));
        notice.addProperty("endDate", format.format(new Date(System.currentTimeMillis() + endOffsetDays * DAY)));
        notice.addProperty("blockingCall", blocking);
        return notice;
    }

    /** Signs in and returns Home once it shows an alert other than its progress dialog. */
    private static ActivityHome homeWithNotice() {
        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class, logIn(startLogin())).setup().get();
        // The progress dialog is also an AlertDialog, so it is skipped to reach the notice.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return activity;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void noticeWhoseDatesCoverTodayIsShown() {
        server.setNotice(notice("Offices closed Monday.", -1, 1, false));
        homeWithNotice();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Offices closed Monday.", message(dialog));
    }

    @Test
    public void blockingNoticeFinishesHome() {
        server.setNotice(notice("This version is retired.", -10, -1, true));
        ActivityHome home = homeWithNotice();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version is retired.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's handler finish Home.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void noNoticeOrOneWithoutMessageShowsNothing() {
        signIn();
        // After a sign-in with no notice, the latest alert, if there is one, must be the progress
        // dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        server.setNotice(notice("", -1, 1, false));
        signIn();
        // An empty message counts as no notice, so the progress dialog stays the latest alert.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
