/*
 * Plays one recording whose file path and card colour arrive as the "path" and "color" intent
 * extras. onCreate runs initViews, setupPlayer and setupSeekBar in that order, then the
 * RecordingUtils ad calls. The player is created and prepared synchronously, and the play button
 * switches between startPlayback and pausePlayback by the player's state. While playing,
 * progressUpdater re-posts itself every 200 ms through progressHandler to move the seek bar and
 * the mm:ss text. Pausing, completion, seek-bar drags and release remove it before any re-post, so
 * at most one copy stays queued. The MediaPlayer is a static field shared across instances;
 * onDestroy releases it and sets it to null.
 */
package com.welvovio.soundrecorder.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.utils.RecordingUtils;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PlayBackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares one player; after releasePlayer it is null, and the updater
     * and seek-bar callbacks check for that.
     */
    public static MediaPlayer mediaPlayer;
    GifImageView gifView;
    GifDrawable gifDrawable;
    public Handler progressHandler;
    public Runnable progressUpdater;
    TextView fileNameText;
    TextView fileDateText;
    TextView fileLengthText;
    public TextView currentProgressText = null;
    private TextView totalLengthText = null;
    public FloatingActionButton playFab = null;
    public SeekBar seekBar = null;
    LinearLayout cardLayout;
    private String filePath;
    public boolean playbackFinished;
    private FrameLayout adContainer;

    /**
     * The Handler is created in the constructor and binds to the looper of the constructing
     * thread, the main thread, so the updater touches the views there.
     */
    public PlayBackActivity() {
        progressHandler = new Handler();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // The position is in milliseconds; startPlayback sets the seek bar maximum to
                    // the duration in milliseconds, so the two map one to one.
                    int audioCurrentTime = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(audioCurrentTime);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(audioCurrentTime);
                    // Example: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as
                    // "02:05".
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(audioCurrentTime) -
                            TimeUnit.MINUTES.toSeconds(minutes);
                    currentProgressText.setText(String.format("%02d:%02d", minutes, seconds));
                    // Re-posting forms a 200 ms loop that ends only when the callbacks are removed
                    // or mediaPlayer is null.
                    scheduleProgressUpdate();
                }
            }
        };
    }

    private void initViews() {
        // All setup shares one try; an unparsable colour or a missing view is printed and leaves
        // the later fields unset.
        try {
            Intent intent = getIntent();
            filePath = intent.getStringExtra("path");
            String color = intent.getStringExtra("color");
            gifDrawable = new GifDrawable(getResources(), R.drawable.player_gif);

            gifView = findViewById(R.id.ivGif);
            adContainer = findViewById(R.id.ad_view_container);
            gifView.setImageDrawable(gifDrawable);
            // The GIF is stopped as soon as it is attached, so it only animates after the play
            // button is pressed.
            gifDrawable.stop();
            totalLengthText = findViewById(R.id.tvFileLength);
            currentProgressText = findViewById(R.id.tvCurrentProgress);
            playFab = findViewById(R.id.btnFabPlay);
            fileDateText = findViewById(R.id.vrp_file_date_added_text);
            fileNameText = findViewById(R.id.vrp_file_name_text);
            fileLengthText = findViewById(R.id.vrp_file_length_text);
            cardLayout = findViewById(R.id.vrp_llCard);
            cardLayout.setBackgroundColor(Color.parseColor(color));
            seekBar = findViewById(R.id.vrp_seekbar);
            int filterColor = getResources().getColor(R.color.primary);
            // Using the same colour to multiply and add tints the progress drawable and the thumb
            // in the primary colour.
            LightingColorFilter colorFilter = new LightingColorFilter(filterColor, filterColor);
            seekBar.getProgressDrawable().setColorFilter(colorFilter);
            seekBar.getThumb().setColorFilter(colorFilter);

            playFab.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void togglePlayback() {
        // The choice follows the player's real state, not the icon on the button.
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void pausePlayback() {
        try {
            gifDrawable.stop();
            playFab.setImageResource(R.drawable.ic_media_play);
            // Removing the updater keeps the time text and the seek bar still while paused.
            progressHandler.removeCallbacks(progressUpdater);
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPlayer() {
        File file = new File(filePath);

        Uri uri = Uri.fromFile(file);
        Log.d("FileName", "setData: " + uri);
        try {
            mediaPlayer = new MediaPlayer();
            try {
                // The data source is the file URI's string form; prepare() blocks until the player
                // is ready or throws into the catch below.
                mediaPlayer.setDataSource(String.valueOf(uri));
                mediaPlayer.prepare();
                // On completion the player is rewound to 0 and paused and the UI is reset, so the
                // next play starts from the beginning.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        RecordingUtils.showInterstitialAd(PlayBackActivity.this);
                        playFab.setImageResource(R.drawable.ic_media_play);
                        progressHandler.removeCallbacks(progressUpdater);
                        currentProgressText.setText("00:00");
                        mediaPlayer.seekTo(0);
                        mediaPlayer.pause();
                        gifDrawable.stop();
                        seekBar.setProgress(0);
                        playbackFinished = false;
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        updateFileInfo(file);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PlayBackActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {

            Toast.makeText(PlayBackActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }


    private void setupSeekBar() {
        //registering for onSeekBarChangeListeners
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // fromUser filters out the updater's own setProgress calls, which would otherwise
                // seek the player to its current position every 200 ms.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                    progressHandler.removeCallbacks(progressUpdater);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) -
                            TimeUnit.MINUTES.toSeconds(minutes);
                    String currentTime = String.format("%02d:%02d", minutes, seconds);
                    currentProgressText.setText(currentTime);
                    scheduleProgressUpdate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    progressHandler.removeCallbacks(progressUpdater);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    progressHandler.removeCallbacks(progressUpdater);
                    mediaPlayer.seekTo(seekBar.getProgress());
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) -
                            TimeUnit.MINUTES.toSeconds(minutes);
                    String currentTime = String.format("%02d:%02d", minutes, seconds);
                    currentProgressText.setText(currentTime);
                    scheduleProgressUpdate();
                }
            }
        });
    }

    private void startPlayback() {
        try {
            playFab.setImageResource(R.drawable.ic_media_pause);
            // The maximum is set from the duration in milliseconds on every start, matching the
            // positions that progressUpdater writes.
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            scheduleProgressUpdate();
        } catch (Exception e) {
            // Any failure is only logged; the button already shows the pause icon at this point.
            Log.e("PlaybackFragment", "prepare() failed");
        }
    }

    private void updateFileInfo(File file) {
        // Example: 3725000 ms becomes 3725 s, so hours = 1, minutes = (3725 − 3600) / 60 = 2 and
        // seconds = 3725 − 3720 = 5, shown as "01:02:05". Integer division drops the leftover
        // milliseconds.
        long duration = mediaPlayer.getDuration() / 1000;
        Log.d("TAG", "updateUI duration: " + duration);

        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - (hours * 3600 + minutes * 60);
        // Single digits get a leading zero; hours of 100 or more are shown in full.
        String minutes_string = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
        String seconds_string = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
        String hours_string = (hours < 10) ? "0" + hours : String.valueOf(hours);

        totalLengthText.setText(hours_string + ":" + minutes_string + ":" + seconds_string);
        fileLengthText.setText(hours_string + ":" + minutes_string + ":" + seconds_string);
        fileNameText.setText(file.getName());
        fileDateText.setText(RecordingUtils.formatDate(file));
    }


    /**
     * Dereferences mediaPlayer without a check, so callers must make sure it is not null, as
     * onDestroy does. The current time text is set to the total length.
     */
    public void releasePlayer() {
        playFab.setImageResource(R.drawable.ic_media_play);
        progressHandler.removeCallbacks(progressUpdater);
        currentProgressText.setText(totalLengthText.getText());
        // A playing player is stopped; reset and release then work in any state, as after a failed
        // setup. The player is nulled so the callbacks skip it.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        gifDrawable.stop();
    }


    public void scheduleProgressUpdate() {
        // The 200 ms delay sets how often the time text and the seek bar refresh.
        progressHandler.postDelayed(progressUpdater, 200);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFabPlay) {
            // The GIF starts on every click; when the click pauses playback, pausePlayback stops
            // it again right away.
            gifDrawable.start();
            togglePlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        this.initViews();
        // setupPlayer needs the filePath from initViews, and setupSeekBar needs the seekBar found
        // there, so this order is required.
        this.setupPlayer();
        this.setupSeekBar();

        RecordingUtils.buildAdRequest();
        RecordingUtils.loadInterstitialAd(PlayBackActivity.this);
        RecordingUtils.showBannerAd(PlayBackActivity.this, adContainer);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check matters because releasePlayer dereferences the player without checking
        // it.
        if (mediaPlayer != null) {
            this.releasePlayer();
        }
    }
}
