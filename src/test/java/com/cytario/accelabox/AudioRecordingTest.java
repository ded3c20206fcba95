/*
 * Signs in, then starts the recorder with an "audiopath" extra that names a file in the app's
 * files directory. It walks the screen through record, review, delete, a second record and save,
 * checking which buttons are visible or enabled after each step. grant answers each permission
 * request with the request code the screen used. record writes the file that the take would
 * produce and then presses Stop.
 */
package com.cytario.accelabox;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cytario.accelabox.activities.ActivityAudioRecording;
import com.cytario.accelabox.activities.ActivityHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorder has no offered caller yet: it is started as ActivityDocuments.openAudioRecorder starts it. */
public class AudioRecordingTest extends AppTest {

    @Test
    public void recordReviewDeleteAndSaveReturnsTheFile() throws Exception {
        ActivityHome home = signIn();
        File audio = new File(home.getFilesDir(), "Audio1.mp3");
        // Every media source reports a length of 1000 ms with no preparation delay, so the
        // 2-second idle below runs past the end of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityAudioRecording screen = Robolectric.buildActivity(ActivityAudioRecording.class,
                new Intent(home, ActivityAudioRecording.class).putExtra("audiopath", audio.getPath())).setup().get();

        // The first Record asks for the microphone, then for storage, and records once both are granted.
        click(screen, R.id.buttonRecord);
        // The microphone must be requested first with code 201 and storage second with 200; grant
        // checks the code of the last request, so a swapped order fails.
        grant(screen, 201, Manifest.permission.RECORD_AUDIO);
        grant(screen, 200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's Back is ignored during a take, as the action bar's is.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back during a take must leave the activity running.
        assertFalse(screen.isFinishing());
        record(screen, audio);

        click(screen, R.id.buttonReview);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonStopReview).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Review shows again once the 1000 ms playback has ended.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonReview).getVisibility());

        click(screen, R.id.buttonDelete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the delete.
        assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.exists());
        // With the file gone, there is nothing left to save.
        assertFalse(screen.findViewById(R.id.buttonSave).isEnabled());

        // Both permissions are now granted, so this Record starts at once without asking again.
        click(screen, R.id.buttonRecord);
        record(screen, audio);
        click(screen, R.id.buttonSave);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The saved path comes back under "tempaudiopath", unchanged from the path that was passed
        // in.
        assertEquals(audio.getPath(), shadowOf(screen).getResultIntent().getStringExtra("tempaudiopath"));
        assertTrue(audio.length() > 0);
    }

    private static void grant(ActivityAudioRecording screen, int requestCode, String permission) {
        // The screen must have asked with this request code.
        assertEquals(requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The permission is granted on the shadow application so that permission checks see it,
        // then the result callback is delivered by hand because Robolectric does not deliver it.
        shadowOf(screen.getApplication()).grantPermissions(permission);
        screen.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The microphone's take: the recorder is running while the file is written, then Stop. */
    private static void record(ActivityAudioRecording screen, File audio) throws Exception {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonStopRecording).getVisibility());
        // The recorder writes nothing under Robolectric, so these bytes give the file content
        // before Stop, and the length check after Save depends on them.
        Files.write(audio.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        click(screen, R.id.buttonStopRecording);
        assertTrue(screen.findViewById(R.id.buttonSave).isEnabled());
    }
}
