/*
 * Starts the StartApp SDK as soon as an instance is built, using the app id from string resources,
 * then lets the activity store the "installed" flag in the "MyPref" preferences, which
 * FirstLaunchTest reads back after unpacking.
 */
package com.brilavia.sticker;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.tuguboto.sundastickerdua.R;

/**
 * Initializes StartApp's ads for an activity and records in "MyPref" whether the sticker archive
 * is installed.
 */
public class StartAppInitializer {
    private final Activity activity;

    public StartAppInitializer(Activity activity) {
        this.activity = activity;
        StartAppSDK.init(activity, activity.getString(R.string.startapp_app_id), false);
    }

    public void markInstalled(boolean installed) {
        // The application context's preferences are the same file whichever activity writes them;
        // apply() writes asynchronously.
        activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putBoolean("installed", installed).apply();
    }
}
