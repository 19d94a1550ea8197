// Stand-in for the QuickBlox SDK's debug logger (the SDK is served by no registry): connection
// events go to the Android log under the tag "QBVideoChat".
package com.quickblox.module.videochat.model.utils;

import android.util.Log;

public class Debugger {
    public static final String TAG = "QBVideoChat";

    public static void logConnection(String message) {
        Log.d(TAG, message);
    }
}
