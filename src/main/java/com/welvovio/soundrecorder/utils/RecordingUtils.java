/*
 * Static helpers for the recorder screens. It picks the recordings folder: on API 21 and up, the
 * first app-specific external files directory named "SoundRecorder"; below that, the fixed
 * StoragePaths folder. It also formats file dates and durations for display and sets a file as the
 * ringtone. For ads, two static fields hold shared state: buildAdRequest stores the request that
 * banner and interstitial loads send. The interstitial load callback stores the ad that
 * showInterstitialAd then shows.
 */
package com.welvovio.soundrecorder.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welvovio.soundrecorder.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;

public class RecordingUtils {

  /**
   * Sent by showBannerAd and loadInterstitialAd. Only buildAdRequest sets it, so it has to run
   * before they do.
   */
  private static AdRequest adRequest;
  /**
   * Set when a load succeeds and cleared when one fails. showInterstitialAd acts only while it is
   * non-null.
   */
  private static InterstitialAd interstitialAd;

  /**
   * Screen width is converted to dp, which the adaptive banner needs. For example, 1080 px at
   * density 2.625 gives 411.4, cut to 411 dp.
   */
  public static AdSize getAdSize(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
  }

  /**
   * Unlike the two path methods below, this one does not create the folder.
   */
  public static String getStorageDir(Context context) {
    String path = "";
    try {
      if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
        path = context.getExternalFilesDirs("SoundRecorder")[0].getPath();
      } else {
        path = StoragePaths.recordingsPath;
      }
      return new File(path).getPath();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when the try threw. If no path was found, it falls back to the fixed folder.
    if (path.equals("")) return new File(StoragePaths.recordingsPath).getPath();
    return path;
  }

  public static String formatDate(File f) {
    // 12-hour hours with the AM/PM marker. Uses the default locale.
    Format format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
    long lastModifiedTimestamp = f.lastModified();
    return format.format(lastModifiedTimestamp);
  }

  /**
   * Builds zero-padded HH:MM:SS from the metadata duration. For example, 3725000 ms is 3725 s: 1
   * hour leaves 125 s, 2 minutes leaves 5 s, giving "01:02:05". Hours of 100 or more print all
   * their digits.
   */
  public static String getDuration(Context context, File file){
    try {
      if (!file.exists()) {
        return "00:00:00";
      }
      Uri uri = Uri.fromFile(file);
      MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
      mediaMetadataRetriever.setDataSource(context, uri);
      // A file that can't be read, or has no duration, so that parseLong throws
      // NumberFormatException, gives "00:00:00".
      String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      mediaMetadataRetriever.release();

      long durationInMillis = Long.parseLong(durationStr);
      long duration = durationInMillis / 1000;

      Long hours = duration / 3600; // total hours
      // The checks only skip subtracting zero; the result is the same without them.
      if (hours != 0) {
        duration = duration - (3600 * hours); // duration in seconds without hours;
      }
      Long minutes = duration / 60; // total minutes
      if (minutes != 0) {
        duration = duration - (60 * minutes);// duration in seconds without hours and minutes;
      }
      String second = String.valueOf(duration);
      if (duration < 10) {
        second = "0" + duration;
      }
      String minute = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
      String hour = hours < 10 ? "0" + hours : String.valueOf(hours);
      return hour + ":" + minute + ":" + second;
    } catch (RuntimeException | IOException e){
      e.printStackTrace();
    }
    return "00:00:00";
  }

  /**
   * Returns "<folder>/SoundRecorder<millis>.mp3". For example, millis 12345 gives
   * ".../SoundRecorder12345.mp3". Two calls in the same millisecond return the same path.
   */
  public static String newRecordingPath(Context context) {
    String path = "";
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      path = context.getExternalFilesDirs("SoundRecorder")[0].getPath();
    } else {
      path = StoragePaths.recordingsPath;
    }
    File file = new File(path);
    Log.d("TAG", "getAllRecordVideos: " + file.getPath());
    // mkdir creates only the last folder in the path, so the parent folder must already exist.
    if (!file.exists()) file.mkdir();
    return path
            + "/"
            + "SoundRecorder"
            + System.currentTimeMillis()
            + ".mp3";
  }

  /**
   * This is the same folder that newRecordingPath writes into, so listings find new recordings.
   */
  public static String getRecordingsFolder(Context context) {
    String path = "";
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      path = context.getExternalFilesDirs("SoundRecorder")[0].getPath();
    } else {
      path = StoragePaths.recordingsPath;
    }
    File file = new File(path);
    Log.d("TAG", "getAllRecordVideos: " + file.getPath());
    if (!file.exists()) file.mkdir();
    // The folder that recordings are saved to and listed from, with a trailing slash.
    return path
            + "/";
  }

  /**
   * Builds a new request on each call and replaces the stored one.
   */
  public static AdRequest buildAdRequest() {
    adRequest = new AdRequest.Builder().build();
    return adRequest;
  }

  /**
   * Loading is asynchronous: interstitialAd changes only when a callback runs. A show right after
   * this call may therefore find nothing to show.
   */
  public static void loadInterstitialAd(Context activity) {
    InterstitialAd.load(
            activity,
            activity.getString(R.string.ad_id_interstitial),
            adRequest,
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                // A failed load also drops any ad loaded earlier.
                interstitialAd = null;
              }

              @Override
              public void onAdLoaded(InterstitialAd interstitialAd) {
                RecordingUtils.interstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
              }
            });
  }

  /**
   * DURATION is a fixed number, not read from the file. A failure is printed and toasted.
   */
  public static void setAsRingtone(String path, Context context) {
    try {
      File model = new File(path);
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DATA, model.getAbsolutePath());
      values.put(MediaStore.MediaColumns.TITLE, model.getName());
      values.put(MediaStore.MediaColumns.SIZE, model.length());
      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
      values.put(MediaStore.Audio.Media.DURATION, 230);
      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
      values.put(MediaStore.Audio.Media.IS_ALARM, false);
      values.put(MediaStore.Audio.Media.IS_MUSIC, false);

      // The content URI is chosen from the file path, either the internal or the external audio
      // table.
      Uri uri = MediaStore.Audio.Media.getContentUriForPath(model.getAbsolutePath());


      Uri newUri = context.getContentResolver().insert(uri, values);
      // The inserted row's URI becomes the default ringtone. Changing it needs the write-settings
      // permission; without it, the exception lands in the catch below.
      RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

      Toast.makeText(context, model.getName() + " set as a ringtone", Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Replaces everything inside adLayout with one new banner. The banner size comes from the
   * current screen width, and the request is the one stored by buildAdRequest.
   */
  public static void showBannerAd(Activity activity, FrameLayout adLayout) {
    BaseAdView adView = new AdView(activity);
    adView.setAdUnitId(activity.getString(R.string.ad_id_banner));
    adLayout.removeAllViews();
    adLayout.addView(adView);
    adView.setAdSize(RecordingUtils.getAdSize(activity));
    adView.loadAd(adRequest);
  }

  /**
   * Does nothing until an interstitial has finished loading.
   */
  public static void showInterstitialAd(Activity activity) {
    if (interstitialAd != null) {
      interstitialAd.show(activity);
    }
  }
}
