/*
 * Exercises SignatureActivity against an inspection set up by signInWithInspection. Two drawn pads
 * plus typed names are saved on back press as two JPEG signature documents named after the
 * inspection id "1005". Reopening and clearing drops the customer signature, and reopening with no
 * change keeps the inspector's. Before each later start, Common.passingInspection is set again.
 */
package com.cytario.accelabox.inspection;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.SignatureActivity;
import com.cytario.accelabox.utilities.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SignatureActivity has no caller yet: it is started as its code expects, on Common.passingInspection. */
public class SignatureTest extends InspectionAppTest {

    @Test
    public void signedPadsAreSavedAsJpegSignaturesAndAClearedPadIsDropped() throws Exception {
        Inspection inspection = signInWithInspection("EXC-24FIR-00000-00002", "1005");
        // This first start sets no Common.passingInspection here; the later starts assign it
        // explicitly before each build.
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        sign(screen, R.id.signature_pad_one);
        sign(screen, R.id.signature_pad_two);
        type(screen, R.id.first_name, "Ann");
        type(screen, R.id.last_name, "Owner");
        // The save happens on back press, and the activity's result code must then be RESULT_OK.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, inspection.getArraySignatures().size());
        // The customer signature comes first in the list and the inspector's second.
        assertEquals("1005 - Customer Signature.jpeg", inspection.getArraySignatures().get(0).getFileName());
        assertEquals("1005 - Inspector Signature.jpeg", inspection.getArraySignatures().get(1).getFileName());
        for (Document signature : inspection.getArraySignatures()) {
            byte[] jpeg = Files.readAllBytes(new File(signature.getFilePath()).toPath());
            // Every JPEG starts with the start-of-image marker 0xFF 0xD8, so the first two bytes
            // show each file was written as JPEG.
            assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        }

        Common.passingInspection = inspection;
        screen = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        // After button_clear and a back press, the count falls from 2 to 1, and the signature left
        // is the inspector's.
        click(screen, R.id.button_clear);
        screen.onBackPressed();
        assertEquals(1, inspection.getArraySignatures().size());
        assertEquals("1005 - Inspector Signature.jpeg", inspection.getArraySignatures().get(0).getFileName());

        // Reopened with only the inspector's signature, it stays the inspector's.
        Common.passingInspection = inspection;
        Robolectric.buildActivity(SignatureActivity.class).setup().get().onBackPressed();
        assertEquals(1, inspection.getArraySignatures().size());
        assertEquals("1005 - Inspector Signature.jpeg", inspection.getArraySignatures().get(0).getFileName());
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void sign(Activity screen, int pad) {
        View view = screen.findViewById(pad);
        // The stroke's events fall at now, +20, +40 and +60 ms. Its points are (10,10), (40,25),
        // (70,40) and (100,55): a diagonal line with two moves between down and up. The final
        // argument is the meta state.
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, actions[i], 10 + 30 * i, 10 + 15 * i, 0));
        }
    }
}
