/*
 * Robolectric tests of the banner and interstitial ads on the list and details screens, reading
 * and writing the "MyPref" preferences that the activities consult. They check three things. The
 * banner container ends up holding a StartApp banner, or stays empty while a removeads time lies
 * in the future. showInterstitialAd toggles the showads counter and shows a StartApp ad only on
 * alternate calls. The banner unit id comes from the stored config JSON, or from a fallback.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.tuguboto.sundastickerdua.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * This is the same preferences file the activities use, so values put here steer them.
     */
    private final SharedPreferences prefs = Host.app().getSharedPreferences("MyPref", 0);

    private static Intent listIntent() {
        // An empty pack list is enough for the list screen to start.
        return new Intent(Host.app(), StickerPackListActivity.class).putParcelableArrayListExtra("sticker_pack_list", new ArrayList<StickerPack>());
    }

    private static Intent detailsIntent() {
        StickerPackInfo info = new StickerPackInfo();
        info.setIdentifier("cats");
        // The pack has only an identifier; the rest of its info stays unset.
        return new Intent(Host.app(), StickerPackDetailsActivity.class).putExtra("sticker_pack", new StickerPack(info));
    }

    private static ViewGroup adView(Activity activity) {
        return activity.findViewById(R.id.adView);
    }

    /** The banner's unit id before its load fails, when the AdView is still in the container. */
    private static String unitId(Activity activity) {
        // Read straight after create, the container's first child is still the AdView.
        return ((AdView) adView(activity).getChildAt(0)).getAdUnitId();
    }

    @Test
    public void bannerFallsBackToStartAppUnlessRemoveadsIsAhead() {
        for (Intent intent : new Intent[]{listIntent(), detailsIntent()}) {
            ViewGroup banner = adView(Host.start(intent));
            // Idling lets the AdView's load fail, after which the container holds a single
            // StartApp banner instead.
            Host.idle();
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof Banner);
        }
        // A removeads time one hour ahead leaves the banner container empty on both screens.
        prefs.edit().putLong("removeads", System.currentTimeMillis() + 3_600_000).apply();
        for (Intent intent : new Intent[]{listIntent(), detailsIntent()}) {
            ViewGroup banner = adView(Host.start(intent));
            Host.idle();
            assertEquals(0, banner.getChildCount());
        }
    }

    @Test
    public void interstitialShowsAStartAppAdOnEverySecondCall() {
        StickerPackListActivity list = (StickerPackListActivity) Host.start(listIntent());
        // Starting the list screen alone leaves showads at 1.
        assertEquals(1, prefs.getInt("showads", 0));
        list.showInterstitialAd();
        assertEquals(0, prefs.getInt("showads", 0));
        // The ad is detected through its log tag; the count stays at 1 after the second call, so
        // that call shows nothing.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
        list.showInterstitialAd();
        assertEquals(1, prefs.getInt("showads", 0));
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
    }

    @Test
    public void bannerUnitIdComesFromTheConfigElseTheFallback() {
        String config = "{\"config\":[{\"admob-app-id\":\"\",\"admob-banner-small\":\"ca-app-pub-1/2\","
                + "\"admob-interstitial\":\"\",\"admob-videorewards\":\"\"}]}";
        // A broken config and an empty config both give the fallback id.
        String[][] cases = {{config, "ca-app-pub-1/2"}, {"{broken", "YOUR_BANNER_AD_UNIT_ID"}, {"", "YOUR_BANNER_AD_UNIT_ID"}};
        for (String[] configAndId : cases) {
            prefs.edit().putString("json", configAndId[0]).apply();
            assertEquals(configAndId[1], unitId(Robolectric.buildActivity(StickerPackListActivity.class, listIntent()).create().get()));
            assertEquals(configAndId[1], unitId(Robolectric.buildActivity(StickerPackDetailsActivity.class, detailsIntent()).create().get()));
        }
    }
}
