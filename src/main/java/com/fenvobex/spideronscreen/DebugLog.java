/*
 * Sends messages to the Android log under the tag "Mouse" only while enabled is true.
 */
package com.fenvobex.spideronscreen;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = false;

    public final static void log(String message) {
        if (enabled) {
			Log.i("Mouse", message);
        }
    }
}
