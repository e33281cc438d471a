// Stand-in for StartApp's SDK: a full-screen ad. No ad server exists here: showing one only logs it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartAppAd", "ad shown");
    }
}
