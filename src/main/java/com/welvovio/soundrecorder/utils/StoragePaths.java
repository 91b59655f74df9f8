/*
 * Fallback recordings folder on shared external storage, ending in a slash.
 */
package com.welvovio.soundrecorder.utils;

import android.os.Environment;

public interface StoragePaths {
    public static String recordingsPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecorder/";
}
