/*
 * Runs one recording session from two buttons and keeps the on-screen timer in step with
 * RecordingService. The record button alternates between start and stop through recordToggle:
 * start shows the stop icon, starts the chronometer, the animated status text and the service,
 * while stop resets the screen, stops the service and tells the hosting activity. The pause/play
 * button, shown only on API 24 and later, pauses or resumes both the chronometer and the service,
 * using pauseOffset to carry elapsed time across a pause. The service learns each step from the
 * action string of an Intent.
 */
package app.viewer.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.utils.OnCompleteListener;
import com.welvovio.soundrecorder.utils.RecordingService;
import com.melnykov.fab.FloatingActionButton;

public class RecordFragment extends Fragment implements View.OnClickListener {
    /**
     * Milliseconds shown on the chronometer at the moment of pausing; resuming subtracts it from
     * the current time to rebuild the base.
     */
    private long pauseOffset;
    private boolean paused = false;
    private Chronometer chronometer = null;
    private ImageView pausePlayButton;
    private FloatingActionButton recordButton = null;
    /**
     * True means the next record tap starts a recording; it flips after every tap.
     */
    private boolean recordToggle = true;
    /**
     * Cycles through 0, 1 and 2 on the timer's ticks to show one to three dots.
     */
    public int dotCount = 0;
    public TextView statusText;

    public static RecordFragment newInstance(int page) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        fragment.setArguments(args);
        return fragment;
    }

    private void startRecording(boolean start) {
        Intent recordIntent = new Intent(this.getActivity(), RecordingService.class);
        if (start) {
            this.recordButton.setImageResource(R.drawable.ic_media_stop);
            // The pause button appears only from API 24, so older versions record without pause.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.pausePlayButton.setVisibility(View.VISIBLE);
            }
            this.pausePlayButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pause));
            Toast.makeText(this.getActivity(), R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
            // Setting the base to now makes the timer start at 00:00.
            this.chronometer.setBase(SystemClock.elapsedRealtime());
            this.chronometer.start();
            this.chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // Ticks with dotCount 0, 1 and 2 show one, two and three dots. At 2 it is set
                    // to -1, so the increment below brings it back to 0 and the cycle starts
                    // again.
                    if (RecordFragment.this.dotCount == 0) {
                        RecordFragment.this.statusText.setText("Recording.");
                    } else if (RecordFragment.this.dotCount == 1) {
                        RecordFragment.this.statusText.setText("Recording..");
                    } else if (RecordFragment.this.dotCount == 2) {
                        RecordFragment.this.statusText.setText("Recording...");
                        RecordFragment.this.dotCount = -1;
                    }
                    RecordFragment.this.dotCount++;
                }
            });
            recordIntent.setAction("ACTION_START_SERVICE");
            // From API 26 a service started while the app is in the background must go through
            // startForegroundService, and the service then has to call startForeground within a
            // few seconds or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.getActivity().startForegroundService(recordIntent);
            } else {
                this.getActivity().startService(recordIntent);
            }
            statusText.setText("Recording.");
        } else {
            // Clearing paused means a recording stopped while paused starts unpaused the next
            // time.
            paused = false;
            this.recordButton.setImageResource(R.drawable.ic_mic_white_36dp);
            this.pausePlayButton.setVisibility(View.GONE);
            this.chronometer.stop();
            // Resetting the base puts the stopped display back to 00:00.
            this.chronometer.setBase(SystemClock.elapsedRealtime());
            statusText.setText(getString(R.string.record_prompt));
            recordIntent.setAction("ACTION_STOP_SERVICE");
            getActivity().stopService(recordIntent);
            ((OnCompleteListener) RecordFragment.this.getActivity()).onComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, container, false);
        // The font is read from the app's assets each time the view is created; createFromAsset
        // throws when the asset is missing.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "digital_mono.ttf");
        this.chronometer = rootView.findViewById(R.id.chronometer);
        this.pausePlayButton = rootView.findViewById(R.id.btnPausePlay);
        this.chronometer.setTypeface(font);
        this.statusText = rootView.findViewById(R.id.recording_status_text);
        this.recordButton = rootView.findViewById(R.id.btnRecord);
        this.recordButton.setColorNormal(this.getResources().getColor(R.color.primary));
        this.recordButton.setColorPressed(this.getResources().getColor(R.color.primary_dark));
        this.recordButton.setOnClickListener(this);
        this.pausePlayButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPausePlay:
                if (!paused) {
                    // Example: with a base of 10,000 ms and a pause at 25,000 ms, pauseOffset is
                    // 15,000, so 00:15 stays on screen.
                    pauseOffset = SystemClock.elapsedRealtime() - chronometer.getBase();
                    chronometer.stop();
                    pausePlayButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.play));
                    Intent pauseIntent = new Intent(getActivity(), RecordingService.class);
                    pauseIntent.setAction("ACTION_PAUSE_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(pauseIntent);
                    } else {
                        getActivity().startService(pauseIntent);
                    }
                    paused = !paused;
                } else {
                    // Resuming at 40,000 ms sets the base to 25,000, so the display goes on from
                    // 00:15 and leaves out the paused time.
                    chronometer.setBase(SystemClock.elapsedRealtime() - pauseOffset);
                    chronometer.start();
                    pausePlayButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pause));
                    Intent playIntent = new Intent(getActivity(), RecordingService.class);
                    playIntent.setAction("ACTION_PLAY_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(playIntent);
                    } else {
                        getActivity().startService(playIntent);
                    }
                    paused = !paused;
                }
                break;
            case R.id.btnRecord:
                // The toggle's current value is used and then flipped, so taps alternate start,
                // stop, start.
                startRecording(this.recordToggle);
                this.recordToggle = !this.recordToggle;
                break;
            default:
                break;
        }
    }
}
