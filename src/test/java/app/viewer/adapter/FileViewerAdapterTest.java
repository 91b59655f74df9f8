/*
 * Drives the saved-recordings page of MainActivity under Robolectric against two empty mp3 files
 * in the app's storage folder. One file has a registered duration, and reading the other's
 * metadata throws. Each test switches the pager to its second page and works the RecyclerView's
 * cards through the helpers: card looks up a bound view holder, pick opens a card's options dialog
 * and chooses an entry, and click presses a button on the newest dialog. Every helper idles the
 * main looper after its click, so dialogs, toasts and list changes have landed before the asserts
 * read them.
 */
package app.viewer.adapter;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.activities.MainActivity;
import com.welvovio.soundrecorder.activities.PlayBackActivity;
import com.welvovio.soundrecorder.utils.RecordingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileViewerAdapterTest {
    private MainActivity activity;
    /**
     * folder is the directory RecordingUtils reports for recordings; setUp creates the files older
     * and newer in it before every test.
     */
    private File folder;
    private File older;
    private File newer;
    private RecyclerView list;

    /** Stands for a legacy-storage device's MediaStore, which takes the _data column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Holds the values of the last insert. It is static because Robolectric builds the
         * provider instance, so the test reads it through the class.
         */
        static ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Answers every insert with id 7 appended to the given uri, which is why the ringtone
            // test expects a Settings value ending in /7.
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public String getType(Uri uri) {
            // Reports the mime type of the last inserted row, whatever uri is asked about.
            return inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Never returns rows, and deletes and updates change nothing; only insert matters to
            // the ringtone test.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        // counter is a static on MainActivity that decides whether a card tap opens playback, so
        // it is set back to 0 and each test starts with taps enabled.
        MainActivity.counter = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        folder = new File(RecordingUtils.getStorageDir(activity));
        older = new File(folder, "SoundRecorder1.mp3");
        newer = new File(folder, "SoundRecorder2.mp3");
        // Both files are created empty. createNewFile returns false if a file is already there,
        // and the assert turns that into a failure.
        assertTrue(older.createNewFile() && newer.createNewFile());
        // 3725400 ms is 3725.4 s, which the card shows as 01:02:05: 1 h, 2 min and 5 s, with the
        // fraction dropped.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(newer)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725400");
        // As on a device, a file that holds no audio yet cannot be opened for its metadata.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity, Uri.fromFile(older)),
                new RuntimeException("setDataSource failed"));
        list = activity.findViewById(R.id.recyclerView);
        // Drops any activity that setup started, so getNextStartedActivity in a test returns only
        // what the test's own clicks started.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void showSavedRecordings() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View card(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not bound, so callers
        // must show the page first and use positions in range.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String nameOnCard(int position) {
        return ((TextView) card(position).findViewById(R.id.file_name_text)).getText().toString();
    }

    /** Opens the card's menu and picks an option: 0 rename, 1 delete, 2 share, 3 ringtone. */
    private void pick(int position, int option) {
        // ivMore is the card's options button. The pick fails before any item is clicked unless
        // the dialog it opens is titled Options.
        card(position).findViewById(R.id.ivMore).performClick();
        idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Options", shadowOf(options).getTitle().toString());
        shadowOf(options).clickOnItem(option);
        idle();
    }

    private static void click(int button) {
        // Always acts on the newest dialog, so it must come right after the step that opened the
        // wanted one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void savedRecordingsListsTheFolderNewestNameFirst() {
        showSavedRecordings();

        assertEquals(2, list.getAdapter().getItemCount());
        // Card 0 is the file with the registered duration. Card 1 is the file whose metadata read
        // throws, and it shows 00:00:00, as a file that does not exist does.
        assertEquals("SoundRecorder2.mp3", nameOnCard(0));
        assertEquals("SoundRecorder1.mp3", nameOnCard(1));
        assertEquals("01:02:05", ((TextView) card(0).findViewById(R.id.file_length_text)).getText().toString());
        assertEquals("00:00:00", ((TextView) card(1).findViewById(R.id.file_length_text)).getText().toString());
        assertEquals("00:00:00", RecordingUtils.getDuration(activity, new File(folder, "missing.mp3")));
        // The two cards get different background colours; the tap test shows that card 0's colour
        // is also the one handed on to playback.
        assertEquals(Color.parseColor("#87D7CE"), ((ColorDrawable) card(0).findViewById(R.id.llCard).getBackground()).getColor());
        assertEquals(Color.parseColor("#375B6B"), ((ColorDrawable) card(1).findViewById(R.id.llCard).getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoFiles).getVisibility());
    }

    @Test
    public void anEmptyFolderShowsTheNoFilesText() {
        // Deleting both files empties the folder before the page is first shown.
        assertTrue(older.delete() && newer.delete());
        showSavedRecordings();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoFiles).getVisibility());
    }

    @Test
    public void tapOpensPlaybackOnlyWhileTheCounterIsZero() {
        showSavedRecordings();

        // The first tap finds counter at 0, starts PlayBackActivity with the file path and the
        // card colour, and sets counter to 1. The second tap finds 1, starts nothing and puts
        // counter back to 0.
        card(0).performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), playback.getStringExtra("path"));
        assertEquals("#87D7CE", playback.getStringExtra("color"));
        assertEquals(1, MainActivity.counter);

        card(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, MainActivity.counter);
    }

    @Test
    public void renameRenamesTheFileInItsFolder() {
        showSavedRecordings();

        // Option 0 on card 1 renames the older file. The name is typed without an extension, and
        // the file and card end in .mp3.
        pick(1, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.new_name)).setText("meeting");
        click(AlertDialog.BUTTON_POSITIVE);

        assertFalse(older.exists());
        assertTrue(new File(folder, "meeting.mp3").exists());
        assertEquals("meeting.mp3", nameOnCard(1));
        assertEquals("File renamed", ShadowToast.getTextOfLatestToast());

        // Renaming card 0 to the same name clashes with meeting.mp3, which now exists, so that
        // file and its card stay as they were.
        pick(0, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_name)).setText("meeting");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(newer.exists());
        assertEquals("SoundRecorder2.mp3", nameOnCard(0));
    }

    @Test
    public void renameWithAnEmptyNameOnlyAsksForOne() {
        showSavedRecordings();

        pick(0, 0);
        // The name field is left empty, so the positive button only shows a toast.
        click(AlertDialog.BUTTON_POSITIVE);

        assertTrue(newer.exists());
        assertEquals("SoundRecorder2.mp3", nameOnCard(0));
        assertEquals("Please enter file name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterYesRemovesFileAndCardAndAfterNoKeepsThem() {
        showSavedRecordings();

        pick(0, 1);
        // The confirmation's negative button leaves the file and the card. Its positive button
        // removes both, and the older file moves up to position 0.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        pick(0, 1);
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("SoundRecorder1.mp3", nameOnCard(0));
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() {
        showSavedRecordings();

        pick(0, 2);

        // The share goes out wrapped in a chooser. Its EXTRA_INTENT holds the ACTION_SEND, which
        // carries the file as a content uri rather than a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.example.soundrecorder.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/SoundRecorder2.mp3"));
    }

    @Test
    public void ringtoneIsSetWhenWritingSettingsIsAllowed() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Registering MediaProvider under the media authority sends MediaStore inserts to it, so
        // the test can see the row written for the ringtone.
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        showSavedRecordings();

        pick(0, 3);

        // The row carries the file's absolute path in the DATA column. The ringtone setting
        // becomes the uri the insert returned: the audio content uri for that path plus /7.
        assertEquals(newer.getAbsolutePath(), MediaProvider.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(newer.getAbsolutePath()) + "/7",
                Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("SoundRecorder2.mp3 set as a ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneWithoutWriteSettingsAsksForIt() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Setting WRITE_SETTINGS to MODE_ERRORED for this app makes the ringtone option ask for
        // the permission instead of setting anything.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        showSavedRecordings();

        pick(0, 3);
        assertEquals(activity.getString(R.string.this_permission_is_necessary_android_settings_manage_write_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Negative closes the request without starting anything. Positive opens the write-settings
        // screen for a result with request code 123, and the ringtone stays unset either way.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        pick(0, 3);
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(123, settings.requestCode);
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }
}
