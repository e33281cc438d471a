/*
 * Shows the sticker packs passed in the launching intent and places ads around them. onCreate
 * reads ad ids from a JSON config cached in the "MyPref" shared preferences. It places a banner
 * unless the stored "removeads" time is still in the future, starts loading an interstitial, and
 * builds the RecyclerView. onResume starts a StickerLoadTask that loads each pack's stickers off
 * the main thread and hands the packs back to the adapter, and onPause cancels it. A global layout
 * listener recomputes how many preview images fit in a row, and the "showads" counter in the same
 * preferences spaces out interstitials across calls.
 */
package com.brilavia.sticker;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.tuguboto.sundastickerdua.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPackListActivity extends ToolbarActivity {

    /**
     * Loads stickers for every pack in the background, then refreshes the adapter on the main
     * thread. The activity is held only weakly, so a pending task does not keep a finished
     * activity in memory.
     */
    static class StickerLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListActivity> activityRef;

        StickerLoadTask(StickerPackListActivity stickerPackListActivity) {
            this.activityRef = new WeakReference(stickerPackListActivity);
        }

        @Override
        protected final List<StickerPack> doInBackground(StickerPack... stickerPackArr) {
            StickerPackListActivity stickerPackListActivity = this.activityRef.get();
            // If the activity has already been collected, no loading happens and the input packs
            // come back with no stickers set.
            if (stickerPackListActivity == null) {
                return Arrays.asList(stickerPackArr);
            }
            for (StickerPack stickerPack : stickerPackArr) {
                // Each pack is changed in place, so the returned list holds the same objects the
                // caller passed in.
                List<Sticker> stickers = StickerFileUtils.loadStickers(stickerPackListActivity, stickerPack.identifier);
                stickerPack.setStickers(stickers);
            }
            return Arrays.asList(stickerPackArr);
        }

        @Override
        protected void onPostExecute(List<StickerPack> list) {
            StickerPackListActivity stickerPackListActivity = this.activityRef.get();
            // The activity may be gone by the time the work finishes; the result is then dropped.
            if (stickerPackListActivity != null) {
                // The adapter's packs are replaced first, then observers are notified so that rows
                // rebind with the loaded stickers.
                stickerPackListActivity.adapter.setStickerPacks(list);
                stickerPackListActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created in setupStickerList during onCreate; StickerLoadTask and updateGridColumns both
     * dereference it, so both rely on onCreate having run first.
     */
    private StickerPackAdapter adapter;
    /**
     * A click on a pack passes its identifier and name to addStickerPackToWhatsApp.
     */
    private final StickerPackAdapter.OnPackClickListener packClickListener =
            stickerPack -> addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);


    /**
     * Replaced with a freshly loading instance after each show, so the next eligible call has an
     * ad to display.
     */
    private InterstitialAd interstitialAd;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Packs taken from the launching intent under "sticker_pack_list"; every onResume feeds them
     * to a new load task.
     */
    private ArrayList<StickerPack> stickerPacks;
    private String bannerAdId;
    private String interstitialAdId;

    /**
     * Holds the latest load task so that onPause can cancel it; each onResume overwrites it.
     */
    private StickerLoadTask loadTask;

    /**
     * Computes how many preview images fit in one row: the measured row width divided by the
     * preview size, clamped to the range 1 to 5. For example, a 700 px row with 128 px previews
     * gives 700/128 = 5 by integer division, and a 100 px row gives 0, which is raised to 1.
     */
    private void updateGridColumns() {
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Only the first visible row is measured; before any row is laid out the holder is null
        // and the limit is left unchanged.
        StickerPackViewHolder stickerPackViewHolder = (StickerPackViewHolder) this.recyclerView.findViewHolderForAdapterPosition(this.layoutManager.findFirstVisibleItemPosition());
        if (stickerPackViewHolder != null) {
            this.adapter.setMaxStickersInRow(Math.min(5, Math.max(stickerPackViewHolder.imageRowView.getMeasuredWidth() / dimensionPixelSize, 1)));
        }
    }

    /**
     * Acts on every second call: the "showads" counter is incremented, and once it reaches 2 it is
     * reset to 0 and an ad may be shown.
     */
    public void showInterstitialAd() {
        Log.d("MyCheck","Call Insterstitial Ads");
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref",0);
        // apply() updates the in-memory preferences at once, so the reads below already see the
        // new count, e.g. 1 on the first call and 2 on the second.
        preferences.edit().putInt("showads", preferences.getInt("showads", 0) + 1).apply();
        Log.d("MyCheck showads pcklis2", String.valueOf(preferences.getInt("showads", 0)));


        long mls = new Date(System.currentTimeMillis()).getTime();
        long removeads = preferences.getLong("removeads", 0);
        Log.d("MyCheck TIME", removeads + " vs " + mls);

        if ((preferences.getInt("showads", 0) >= Integer.parseInt("2"))) {

            // removeads is a millisecond timestamp, and ads appear only after it has passed; the
            // default of 0 never suppresses them.
            if (mls > removeads) {

                // When isLoaded() returns false, a StartApp ad is shown in its place.
                if (interstitialAd.isLoaded()) {
                    // An interstitial is shown only once, so a new instance is created and loaded
                    // straight away for the next eligible call.
                    interstitialAd.show();
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(interstitialAdId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Log.d("MyCheck","The Insterstitial is Showing");
                } else {
                    StartAppAd.showAd(this);
                    Log.d("MyCheck","The Insterstitial wasn't loaded yet.");
                }
            } else{
                Log.d("MyCheck Status","No Ads");
            }
            // The counter resets whether or not an ad appeared, including during the ad-free
            // period.
            preferences.edit().putInt("showads", 0).apply();
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {

        new StartAppInitializer(this);

        super.onCreate(bundle);
        // Request window feature
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Make it full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set only after the window feature and fullscreen flags, because window
        // features cannot be requested once content exists.
        setContentView(R.layout.activity_sticker_pack_list);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref",0);

        Log.d("MyCheck showads pcklis", String.valueOf(preferences.getInt("showads", 0)));
        // When no config is stored, parsing fails and the catch block supplies every default.
        String json = preferences.getString("json", "");

        try {
            JSONObject responseObject = new JSONObject(json);
            // Only the first element of "config" is read. getString throws for a missing key, and
            // the catch block then overwrites every id set so far.
            JSONArray jsonArray = responseObject.getJSONArray("config");
            JSONObject adsObj = jsonArray.getJSONObject(0);
            // An empty value falls back to a bundled resource or a fixed id, so both ad id fields
            // hold a value after this try block.
            if (adsObj.getString("admob-app-id").length() > 0) {
                MobileAds.initialize(this, adsObj.getString("admob-app-id"));
            } else {
                MobileAds.initialize(this, getString(R.string.admob_app_id));
            }
            if (adsObj.getString("admob-banner-small").length() > 0) {
                bannerAdId = adsObj.getString("admob-banner-small");
            } else {
                bannerAdId = "YOUR_BANNER_AD_UNIT_ID";
            }
            if (adsObj.getString("admob-interstitial").length() > 0) {
                interstitialAdId = adsObj.getString("admob-interstitial");
            } else {
                interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
            }
            if (adsObj.getString("admob-videorewards").length() > 0) {
                adsObj.getString("admob-videorewards");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure uses the same fallbacks as empty values.
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            bannerAdId = "YOUR_BANNER_AD_UNIT_ID";
            interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        }

        long mls = new Date(System.currentTimeMillis()).getTime();
        long removeads = preferences.getLong("removeads", 0);
        Log.d("MyCheck TIME", removeads + " vs " + mls);

        // The banner is built only when the current time is past the stored removeads timestamp;
        // otherwise the adView container stays empty.
        if(mls > removeads){
            AdView adView = new AdView(StickerPackListActivity.this);
            adView.setAdSize(AdSize.j);
            adView.setAdUnitId(bannerAdId);
            adView.setAdListener(new AdListener() {
                @Override public void a() {

                }

                /**
                 * Replaces the banner with a StartApp banner.
                 */
                @Override public void onAdFailedToLoad(int errorCode) {

                    // The container is looked up again when the failure arrives. removeAllViews
                    // runs before the add, so the failed AdView and the fallback never appear
                    // together.
                    LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
                    Banner fallback = new Banner(getApplicationContext());
                    RelativeLayout.LayoutParams bannerParameters =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout.removeAllViews();
                    layout.addView(fallback, bannerParameters);
                }

                @Override public void c() {

                }

                @Override public void d() {

                }

                @Override public void e() {

                }

                @Override public void f() {

                }
            });

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Add a test device to show Test Ads
            adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            // Generate an Ad Request.
            AdRequest adRequest = adRequestBuilder.build();
            // Load ads into Banner Ads.
            if(!(adView.getAdSize() == null && adView.getAdUnitId() == null)){
                adView.loadAd(adRequest);
            }
            // The request completes asynchronously, so the view is already in the container when
            // the failure callback needs to remove it.
            LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
            layout.addView(adView);

        } else{
            Log.d("MyCheck Status","No Ads");
        }

        // This must be created before setupStickerList below, because that method calls
        // showInterstitialAd, which dereferences this field. Loading starts regardless of
        // removeads; the ad-free check happens only at show time.
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(interstitialAdId);
        // Request New Interstitial Ads
        interstitialAd.loadAd(new AdRequest.Builder().build());


        // The RecyclerView must be assigned before setupStickerList, which sets the adapter,
        // layout manager and listener on it.
        this.recyclerView = (RecyclerView) findViewById(R.id.sticker_pack_list);
        this.stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        // This also calls showInterstitialAd, so each creation of this screen advances the ad
        // counter.
        setupStickerList(this.stickerPacks);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My STICKERS Collection");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling with interruption stops a load that is still running when the screen leaves
        // the foreground; onResume starts a new one.
        StickerLoadTask stickerLoadTask = this.loadTask;
        if (stickerLoadTask != null && !stickerLoadTask.isCancelled()) {
            this.loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system UI flags are reapplied on every resume: one named flag below API 19, and a
        // raw flag value from API 19 on.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View decorView;
            decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView;
            decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(4098);

        }
        // A new task is needed each time because an AsyncTask instance can execute only once.
        this.loadTask = new StickerLoadTask(this);
        StickerLoadTask stickerLoadTask = this.loadTask;
        ArrayList<StickerPack> arrayList = this.stickerPacks;
        // The packs are passed as an array so that doInBackground receives them as varargs;
        // stickerPacks must be non-null here.
        stickerLoadTask.execute(arrayList.toArray(new StickerPack[arrayList.size()]));
    }

    /**
     * Builds the adapter and a vertical layout with divider lines. The global layout listener
     * stays registered and calls updateGridColumns after every layout pass, so the row limit
     * follows the current width.
     */
    private void setupStickerList(List<StickerPack> list) {
        showInterstitialAd();
        this.adapter = new StickerPackAdapter(getApplicationContext(), list, this.packClickListener);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.recyclerView.getContext(),
                this.layoutManager.getOrientation());
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                StickerPackListActivity.this.updateGridColumns();
            }
        });
    }
}
