/*
 * A single callback with no arguments and no result.
 */
package com.welvovio.soundrecorder.utils;

public interface OnCompleteListener {
    void onComplete();
}
