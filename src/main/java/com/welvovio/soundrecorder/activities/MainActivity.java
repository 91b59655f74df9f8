/*
 * Shows a two-tab pager with the record screen and the saved-recordings list, asks at startup for
 * storage and audio permissions, and starts the RecordingUtils ad calls. Through
 * OnCompleteListener it counts completions in the static counter and calls
 * RecordingUtils.showInterstitialAd on every second one. The back button must be pressed twice
 * within one second to finish. When the activity is destroyed, RecordingService is stopped if the
 * system lists it as running. The permission result handler re-asks on OK and closes the whole
 * task on CANCEL.
 */
package com.welvovio.soundrecorder.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.viewer.fragment.FileViewerFragment;
import app.viewer.fragment.RecordFragment;

import com.astuetz.PagerSlidingTabStrip;
import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.utils.OnCompleteListener;
import com.welvovio.soundrecorder.utils.RecordingService;
import com.welvovio.soundrecorder.utils.RecordingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements OnCompleteListener {

    /**
     * Static, so the count is shared by every instance and survives recreation of the activity
     * within the process; onComplete cycles it 0 → 1 → 0.
     */
    public static int counter = 0;
    private ViewPager viewPager;
    private FrameLayout adContainer;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Set by the first back press and cleared by a timer one second later; a press while it is set
     * calls finish().
     */
    boolean exitPending = false;

    /**
     * True only when read storage, write storage and record audio are all granted; if any one is
     * missing, onCreate starts the request.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares the given class name with each running service's class name; any exception from the
     * lookup is printed and counts as not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request code 111 is matched in onRequestPermissionsResult, which reads results by position,
     * so the order camera, read, write, audio matters there.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO},
                111);
    }

    /**
     * Builds and shows a two-button dialog; the two listeners decide what OK and CANCEL do.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onOkClick, DialogInterface.OnClickListener onCancelClick) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message).setPositiveButton("OK", onOkClick)
                .setNegativeButton("CANCEL", onCancelClick).create().show();
    }

    @Override
    public void onComplete() {
        // Example: the first call finds 0 and sets counter to 1; the second finds 1, calls
        // showInterstitialAd and resets to 0, so every second completion reaches the ad call.
        if (counter == 1) {
            RecordingUtils.showInterstitialAd(MainActivity.this);
            counter = 0;
        } else {
            counter++;
        }
    }

    @Override
    public void onBackPressed() {

        if (exitPending) {
            finish();
        }

        exitPending = true;

        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        // The Timer runs on its own thread; after 1000 ms it clears the flag and cancels itself so
        // that thread ends. Each press creates a new Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                exitPending = false;
                timer.cancel();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request is asynchronous; the layout and pager are set up without waiting for the
        // user's answer.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        }

        // Instantiate a ViewPager and a PagerAdapter.
        adContainer = findViewById(R.id.ad_view_container);
        viewPager = findViewById(R.id.pager);
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments' views alive while swiping
        // between tabs.
        viewPager.setOffscreenPageLimit(2);
        tabStrip = findViewById(R.id.tabs);
        // The tab strip reads titles and count from the pager's adapter, so the adapter must be
        // set first.
        tabStrip.setViewPager(viewPager);

        // The ad request is built before the interstitial is loaded and the banner is placed in
        // adContainer.
        RecordingUtils.buildAdRequest();
        RecordingUtils.loadInterstitialAd(MainActivity.this);
        RecordingUtils.showBannerAd(MainActivity.this, adContainer);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service here means it does not keep running after the main screen is
        // destroyed; the intent also carries the ACTION_STOP_SERVICE action.
        if (isServiceRunning(RecordingService.class)) {
            Intent intent = new Intent(MainActivity.this, RecordingService.class);
            intent.setAction("ACTION_STOP_SERVICE");
            stopService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Indexes 1 and 2 are read and write storage, per the order in the request array; the
        // camera and audio results are not checked here.
        if (requestCode == 111 && grantResults.length > 0) {

            boolean isReadExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean isWriteExternalStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (!isReadExternalStorage || !isWriteExternalStorage) {

                // On API 23 and above, OK asks again with code 111, so this handler runs again,
                // and CANCEL calls finishAffinity, closing every activity of this task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showPermissionDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(
                                        MainActivity.this,
                                        new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.RECORD_AUDIO},
                                        111);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    });
                }
            }
        }
    }

    /**
     * Inner, not static, so the titles initializer can call the activity's getString.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private String titles[] = new String[]{
                getString(R.string.tab_title_record),
                getString(R.string.tab_title_saved_recordings)
        };

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives RecordFragment and 1 gives FileViewerFragment, each passed its
         * position; getCount limits positions to these two.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return RecordFragment.newInstance(position);
                case 1:
                    return FileViewerFragment.newInstance(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The page count follows the titles array, so there are two pages.
            return titles.length;
        }
    }
}
