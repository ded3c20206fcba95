/*
 * Tests of the submit queue screen. Queues are added directly to SubmitQueueAppData, each one a
 * mail-sending task for the server's first inspection, and the screen is opened from Home's menu.
 * The first test checks a card, opens the history, deletes one of two queues after confirming, and
 * submits the other until the queue is empty and the server has one more mail. The second opens
 * the screen while it is empty and checks that Submit appears once a queue arrives and its task
 * fails.
 */
package com.cytario.accelabox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.SubmitQueueChecklistItemDocuments;
import com.cytario.accela.datastructures.SubmitTask;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.history.ActivitySubmitInspectionHistory;
import com.cytario.accelabox.activities.queue.ActivityQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTest {

    @Test
    public void queueScreenListsDeletesAndSubmitsQueuedSubmissionsAndOpensHistory() throws Exception {
        ActivityHome home = signIn();
        Inspection inspection = new Inspection(new JSONObject(server.state().getAsJsonArray("inspections").get(0).toString()));
        JSONObject mail = new JSONObject().put("to", "reception@city.example").put("from", "noreply@mailer.example")
                .put("subject", "Photos Updated").put("body", "Queued");
        ArrayList<SubmitTask> tasks = new ArrayList<>();
        // A single POST task to the send-mail URL with the mail JSON as its body.
        tasks.add(new SubmitTask(AccelaConstants.URL_SEND_MAIL, SubmitTask.HTTP_METHOD.POST, mail.toString(), SubmitTask.StepCode.StepCodeEmailReports, true));
        SubmitQueueAppData.getInstance().addQueue(new SubmitQueueChecklistItemDocuments(tasks, inspection, new Checklist(new JSONObject())));
        // The list is copied but holds the same SubmitTask object, so both queues share that one
        // task.
        SubmitQueueAppData.getInstance().addQueue(new SubmitQueueChecklistItemDocuments(new ArrayList<>(tasks), inspection, new Checklist(new JSONObject())));

        shadowOf(home).clickMenuItem(R.id.submit_queue);
        ActivityQueue queue = next(home, ActivityQueue.class);
        RecyclerView list = queue.findViewById(R.id.list);
        // Idling lets the RecyclerView bind its cards before the test reads its children.
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.getChildAt(0);
        // The card shows the custom ID of the inspection's record, FIR24-00001 for the first
        // seeded inspection.
        assertEquals("FIR24-00001", ((TextView) card.findViewById(R.id.textViewEntityID)).getText().toString());

        // The queue screen's menu item with this id opens the submission history.
        shadowOf(queue).clickMenuItem(R.id.submit_queue);
        next(queue, ActivitySubmitInspectionHistory.class);

        // Deleting the second card asks for confirmation, and the positive answer leaves 1 of the
        // 2 queues.
        list.getChildAt(1).findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SubmitQueueAppData.getInstance().getSubmitQueues().size());
        // Deleting one of two queues does not close the screen.
        assertFalse(queue.isFinishing());

        // The mails are counted first, so exactly one new mail is expected after submitting.
        int mails = server.mails().size();
        click(queue, R.id.submit_button);
        // The list keeps laying out while the submission runs, as a screen being redrawn does.
        waitFor(() -> { list.requestLayout(); return SubmitQueueAppData.getInstance().getSubmitQueues().isEmpty(); });
        assertEquals(mails + 1, server.mails().size());
        // Once the queue is empty, the list has no cards and the empty message is shown.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, queue.findViewById(R.id.text_view_message).getVisibility());
    }

    /** Opened while empty, the screen offers Submit again once a queue arrives, here one that the agency turned down. */
    @Test
    public void queueScreenOpenedEmptyOffersSubmitForAQueueThatArrivesLater() throws Exception {
        ActivityHome home = signIn();
        shadowOf(home).clickMenuItem(R.id.submit_queue);
        ActivityQueue queue = next(home, ActivityQueue.class);
        // Submit is hidden while nothing is queued.
        assertEquals(View.GONE, queue.findViewById(R.id.submit_button).getVisibility());

        Inspection inspection = new Inspection(new JSONObject(server.state().getAsJsonArray("inspections").get(0).toString()));
        // Unlike the first test, this mail has no "to" field, and the test waits for its task to
        // reach the error status.
        JSONObject mail = new JSONObject().put("from", "noreply@mailer.example").put("subject", "Photos Updated").put("body", "Queued");
        ArrayList<SubmitTask> tasks = new ArrayList<>();
        tasks.add(new SubmitTask(AccelaConstants.URL_SEND_MAIL, SubmitTask.HTTP_METHOD.POST, mail.toString(), SubmitTask.StepCode.StepCodeEmailReports, true));
        SubmitQueueAppData.getInstance().addQueue(new SubmitQueueChecklistItemDocuments(tasks, inspection, new Checklist(new JSONObject())));
        // Submission is started directly, because the screen's Submit button is still hidden.
        SubmitQueueAppData.getInstance().startSubmissionProcess();
        waitFor(() -> tasks.get(0).getStatus() == SubmitTask.Status.QueueSubmitStatusError);
        // Idling applies the screen's update for the failed task before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, queue.findViewById(R.id.text_view_message).getVisibility());
        assertEquals(View.VISIBLE, queue.findViewById(R.id.submit_button).getVisibility());
    }
}
