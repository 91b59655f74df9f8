/*
 * Tests PlayBackActivity started the way the saved-recordings list starts it, with a path extra
 * and a colour extra, under Robolectric's media player shadow. The first test registers 65 s of
 * media for an empty file, then plays, seeks, pauses, plays to the end and leaves. The second
 * passes a path with no registered media and checks that the player is still released on leaving.
 * mediaPlayer is a static field of the activity, read directly, and it is null after destroy.
 */
package com.welvovio.soundrecorder.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.utils.RecordingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {

    private static String text(PlayBackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void playsSeeksRewindsAtTheEndAndReleasesOnLeaving() throws IOException {
        File file = new File(RecordingUtils.getStorageDir(RuntimeEnvironment.getApplication()), "SoundRecorder5.mp3");
        assertTrue(file.createNewFile());
        // MediaInfo(65000, 0) is 65000 ms of media with no preparation delay, and 65 s shows as
        // 00:01:05 in both length fields.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
                .putExtra("path", file.getAbsolutePath()).putExtra("color", "#573A66");
        ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        idle(Duration.ZERO);
        PlayBackActivity activity = controller.get();

        assertEquals("SoundRecorder5.mp3", text(activity, R.id.vrp_file_name_text));
        assertEquals("00:01:05", text(activity, R.id.vrp_file_length_text));
        assertEquals("00:01:05", text(activity, R.id.tvFileLength));
        assertEquals(RecordingUtils.formatDate(file), text(activity, R.id.vrp_file_date_added_text));
        assertEquals(Color.parseColor("#573A66"), ((ColorDrawable) activity.findViewById(R.id.vrp_llCard).getBackground()).getColor());
        ViewGroup ad = activity.findViewById(R.id.ad_view_container);
        assertEquals("Ad", ((TextView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0)).getText().toString());

        // playFab toggles between play and pause, and its icon shows the action the next click
        // will take.
        activity.playFab.performClick();
        assertTrue(PlayBackActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_pause, shadowOf(activity.playFab.getDrawable()).getCreatedFromResId());
        idle(Duration.ofMillis(2500));
        // The progress text and the seek bar follow the clock. The seek bar counts milliseconds,
        // so 2.5 s gives a progress of at least 2000.
        assertEquals("00:02", text(activity, R.id.tvCurrentProgress));
        SeekBar seekBar = activity.findViewById(R.id.vrp_seekbar);
        assertTrue(seekBar.getProgress() >= 2000);

        // Calling the listener with fromUser set to true is what a drag does. 30000 ms moves the
        // player, and after 250 ms the text reads 00:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle(Duration.ofMillis(250));
        assertTrue(PlayBackActivity.mediaPlayer.getCurrentPosition() >= 30000);
        assertEquals("00:30", text(activity, R.id.tvCurrentProgress));

        activity.playFab.performClick();
        assertFalse(PlayBackActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_play, shadowOf(activity.playFab.getDrawable()).getCreatedFromResId());

        activity.playFab.performClick();
        // Starting from 30 s, 40 s runs past the 65 s end. Completion rewinds the player, text and
        // seek bar to zero and shows the interstitial.
        idle(Duration.ofSeconds(40));
        assertFalse(PlayBackActivity.mediaPlayer.isPlaying());
        assertEquals(0, PlayBackActivity.mediaPlayer.getCurrentPosition());
        assertEquals("00:00", text(activity, R.id.tvCurrentProgress));
        assertEquals(0, seekBar.getProgress());
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MediaPlayer player = PlayBackActivity.mediaPlayer;
        // Leaving brings the player to state END and clears the static field.
        controller.pause().stop().destroy();
        assertNull(PlayBackActivity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void leavingAfterTheFileCouldNotBeOpenedReleasesThePlayer() {
        File missing = new File(RecordingUtils.getStorageDir(RuntimeEnvironment.getApplication()), "missing.mp3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
                .putExtra("path", missing.getAbsolutePath()).putExtra("color", "#573A66");
        ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        // The player already exists after setup, even though the file is missing, so it is
        // captured here before leaving.
        MediaPlayer player = PlayBackActivity.mediaPlayer;
        // As on a device, calls in a state that does not allow them fail.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        // Release must still bring the player to END, even though no media was ever loaded into
        // it.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
