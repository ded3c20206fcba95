/*
 * Records microphone audio to the file path passed in the "audiopath" extra, lets the user play it
 * back or delete it, and on save returns that path in the "tempaudiopath" extra with RESULT_OK.
 * startRecording deletes any old file and starts a MediaRecorder plus a display timer.
 * stopRecording releases the recorder and prepares a MediaPlayer on the new file, which playAudio
 * and stopAudio then drive. isRecording and isAudioRecorded control how the back button behaves,
 * and each step switches button visibility and enabled state to match the actions now available.
 * onDestroy releases whatever recorder, player and timer are still held.
 */
package com.cytario.accelabox.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.io.File;
import java.io.FileInputStream;

public class ActivityAudioRecording extends MyAppCompatActivity {
    Boolean isRecording = false;
    private String tempAudioPath;
    /**
     * Countdown length in ms; 6,000,000 ms is 100 minutes. The timer only drives the elapsed-time
     * label and ticks every recordingTimerInterval ms.
     */
    private int recordingTimerLength = 6000000;
    private int recordingTimerInterval = 1000;
    private MyCount recordingTimer = null;
    /**
     * Wall-clock start of the current recording, set just before the timer starts; onTick
     * subtracts it from the current time.
     */
    long recordingStartTime = 0;

    ImageView micImageView;
    AppCompatButton saveButton;
    AppCompatButton recordButton;
    AppCompatButton stopRecordButton;
    AppCompatButton playButton;
    AppCompatImageButton deleteButton;
    AppCompatButton stopPlayButton;
    TextView time;
    private MediaRecorder recorder = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set when the recording is saved, either by the Save button or by YES on the back-press
     * prompt, and cleared by refreshRecordingSetup. When it is true, onBackButtonPress finishes
     * without prompting.
     */
    private boolean isAudioRecorded = false;

