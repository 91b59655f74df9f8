/*
 * A started foreground service that records audio into a new file for each start. onStartCommand
 * turns four action strings into start, stop, resume and pause. The one recorder field is the
 * state they all share: startRecording fills it after posting the ongoing notification, and
 * stopRecording releases it and sets it back to null. onDestroy stops any recording still running,
 * so the recorder is released when the service ends.
 */
package com.welvovio.soundrecorder.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.activities.MainActivity;

public class RecordingService extends Service {
    /**
     * Non-null from a start until the next stop; the methods that check it treat null as no
     * recording.
     */
    public MediaRecorder recorder = null;

    /**
     * Pause exists only from API 24, so on older devices this action does nothing; any exception
     * is shown as a toast instead of thrown.
     */
    private void pauseRecording() {
        try {
            if (recorder != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    recorder.pause();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also limited to API 24 and up; below that, resuming does nothing.
     */
    private void resumeRecording() {
        if (recorder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.resume();
            }
        }
    }

    public void startRecording() {
        // A start while a recording runs ends that one first, so its recorder is released.
        if (recorder != null) stopRecording();

        // Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across starts.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This channel id has to match the channel created below, or the notification cannot be
        // posted on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "soundRecorder");

        builder.setSmallIcon(R.drawable.logo);

        builder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));

        builder.setContentText("Recording started...");

        builder.setOngoing(true);

        builder.setPriority(Notification.PRIORITY_LOW);

        // From API 26 a notification needs its channel to exist before it is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "soundRecorder", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        // Notification id 1 keeps the service in the foreground while it records; stopRecording
        // removes it again.
        startForeground(1, builder.build());


        try {
            // MediaRecorder needs this exact order: source, format, encoder, output file, prepare,
            // start. Changing it makes the recorder throw IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The MPEG-2 TS output format is only used from API 26; older versions write 3GPP.
                // Both use AAC audio.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            }
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Each start writes a new file whose name includes the current time in milliseconds.
            recorder.setOutputFile(RecordingUtils.newRecordingPath(getApplicationContext()));
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Toast.makeText(RecordingService.this, "Something went wrong ", Toast.LENGTH_SHORT).show();
            Log.e("RecordingService", "prepare() failed");
            // stopSelf leads to onDestroy. The recorder is still assigned at that point, so
            // stopRecording releases it.
            stopSelf();
        }
    }

    public void stopRecording() {

        // The notification is removed first, so it goes away even when stop throws.
        stopForeground(true);
        try {
            // A stop with no recorder also lands in the catch. A stop that throws, as after a very
            // short recording, still releases the recorder.
            recorder.stop();
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong. Please restart!!!", Toast.LENGTH_SHORT).show();
            Log.e("RecordingService", "exception", e);

        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service takes commands only through startService
        // intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // This covers a service that is destroyed while it is still recording.
        if (recorder != null)
            stopRecording();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // These strings must match the actions set by whatever sends the intents. Any other
            // action is ignored.
            switch (action) {
                case "ACTION_START_SERVICE":
                    startRecording();
                    break;
                case "ACTION_STOP_SERVICE":
                    stopRecording();
                    break;
                case "ACTION_PLAY_SERVICE":
                    resumeRecording();
                    break;
                case "ACTION_PAUSE_SERVICE":
                    pauseRecording();
                    break;
                default:
                    break;
            }
        }
        // If the system kills the service, it is not recreated, so an interrupted recording is not
        // restarted.
        return START_NOT_STICKY;
    }
}
