// Stand-in for StartApp's SDK: initializing does nothing (no ad server exists here).
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
