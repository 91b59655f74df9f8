/*
 * Tests MainActivity as the launcher starts it: the title, pager tabs, record button and banner,
 * the permission request and its refusals, the back-press exit, stopping a running recording
 * service on close, and when an interstitial shows. launch builds the activity from the package's
 * launcher intent, asserting that it names MainActivity. It then idles the looper so that posted
 * work has run before the asserts. Static state is shared with the app, so counter is reset before
 * each test, and one test nulls RecordingUtils.adRequest by reflection.
 */
package com.welvovio.soundrecorder.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.utils.RecordingService;
import com.welvovio.soundrecorder.utils.RecordingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void setUp() {
        // counter is static and decides when an interstitial shows, so each test begins at 0.
        MainActivity.counter = 0;
    }

    private static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startShowsTabsRecordPageAndBannerAndAsksForPermissions() {
        MainActivity activity = launch().get();

        assertEquals("Sound Recorder", activity.getSupportActionBar().getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Record", pager.getAdapter().getPageTitle(0));
        assertEquals("Saved Recordings", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.btnRecord));
        ViewGroup ad = activity.findViewById(R.id.ad_view_container);
        // The banner container's first child holds a text view that reads Ad.
        assertEquals("Ad", ((TextView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0)).getText().toString());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 111 covers the camera, both storage permissions and audio recording, in
        // that order, and the result arrays below follow the same order.
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void refusedStoragePermissionAsksAgainOrClosesTheApp() {
        MainActivity activity = launch().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;

        // Refusing the camera and audio recording shows no dialog.
        activity.onRequestPermissionsResult(111, asked, new int[]{DENIED, GRANTED, GRANTED, DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Refusing write storage shows the dialog. Its positive button asks for the same four
        // permissions again and keeps the activity open.
        activity.onRequestPermissionsResult(111, asked, new int[]{GRANTED, GRANTED, DENIED, GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access to all the permissions", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());

        // Refusing read storage and then pressing negative finishes the activity.
        activity.onRequestPermissionsResult(111, asked, new int[]{GRANTED, DENIED, GRANTED, GRANTED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinASecondClosesTheApp() throws InterruptedException {
        MainActivity activity = launch().get();

        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 1.2 s on the real clock is past the window, so this press counts as a first press again,
        // and only the press right after it closes the app.
        Thread.sleep(1200);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingStopsARunningRecordingService() {
        ActivityController<MainActivity> controller = launch();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(controller.get(), RecordingService.class);
        ActivityManager manager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadowed ActivityManager reports RecordingService as running, which is what makes
        // closing send a stop.
        shadowOf(manager).setServices(Collections.singletonList(running));

        controller.pause().stop().destroy();

        // The stopService call is recorded on the application, with the ACTION_STOP_SERVICE
        // action.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(RecordingService.class.getName(), stopped.getComponent().getClassName());
        assertEquals("ACTION_STOP_SERVICE", stopped.getAction());
    }

    @Test
    public void interstitialShowsOnEverySecondCompletion() {
        MainActivity activity = launch().get();

        // counter goes from 0 to 1 and back to 0 with each completion. The interstitial, seen here
        // as a dialog with the message Ad, appears only on the completion that takes counter back
        // to 0.
        activity.onComplete();
        assertEquals(1, MainActivity.counter);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onComplete();
        assertEquals(0, MainActivity.counter);
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void interstitialLoadedBeforeTheAdRequestIsBuiltNeverShows() throws Exception {
        MainActivity activity = launch().get();
        // adRequest is a private static of RecordingUtils. With it null, a load followed by a show
        // displays nothing.
        Field adRequest = RecordingUtils.class.getDeclaredField("adRequest");
        adRequest.setAccessible(true);
        adRequest.set(null, null);

        RecordingUtils.loadInterstitialAd(activity);
        RecordingUtils.showInterstitialAd(activity);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
