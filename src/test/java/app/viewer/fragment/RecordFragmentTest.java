/*
 * Drives the record page of MainActivity and the RecordingService it starts, with Robolectric in
 * place of both the window host and the service host. A click on the record or pause button sends
 * a service intent. The click helper catches that intent and delivers it to one ServiceController,
 * built on the first click, so the service and its recorder live across clicks within a test.
 * Tests then check the recorder through its shadow, along with the page's buttons, status text and
 * chronometer after the main looper has idled for set times.
 */
package app.viewer.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.activities.MainActivity;
import com.welvovio.soundrecorder.utils.RecordingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private MainActivity activity;
    private Chronometer chronometer;
    private TextView status;
    private ImageView recordButton;
    private ImageView pauseButton;
    /**
     * Null until the first click, and recorder() reads through it, so recorder() must only be
     * called after a click.
     */
    private ServiceController<RecordingService> service;

    @Before
    public void setUp() {
        MainActivity.counter = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chronometer = activity.findViewById(R.id.chronometer);
        status = activity.findViewById(R.id.recording_status_text);
        recordButton = activity.findViewById(R.id.btnRecord);
        pauseButton = activity.findViewById(R.id.btnPausePlay);
        // The host's part that Robolectric leaves out: the window manager tells the window that
        // it is visible, so that the chronometer ticks.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Runs what setup and the visibility change queued, without moving the clock.
        idle(Duration.ZERO);
    }

    /** Clicks a view and hands the service intent that it sends to the service, as the host does. */
    private String click(View view) {
        view.performClick();
        idle(Duration.ZERO);
        Intent intent = shadowOf(activity).getNextStartedService();
        // The controller is built once, from the first intent. Later intents reuse it, so the
        // service keeps its recorder across start, pause and resume.
        if (service == null) {
            service = Robolectric.buildService(RecordingService.class, intent).create();
        }
        // Every delivery uses flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
        return intent.getAction();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static int drawableOf(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons can be
        // compared with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaRecorder recorder() {
        // Reads the service's recorder field directly; the stop test shows that it is null once
        // the service is destroyed.
        return shadowOf(service.get().recorder);
    }

    @Test
    public void recordStartsTheForegroundServiceRecordingToTheStorageFolder() {
        assertEquals("ACTION_START_SERVICE", click(recordButton));

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Recording started...", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification uses channel soundRecorder, and that channel is also registered with
        // NotificationManager.
        assertEquals("soundRecorder", notification.getChannelId());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("soundRecorder", manager.getNotificationChannel("soundRecorder").getId());
        // The output goes into the first of the app's external files folders named SoundRecorder,
        // as SoundRecorder, then digits, then .mp3.
        String folder = activity.getExternalFilesDirs("SoundRecorder")[0].getPath();
        assertTrue(recorder().getOutputPath().matches(folder + "/SoundRecorder\\d+\\.mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

        assertEquals(R.drawable.ic_media_stop, drawableOf(recordButton));
        assertEquals(View.VISIBLE, pauseButton.getVisibility());
        assertEquals(R.drawable.pause, drawableOf(pauseButton));
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Typeface.DEFAULT, chronometer.getTypeface());
        assertEquals("Recording.", status.getText().toString());
        // At 2.5 s the chronometer shows whole seconds, 00:02, and the status text has moved to
        // two dots. Each later second adds a dot up to three, then it wraps back to one.
        idle(Duration.ofMillis(2500));
        assertEquals("Recording..", status.getText().toString());
        assertEquals("00:02", chronometer.getText().toString());
        idle(Duration.ofSeconds(1));
        assertEquals("Recording...", status.getText().toString());
        idle(Duration.ofSeconds(1));
        assertEquals("Recording.", status.getText().toString());
    }

    @Test
    public void pauseHoldsTheChronometerAndResumeGoesOnFromThere() {
        click(recordButton);
        idle(Duration.ofMillis(2500));

        // Paused at 2.5 s, the chronometer stays at 00:02 through 5 s of idling. After resuming,
        // one more second makes 3.5 s elapsed, shown as 00:03, so paused time is not counted.
        assertEquals("ACTION_PAUSE_SERVICE", click(pauseButton));
        assertEquals(R.drawable.play, drawableOf(pauseButton));
        idle(Duration.ofSeconds(5));
        assertEquals("00:02", chronometer.getText().toString());

        assertEquals("ACTION_PLAY_SERVICE", click(pauseButton));
        assertEquals(R.drawable.pause, drawableOf(pauseButton));
        idle(Duration.ofSeconds(1));
        assertEquals("00:03", chronometer.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void stopReleasesTheRecorderAndResetsThePage() {
        click(recordButton);
        idle(Duration.ofSeconds(2));
        MediaRecorder mediaRecorder = service.get().recorder;

        // Stop is clicked directly rather than through click, because it stops the service instead
        // of starting one, and there is no started intent to deliver.
        recordButton.performClick();
        idle(Duration.ZERO);
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(RecordingService.class.getName(), stopped.getComponent().getClassName());
        // Destroying the controller does what the host does after stopService, and that is when
        // the recorder is released and its field cleared.
        service.destroy();

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mediaRecorder).getState());
        assertEquals(null, service.get().recorder);
        assertEquals(activity.getString(R.string.record_prompt), status.getText().toString());
        assertEquals(R.drawable.ic_mic_white_36dp, drawableOf(recordButton));
        assertEquals(View.GONE, pauseButton.getVisibility());
        assertEquals("00:00", chronometer.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Ending the recording leaves counter at 1 and shows no dialog.
        assertEquals(1, MainActivity.counter);
    }

    /** Stands for a device's recorder whose stop throws, as after a recording too short to hold data. */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingStopMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Every stop call throws, so the test shows that each recorder is released despite the
            // failure.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = ShadowFailingStopMediaRecorder.class)
    public void aSecondStartOrAFailingStopStillReleasesTheRecorder() {
        click(recordButton);
        MediaRecorder first = service.get().recorder;

        // A second start command, with start id 2, arrives while recording: the first recorder is
        // released and a fresh one records.
        service.withIntent(new Intent(activity, RecordingService.class).setAction("ACTION_START_SERVICE")).startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

        MediaRecorder second = service.get().recorder;
        // Destroy still releases the second recorder, although its stop throws.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
    }
}
