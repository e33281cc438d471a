/*
 * Shows a full-screen loading screen while a background thread builds a contents.json index from
 * the sticker folders in app storage. It then starts an AsyncTask that loads and prepares the
 * packs. On success the list goes to StickerPackListActivity; on failure an error message replaces
 * the progress view. Ad settings come from a JSON string in the "MyPref" preferences, and a
 * persisted counter makes an interstitial appear on every second call to showInterstitialAd.
 * onDestroy interrupts the scan thread and cancels the task so neither keeps running for a
 * destroyed screen.
 */
package com.brilavia.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.tuguboto.sundastickerdua.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a loading screen while loading sticker packs.
 */
public class EntryActivity extends BaseStickerActivity {

    /**
     * Hidden once loading ends, whether it succeeded or failed.
     */
    private View progressView;
    /**
     * Stays null until the scan thread has written contents.json, which is why onDestroy checks it
     * before cancelling.
     */
    private LoadPacksTask packLoadTask;
    private InterstitialAd interstitialAd;
    /**
     * Kept so a fresh InterstitialAd can be built with the same unit id after one has been shown.
     */
    private String interstitialAdUnitId;
    private Thread scanThread;

    /**
     * Counts calls in preferences and acts on every second one. Example: the counter goes from 0
     * to 1 with no ad, then from 1 to 2, when an ad is considered and the counter resets to 0.
     * Both the back button and the hand-off to the pack list call this.
     */
    public void showInterstitialAd() {
        Log.d("MyCheck", "Call Insterstitial Ads");
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Persisted rather than held in a field, so the count carries over between activities and
        // launches.
        preferences.edit().putInt("showads", preferences.getInt("showads", 0) + 1 ).apply();
        Log.d("MyCheck showads Entry2", String.valueOf(preferences.getInt("showads", 0)));

        // An epoch-millisecond time; ads are skipped until the current time passes it. The default
        // of 0 is always in the past, so ads show when it was never set.
        long LimonTime = preferences.getLong("removeads", 0);
        Date CurrentTime = new Date(System.currentTimeMillis());
        long CurrTime =  CurrentTime.getTime();

        Log.d("MyCheck TIME", LimonTime + " vs " + CurrTime);
        if (preferences.getInt("showads", 0) >= 2) {
            if (CurrTime > LimonTime) {
                // The shown instance is replaced with a newly loaded one, so a later call has a
                // fresh ad to show.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(interstitialAdUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Log.d("MyCheck", "The Insterstitial is Showing");
                } else {
                    // Falls back to a StartApp ad when the AdMob interstitial has not finished
                    // loading.
                    StartAppAd.showAd(EntryActivity.this);
                    Log.d("MyCheck", "The Insterstitial wasn't loaded yet.");
                }
            } else {
                Log.d("MyCheck Status", "No Ads");
            }
            // The reset happens even when ads were suppressed by the "removeads" time, so the next
            // ad still needs two more calls.
            preferences.edit().putInt("showads", 0).apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to FirstActivity and closes this screen instead of returning to the
        // previous one.
        Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
        startActivity(intent);
        finish();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new StartAppInitializer(this);

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so this order has to stay.
        requestWindowFeature(1);
        getWindow().setFlags(1024,1024);
        // The immersive flag exists only from API 19. Older versions from 12 to 18 only hide the
        // navigation bar.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_first);

        overridePendingTransition(0, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // AdMob
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        Log.d("MyCheck showads Entry", String.valueOf(preferences.getInt("showads", 0)));
        // With no stored JSON the default "" makes the JSONObject constructor throw, so the catch
        // block supplies the resource app id and the fallback interstitial id.
        String json = preferences.getString("json","");
        String admob_banner_unit_id;
        String admob_interstitial_unit_id;
        String videorewards_unit_id;
        try {
            JSONObject obj = new JSONObject(json);
            // Only the first entry of the "config" array is read. Any missing key makes getString
            // throw, which also ends in the catch block.
            JSONObject admob = obj.getJSONArray("config").getJSONObject(0);
            if (admob.getString("admob-app-id").length() > 0) {
                MobileAds.initialize(EntryActivity.this, admob.getString("admob-app-id"));
            } else {
                MobileAds.initialize(EntryActivity.this, getString(R.string.admob_app_id));
            }
            if (admob.getString("admob-banner-small").length() > 0){
                admob_banner_unit_id = admob.getString("admob-banner-small");
            }
            if (admob.getString("admob-interstitial").length() > 0) {
                admob_interstitial_unit_id = admob.getString("admob-interstitial");
            } else {
                admob_interstitial_unit_id = "ca-app-pub-0000000000000000/0000000000";
            }
            if (admob.getString("admob-videorewards").length() > 0) {
                videorewards_unit_id = admob.getString("admob-videorewards");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            MobileAds.initialize(EntryActivity.this, getString(R.string.admob_app_id));
            admob_interstitial_unit_id = "ca-app-pub-0000000000000000/0000000000";
        }
        interstitialAdUnitId = admob_interstitial_unit_id;
        // Loading starts here so the ad may be ready by the time showInterstitialAd first runs.
        interstitialAd = new InterstitialAd(EntryActivity.this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        progressView = findViewById(R.id.entry_activity_progress);
        // Scans the sticker folders, writes contents.json and then loads the sticker packs
        scanThread = new Thread() {
            // Runs off the main thread because it lists folders and writes a file.
            public void run() {
                try {
                    // An interrupt from onDestroy during this 5-second wait lands in the catch
                    // below, and the thread ends without scanning.
                    Thread.sleep(5000);
                    String storageDir_ = StorageUtils.getStorageDirectory(getApplicationContext());
                    // listFiles returns null when the assets folder is missing. In that case
                    // nothing is written, the task never starts, and the progress view stays
                    // visible.
                    File packFolders[] = new File(storageDir_ + "/assets").listFiles();
                    JSONArray packArray = new JSONArray();
                    JSONObject innerObject = new JSONObject();
                    JSONObject contentsObject = new JSONObject();
                    if (packFolders != null) {
                        for (File packFolder : packFolders) {
                            // Each subdirectory becomes one pack, and plain files at this level
                            // are ignored.
                            if (!packFolder.getName().equals("contents.json") && packFolder.isDirectory()){
                                Log.d("MyCheck_FolderName", packFolder.getName());
                                JSONObject chidInnerObject = new JSONObject();
                                // Used as the tray image only when the folder holds no .webp file.
                                String trayformainfiles = "tray.png";

                                File stickerObjectArr[] = new File(storageDir_ + "/assets/"+packFolder.getName()).listFiles();
                                JSONArray stickerArray = new JSONArray();
                                int stickercounter = 0;
                                for (File stickerObjectArr2: stickerObjectArr) {
                                    // Takes the last four characters of the name, e.g. "cat.webp"
                                    // gives "webp"; other files are left out of the pack.
                                    String fileformat = stickerObjectArr2.getName().substring(stickerObjectArr2.getName().length() -4);
                                    JSONObject stickerObject = new JSONObject();
                                    if (fileformat.equals("webp")) {
                                        try {
                                            stickerObject.put("image_file", stickerObjectArr2.getName());
                                            // The tray image becomes the first .webp in listFiles
                                            // order, which is not sorted.
                                            if (stickercounter < 1) {
                                                trayformainfiles = stickerObjectArr2.getName();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        stickerArray.put(stickerObject);
                                        stickercounter++;
                                    }

                                }

                                try {
                                    // The folder name serves as both the pack's identifier and its
                                    // display name.
                                    chidInnerObject.put("identifier", packFolder.getName());
                                    chidInnerObject.put("name", packFolder.getName());
                                    chidInnerObject.put("publisher", getString(R.string.app_name));
                                    chidInnerObject.put("tray_image_file", trayformainfiles);
                                    chidInnerObject.put("publisher_website", "");
                                    chidInnerObject.put("stickers", stickerArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                packArray.put(chidInnerObject);
                            }

                        }
                        try {
                            innerObject.put("android_play_store_link", "https://play.google.com/store/apps/details?id=" + getPackageName());
                            innerObject.put("ios_app_store_link", "");
                            innerObject.put("sticker_packs", packArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // try-with-resources closes the writer. A write failure is only logged,
                        // and the load task still starts.
                        try (FileWriter fw = new FileWriter(storageDir_ + "/assets/contents.json")) {
                            fw.write(innerObject.toString());
                            fw.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // AsyncTask is started from this worker thread once the index is on disk,
                        // so StickerPackLoader reads the new file.
                        packLoadTask = new LoadPacksTask(EntryActivity.this);
                        packLoadTask.execute();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        scanThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the 5-second sleep responds to this interrupt; scanning and writing that are
        // already running continue.
        scanThread.interrupt();
        if (packLoadTask != null && !packLoadTask.isCancelled()) {
            packLoadTask.cancel(true);
        }
    }


    /**
     * Any menu item, including the up button, acts like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Hides the progress view, counts toward an interstitial, then replaces this screen with the
     * pack list without a transition animation.
     */
    private void openStickerPackList(ArrayList<StickerPack> stickerPackList) {
        progressView.setVisibility(View.GONE);
        showInterstitialAd();
        Intent intent = new Intent(this, StickerPackListActivity.class);
        intent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }


    private void showLoadError(String error) {
        progressView.setVisibility(View.GONE);
        Log.e("EntryActivity", "error fetching sticker packs, " + error);
        TextView errorMessageTV = findViewById(R.id.error_message);
        // The error text is placed into the error_message string resource.
        errorMessageTV.setText(getString(R.string.error_message, error));
    }

    /**
     * The result Pair carries either an error message in first or the pack list in second.
     * onPostExecute picks its branch by whether first is null.
     */
    static class LoadPacksTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
        /**
         * A weak reference, so a pending task does not keep a destroyed activity in memory.
         */
        private final WeakReference<EntryActivity> activityWeakReference;

        LoadPacksTask(EntryActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                Context context = activityWeakReference.get();
                if (context != null) {
                    ArrayList<StickerPack> stickerPackList = StickerPackLoader.load(context);
                    // An empty list counts as an error, not as a successful result.
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    for (StickerPack stickerPack : stickerPackList) {
                        // Every pack is prepared here in the background before the list is handed
                        // back on the main thread.
                        StickerPackPreparer.prepare(context, stickerPack);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                Log.e("EntryActivity", "error fetching sticker packs", e);
                // Any exception thrown while loading or preparing becomes the error message shown
                // on screen.
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            // If the activity has been collected, the result is dropped.
            EntryActivity entryActivity = activityWeakReference.get();
            if (entryActivity != null) {
                if (stringListPair.first != null) {
                    entryActivity.showLoadError(stringListPair.first);
                } else {
                    entryActivity.openStickerPackList(stringListPair.second);
                }

            }
        }
    }
}