    /**
     * Runs when playback reaches the end and restores the same controls as stopAudio. It keeps the
     * existing player, because a completed MediaPlayer can be started again from the beginning.
     */
    private MediaPlayer.OnCompletionListener myMediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            recordButton.setEnabled(true);
            deleteButton.setEnabled(true);
            saveButton.setEnabled(true);
            playButton.setVisibility(View.VISIBLE);
            stopPlayButton.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        // getExtras() is read without a null check, so the launching intent must carry the
        // "audiopath" extra.
        tempAudioPath = this.getIntent().getExtras().getString("audiopath");
        Initialization();
    }

    //To handle back button press on actionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackButtonPress();
        }
        return true;
    }

    //To handle device's back button press
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackButtonPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the timer, recorder and player even in the middle of recording or playback, so
        // the microphone and decoder are not held after the activity is gone.
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code is handled by its own switch. On a grant, startRecording runs again
        // and checks the remaining permission itself. For example, with both permissions missing:
        // audio is requested and granted, startRecording then requests storage, and after that
        // grant recording begins.
        switch (requestCode) {
            case AppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    Toast.makeText(this, "Need permission to store audio", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        switch (requestCode) {
            case AppConstants.MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    Toast.makeText(this, "Need permission to record Audio", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Starts recording user's audio
     */
    private void startRecording() {
        // Each check returns straight after making its request, so recording begins only on a
        // later call, once both permissions are held.
        if (!UsefulMethods.isRecordingAudioAllows(this)) {
            UsefulMethods.requestAudioRecordingermissionGranted(this);
            return;
        }
        if (!UsefulMethods.isExternalStoragePermissionGranted(this)) {
            UsefulMethods.requestExternalStoragePermissionGranted(this);
            return;
        }
        isAudioRecorded = false;

        time.setVisibility(View.VISIBLE);
        stopRecordButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        playButton.setEnabled(false);
        saveButton.setEnabled(false);
        try {

            File tempAudioFile = new File(tempAudioPath);
            // Removes any earlier file at the path first, so the recorder writes a fresh file.
            if (tempAudioFile.exists()) {
                tempAudioFile.delete();
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, then prepare before start. Calling these out of order throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(tempAudioPath);
            recorder.prepare();
            recorder.start();
            micImageView.setImageResource(R.mipmap.miciconbig_recording);
            recordingTimer = new MyCount(recordingTimerLength, recordingTimerInterval);
            recordingStartTime = System.currentTimeMillis();
            recordingTimer.start();
            isRecording = true;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            refreshRecordingSetup();
            Toast.makeText(this, "Unable to record Audio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stop recording of audio
     */
    private void stopRecording() {
        micImageView.setImageResource(R.mipmap.miciconbig);
        time.setVisibility(View.INVISIBLE);
        stopRecordButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(true);
        saveButton.setEnabled(true);
        isRecording = false;
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        // Errors during release are ignored, so the player setup below still runs.
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
        }
        // Releases any previous player before replacing it, then prepares a new one on the
        // finished file so playAudio can start it at once.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        File tempAudioFile = new File(tempAudioPath);
        if (tempAudioFile.exists()) {
            try {
                mediaPlayer.setDataSource(new FileInputStream(tempAudioFile).getFD());
                mediaPlayer.setOnCompletionListener(myMediaPlayerCompletionListener);
                mediaPlayer.prepare();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays user's recorded audio
     */
    public void playAudio() {
        time.setVisibility(View.INVISIBLE);
        stopPlayButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        recordButton.setEnabled(false);
        deleteButton.setEnabled(false);
        saveButton.setEnabled(false);
        // Start and pause share this path: a player that is playing is paused; otherwise it
        // starts, resuming from where a pause left it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    /**
     * Stops playing audio
     */
    public void stopAudio() {
        stopPlayButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        recordButton.setEnabled(true);
        deleteButton.setEnabled(true);
        saveButton.setEnabled(true);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // A stopped MediaPlayer cannot start again until it is prepared, so the player is released
        // and rebuilt on the same file, and the next playAudio begins from the start.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        File tempAudioFile = new File(tempAudioPath);
        if (tempAudioFile.exists()) {
            try {
                mediaPlayer.setDataSource(new FileInputStream(tempAudioFile).getFD());
                mediaPlayer.setOnCompletionListener(myMediaPlayerCompletionListener);
                mediaPlayer.prepare();
            } catch (Exception e) {
            }
        }
    }

    public void Initialization() {
        micImageView = findViewById(R.id.micImageView);

        saveButton = findViewById(R.id.buttonSave);
        recordButton = findViewById(R.id.buttonRecord);
        stopRecordButton = findViewById(R.id.buttonStopRecording);
        playButton = findViewById(R.id.buttonReview);
        deleteButton = findViewById(R.id.buttonDelete);
        stopPlayButton = findViewById(R.id.buttonStopReview);
        // Delete stays hidden until a recording exists.
        deleteButton.setVisibility(View.INVISIBLE);

        time = findViewById(R.id.TestviewTextViewRecordingCounter);

        recordButton.setOnClickListener(viewClickListener);
        stopRecordButton.setOnClickListener(viewClickListener);
        playButton.setOnClickListener(viewClickListener);
        deleteButton.setOnClickListener(viewClickListener);
        saveButton.setOnClickListener(viewClickListener);
        stopPlayButton.setOnClickListener(viewClickListener);

        // If a saved recording is flagged, a player is prepared on it and the review controls are
        // shown. Otherwise the screen is reset to its idle state, which also deletes any file at
        // the path.
        if (isAudioRecorded) {

            File tempAudioFile = new File(tempAudioPath);

            if (tempAudioFile.exists()) {

                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(new FileInputStream(tempAudioFile).getFD());
                    mediaPlayer.setOnCompletionListener(myMediaPlayerCompletionListener);
                    mediaPlayer.prepare();

                    deleteButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    stopPlayButton.setVisibility(View.INVISIBLE);
                    stopRecordButton.setVisibility(View.INVISIBLE);
                }catch (Exception e){}

            }

        } else {
            refreshRecordingSetup();
        }
    }

    /**
     * Returns the screen to its idle state: deletes the temp file, shows only the record control,
     * disables play and save, and clears isAudioRecorded. Neither a leftover file nor the saved
     * flag survives a reset.
     */
    public void refreshRecordingSetup() {
        micImageView.setImageResource(R.mipmap.miciconbig);
        File tempAudioFile = new File(tempAudioPath);
        if (tempAudioFile.exists()) {
            tempAudioFile.delete();
        }
        time.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        stopPlayButton.setVisibility(View.INVISIBLE);
        stopRecordButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(false);
        saveButton.setEnabled(false);
        isAudioRecorded = false;
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.buttonRecord) {
                startRecording();
            }
            if (v.getId() == R.id.buttonStopRecording) {
                stopRecording();
            }
            if (v.getId() == R.id.buttonReview) {
                playAudio();
            }
            if (v.getId() == R.id.buttonStopReview) {
                stopAudio();
            }
            if (v.getId() == R.id.buttonSave) {
                isAudioRecorded = true;
                // Puts the path into the activity's own launching intent, which is then returned
                // as the result data.
                setResult(RESULT_OK, getIntent().putExtra("tempaudiopath", tempAudioPath));
                finish();
            }
            if (v.getId() == R.id.buttonDelete) {
                // Deleting asks for confirmation: YES removes the file and resets to idle, and NO
                // only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Confirmation");
                builder.setMessage("Do you want to delete recording ?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File tempAudioFile = new File(tempAudioPath);
                        if (tempAudioFile.exists()) {
                            tempAudioFile.delete();
                        }
                        refreshRecordingSetup();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    /**
     * Method to handle press of the back button
     */
    public void onBackButtonPress() {
        // Back does nothing while recording, so the recording must first be stopped with the stop
        // button.
        if (isRecording) {
            return;
        }
        // After a save the result is already set, so finishing is enough. An unsaved file triggers
        // a save-or-discard prompt, and with no file the activity simply closes.
        if (isAudioRecorded) {
            finish();
        } else if (new File(tempAudioPath).exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Do you want to save recording?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isAudioRecorded = true;
                    setResult(RESULT_OK, getIntent().putExtra("tempaudiopath", tempAudioPath));
                    finish();
                }
            });

            // Discarding deletes the file and finishes without setting a result.
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    File tempAudioFile = new File(tempAudioPath);
                    if (tempAudioFile.exists()) {
                        tempAudioFile.delete();
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            this.finish();
        }
    }

    /**
     * Counts down only to fire onTick at each interval. The time shown is computed from
     * recordingStartTime, not from millisUntilFinished, and onFinish does nothing.
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed milliseconds are split into whole minutes and seconds, so
            // 125,000 ms shows as "02:05".
            long elapsed = System.currentTimeMillis() - recordingStartTime;

            int sec = (int) ((elapsed / 1000) % 60);
            int min = (int) (elapsed / 60000);

            time = findViewById(R.id.TestviewTextViewRecordingCounter);
            time.setText(String.format("%02d:%02d", min, sec));
        }
    }
}
