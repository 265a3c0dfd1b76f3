package com.evrivan.kami.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the minute tick (Intent.ACTION_TIME_TICK) that PayUtil registers it for.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "MyBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "tick " + intent.getAction());
    }
}
