/*
 * Writes an info log line, tagged AppEvent, naming the local class of the given activity.
 */
package com.soltatia.batterylife.phonescan.core;

import android.app.Activity;
import android.util.Log;

public class AppEvent {

    public static void onCreateMainActivity(Activity activity) {
        Log.i("AppEvent", "onCreateMainActivity: " + activity.getLocalClassName());
    }
}
