/*
 * Shows one sticker pack from the intent extra "sticker_pack" in a resizable grid, lets the user
 * add it or delete it, and shows banner and interstitial ads along the way. onCreate reads ad unit
 * ids from a JSON string kept in the "MyPref" preferences, builds the banner and first
 * interstitial, then fills the header, grid and toolbar. Each onResume starts a WhitelistCheckTask
 * whose result swaps the add button for the already-added text. Several user actions go through
 * showInterstitialAd, which shares the "showads" counter and the "removeads" time in preferences
 * with the banner logic. Deleting removes the pack folder and rewrites contents.json from the
 * folders that remain.
 */
package com.brilavia.sticker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.tuguboto.sundastickerdua.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent to carry a non-null "sticker_pack" parcelable, because onCreate reads its
 * fields without a check.
 */
public class StickerPackDetailsActivity extends ToolbarActivity {

  private View addToWhatsAppButton;
  private View alreadyAddedText;

  private RecyclerView stickerList;
  private GridLayoutManager gridLayoutManager;
  private StickerPack stickerPack;
  /**
   * Replaced on every onResume and cancelled in onPause, so at most one check is running while the
   * screen is in front.
   */
  private WhitelistCheckTask loadTask;
  private StickerAdapter adapter;

  /**
   * Starts at 0, so the first layout pass always differs and sets the grid's span count.
   */
  private int columnCount;

  private View divider;

  /**
   * Assigned in onCreate before onResume can run; showInterstitialAd relies on it being non-null
   * and swaps in a fresh one after each show.
   */
  private InterstitialAd interstitialAd;

  /**
   * Taken from the stored config, or from the fixed fallback strings when a key is empty or the
   * JSON cannot be read.
   */
  private String bannerAdUnitId;
  private String interstitialAdUnitId;

  /**
   * Counts calls in "showads" and acts only on every second one: from 0 the first call stores 1
   * and stops, the second stores 2, tries an ad and resets the counter to 0. Onresume, the add
   * click, back press and a positive whitelist result all call this, so one visit can reach the
   * threshold.
   */
  public void showInterstitialAd() {

    SharedPreferences myPref = getApplicationContext()
            .getSharedPreferences("MyPref", MODE_PRIVATE);
    // The count is saved before it is compared, so the comparison below reads the value just
    // written.
    myPref.edit().putInt("showads", myPref.getInt("showads", 0)+1).apply();
    Log.d("MyCheck showads detals2",String.valueOf(myPref.getInt("showads",0)));
    Log.d("MyCheck","Call Insterstitial Ads in StickerPackDetailsActivity");

    long Current_TIME = new Date(System.currentTimeMillis()).getTime();
    // Ads are suppressed while the current epoch millis are at or below this stored time; with the
    // default 0 they are always allowed.
    long Removeads_TIME = myPref.getLong("removeads",0);
    Log.d("MyCheck TIME",Removeads_TIME+" vs "+Current_TIME);

    if(myPref.getInt("showads",0) >= Integer.parseInt("2")) {
      if (Current_TIME > Removeads_TIME) {

        // An interstitial can be shown once, so after showing it a new one is created and starts
        // loading for the next qualifying call.
        if (interstitialAd.isLoaded()) {

          interstitialAd.show();

          interstitialAd = new InterstitialAd(getApplicationContext());
          interstitialAd.setAdUnitId(interstitialAdUnitId);
          interstitialAd.loadAd(new AdRequest.Builder().build());
          Log.d("MyCheck", "The Insterstitial is Showing");

        } else {
          // When the AdMob interstitial is not ready yet, a StartApp ad is shown instead.
          StartAppAd.showAd(this);
          Log.d("MyCheck", "The Insterstitial wasn't loaded yet.");
        }
      } else {
        Log.d("MyCheck Status", "No Ads");
      }
      // Reset happens whether or not an ad was shown, including while ads are suppressed.
      myPref.edit().putInt("showads",0).apply();
    }
  }

  @Override
  public void onBackPressed() {
    // The activity finishes first; the ad call still runs afterwards and may show an ad over the
    // screen being returned to.
    finish();

    showInterstitialAd();

  }

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Above Honeycomb but below KitKat only the navigation bar is hidden; from KitKat on the
    // sticky immersive flag is added so it can be swiped back briefly.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
      // Hide the navigation bar in sticky immersive mode.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    setContentView(R.layout.sticker_pack_details);

    //initialize admob -----------------------------------------
    SharedPreferences myPref = getApplicationContext()
            .getSharedPreferences("MyPref", MODE_PRIVATE);
    Log.d("MyCheck showads details",String.valueOf(myPref.getInt("showads",0)));
    // An empty default makes the JSONObject constructor throw, which lands in the catch block's
    // fallbacks.
    String jsonFileString = myPref.getString("json","");
//reading ids file --------------------------------------------
    try {
      // Expected shape is an object with a "config" array whose first element holds the "admob-*"
      // keys; getString throws when a key is missing, so a missing key also takes the fallback
      // path.
      JSONObject jsonObject = new JSONObject(jsonFileString);
      JSONArray JSONArray = jsonObject.getJSONArray("config");
      JSONObject jsonObjectIndex = JSONArray.getJSONObject(0);

      // An empty value for a key falls back to the app id from resources, or to the fixed unit id
      // strings below.
      if(jsonObjectIndex.getString("admob-app-id").length()>0) {
        MobileAds.initialize(this, jsonObjectIndex.getString("admob-app-id"));
      }else{
        MobileAds.initialize(this, getString(R.string.admob_app_id));
      }

      if(jsonObjectIndex.getString("admob-banner-small").length()>0) {
        bannerAdUnitId = jsonObjectIndex.getString("admob-banner-small");
      }else{
        bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
      }

      if(jsonObjectIndex.getString("admob-interstitial").length()>0) {
        interstitialAdUnitId = jsonObjectIndex.getString("admob-interstitial");
      }else{
        interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
      }

      if(jsonObjectIndex.getString("admob-videorewards").length()>0) {
        // the rewarded video unit is read but not used on this screen
        jsonObjectIndex.getString("admob-videorewards");
      }

    } catch (JSONException e) {
      // Fallback sets all three values, overwriting any unit id read before the failing key.
      e.printStackTrace();

      //fallback
      MobileAds.initialize(this, getString(R.string.admob_app_id));
      bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
      interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    }
//----------------------------------------------------------------
    //-----------------------------Admob Banner----------------------------
    long Current_TIME = new Date(System.currentTimeMillis()).getTime();

    long Removeads_TIME = myPref.getLong("removeads",0);
    Log.d("MyCheck TIME",Removeads_TIME+" vs "+Current_TIME);

    // The banner is built and added only while ads are allowed; otherwise the container stays
    // empty.
    if(Current_TIME>Removeads_TIME) {

      final AdView adView = new AdView(this);
      adView.setAdSize(AdSize.j);
      adView.setAdUnitId(bannerAdUnitId);
      // On a failed load the container's children are cleared and a StartApp banner centred at the
      // bottom takes the AdMob view's place.
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
          // fall back to a StartApp banner when the AdMob banner fails
          LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
          Banner banner = new Banner(getApplicationContext());
          RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
          bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
          bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

          adContainer.removeAllViews();
          adContainer.addView(banner, bannerParameters);
        }
        @Override
        public void a() {}
        @Override
        public void c() {}
        @Override
        public void d() {}
        @Override
        public void e() {}
        @Override
        public void f() {}
      });
      final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
      AdRequest adRequest = adRequestBuilder.build();
      // Load is requested when either the size or the unit id is set.
      if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
        adView.loadAd(adRequest);
      }

      LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
      adContainer.addView(adView);
    }else{
      Log.d("MyCheck Status", "No Ads");
    }

    // -------------------------- Set up the interstitial ad. -----------------------
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(interstitialAdUnitId);
    interstitialAd.loadAd(new AdRequest.Builder().build());

    // Read here but only applied to the action bar present before the toolbar is installed below.
    boolean hasMultiplePacksInIntent = getIntent().getBooleanExtra("show_up_button", false);
    stickerPack = getIntent().getParcelableExtra("sticker_pack");
    final TextView packNameTextView = findViewById(R.id.pack_name);
    final TextView packPublisherTextView = findViewById(R.id.author);
    final ImageView packTrayIcon = findViewById(R.id.tray_image);
    final TextView packSizeTextView = findViewById(R.id.pack_size);
    addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
    alreadyAddedText = findViewById(R.id.already_added_text);

    // Three columns is the starting span; the layout listener replaces it once the list has a
    // width.
    gridLayoutManager = new GridLayoutManager(this, 3);
    stickerList = findViewById(R.id.sticker_list);
    stickerList.setLayoutManager(gridLayoutManager);
    // The listener fires on every layout pass of the tree, so the column count follows rotations
    // and size changes.
    stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    stickerList.addOnScrollListener(scrollListener);
    divider = findViewById(R.id.divider);

    // onCreate runs once per activity instance, so the adapter is always created here with the
    // pack and the image size and padding.
    if (adapter == null) {
      adapter = new StickerAdapter(
              getLayoutInflater(),
              R.drawable.sticker_error,
              getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
              getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
              stickerPack
      );
      stickerList.setAdapter(adapter);
    }

    packNameTextView.setText(stickerPack.name);
    packPublisherTextView.setText(stickerPack.publisher);
    packTrayIcon.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));
    packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

    addToWhatsAppButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The add request and the ad counter both run on each tap; the ad may appear only every
        // second counted call.
        addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
        showInterstitialAd();
      }
    });

    // These settings apply to the action bar in place before setSupportActionBar; the toolbar set
    // next ends up showing the pack name and an up button whatever the intent said.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(hasMultiplePacksInIntent);
      getSupportActionBar().setTitle(hasMultiplePacksInIntent ? R.string.title_activity_sticker_pack_details_multiple_pack : R.string.title_activity_sticker_pack_details_single_pack);
      getSupportActionBar().setTitle(stickerPack.name);
    }


    Toolbar toolbar_ = (Toolbar) findViewById(R.id.toolbar);

    // Now we set the supportActionBar using toolbar
    setSupportActionBar(toolbar_);
    // Uses getSupportActionBar without a null check because the toolbar was just installed as the
    // action bar.
    getSupportActionBar().setTitle(stickerPack.name);

    //Add back button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.delete_sticker, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The item only opens a confirmation dialog; files change only after the positive button is
    // pressed.
    if (item.getItemId() == R.id.deletesticker) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(false);
      builder.setTitle("Attention");
      builder.setMessage("Unfortunately You don't have any Sticker Collection.\nPlease download one.");
      builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {

          String storageDir = StorageUtils.getStorageDirectory(getApplicationContext());
          // The folder is found by the pack's display name, not its identifier, under the storage
          // directory's assets folder.
          final File fileOrDirectory = new File(storageDir + "/assets/" + stickerPack.name);
          Log.d("MyCheck1",storageDir + "/assets/" + stickerPack.name);
          deleteRecursively(fileOrDirectory);

          //create new json object
          File directoryAssets = new File(storageDir + "/assets");
          // Listed after the delete, so the rebuilt JSON covers only folders still on disk.
          File[] listFile = directoryAssets.listFiles();
          //JSONArray
          JSONArray sticker_pack = new JSONArray();
          //JSONObject contains stickers, containers, and main contents.
          JSONObject jsonObject = new JSONObject();
          JSONObject appName_Array = new JSONObject();

          // When the assets folder cannot be listed nothing is written, but the toast and return
          // to EntryActivity still happen.
          if (listFile!=null) {

            for (File file : listFile) {

              // contents.json and other plain files in the assets directory are not packs.
              if (!file.getName().equals("contents.json") && file.isDirectory()) {

                Log.d("MyCheck_FolderName",file.getName());

                // Each remaining folder becomes one pack whose identifier and name are both the
                // folder's name.
                File folder = new File(storageDir + "/assets/" + file.getName());
                File[] listFile_images = folder.listFiles();

                //JSONObjects for each app_file_total json ---------------------------------------
                JSONObject appName = new JSONObject();
                JSONArray stickers = new JSONArray();

                int stickerCount_ = 0;
                // Kept when the folder has no matching image; otherwise replaced by the first
                // matching file listed.
                String tray_image_file = "tray.png";

                for (File file_png_ : listFile_images) {

                  String file_png_name = file_png_.getName();
                  // Compares the last four characters, so "cat.webp" counts as a sticker while
                  // "tray.png" (".png") is skipped.
                  String extension = file_png_name.substring(file_png_name.length() - 4);

                  JSONObject app_file_total = new JSONObject();

                  if (extension.equals("webp")) {
                    try {
                      app_file_total.put("image_file", file_png_name);
                      //add first item as tray_image_file
                      if(stickerCount_<1){
                        tray_image_file = file_png_name;
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    stickers.put(app_file_total);
                    stickerCount_ = stickerCount_ + 1;
                  }

                }

                //JSONObject for final sticker app json ---------------
                try {
                  appName.put("identifier",file.getName());
                  appName.put("name", file.getName());
                  // Publisher is the app's own name for every rebuilt pack; the website is left
                  // empty.
                  appName.put("publisher", getString(R.string.app_name));
                  appName.put("tray_image_file", tray_image_file);
                  appName.put("publisher_website","");
                  appName.put("stickers",stickers);

                } catch (JSONException e) {
                  e.printStackTrace();
                }
                //------------------------------------------------------------------------------
                sticker_pack.put(appName);
              }

            }

            try {
              // The top-level object keeps the store link keys and puts the rebuilt pack array
              // under "sticker_packs".
              jsonObject.put("android_play_store_link","https://play.google.com/store/apps/details?id=" + getPackageName());
              jsonObject.put("ios_app_store_link","");
              jsonObject.put("sticker_packs",sticker_pack);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            //--------------------------------------------------------------------------------------

            //saving json-----------------------------------------------------------------------------
            // The whole file is overwritten with the rebuilt list, so it holds only the packs
            // whose folders remain.
            try (FileWriter file = new FileWriter(storageDir + "/assets/contents.json")) {
              // Try-with-resources closes the writer even if writing fails; a failure is only
              // printed.
              file.write(jsonObject.toString());
              file.flush();
            } catch (IOException e) {
              e.printStackTrace();
            }

          }//end of listFile if inside

          Toast.makeText(getApplicationContext(),"Deleted",Toast.LENGTH_LONG).show();
          // Opens EntryActivity as a new screen; this activity is not finished here.
          Intent intent = new Intent(StickerPackDetailsActivity.this, EntryActivity.class);
          startActivity(intent);

        }//end of first onClick
      });
      builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
        }
      });

      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancelling with interruption stops a check whose result would otherwise arrive after the
    // screen left the foreground.
    if (loadTask != null && !loadTask.isCancelled()) {
      loadTask.cancel(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new task is made each time because an AsyncTask can be executed only once.
    loadTask = new WhitelistCheckTask(this);
    loadTask.execute(stickerPack);
    // Counts toward the shared ad counter every time the screen returns to the front.
    showInterstitialAd();
  }

  private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // Integer division gives whole columns: a 1080 px wide list with 240 px images gets 4
      // columns.
      setColumnCount(stickerList.getWidth() / stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
    }
  };

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      updateDividerVisibility(recyclerView);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      updateDividerVisibility(recyclerView);
    }

    private void updateDividerVisibility(RecyclerView recyclerView) {
      // Called from both callbacks so the divider follows drags, flings and settling.
      boolean scrolledDown = recyclerView.computeVerticalScrollOffset() > 0; //a positive offset means the list is scrolled away from the top
      if (divider != null) {
        divider.setVisibility(scrolledDown ? View.VISIBLE : View.INVISIBLE);
      }
    }
  };

  private void setColumnCount(int newColumnCount) {
    // Skipping equal counts avoids a full adapter refresh on every global layout pass.
    if (columnCount != newColumnCount) {
      gridLayoutManager.setSpanCount(newColumnCount);
      columnCount = newColumnCount;
      RecyclerView.Adapter adapter = this.adapter;
      if (adapter != null) {
        // Rebinds all items so cells are measured for the new span count.
        adapter.notifyDataSetChanged();
      }
    }
  }

  //-------- deleting file recursively ---------------------------
  public void deleteRecursively(File fileOrDirectory) {
    // Children are deleted before their parent because File.delete removes a directory only when
    // it is empty; failed deletes are ignored.
    if (fileOrDirectory.isDirectory())
      for (File child : fileOrDirectory.listFiles())
        deleteRecursively(child);

    fileOrDirectory.delete();
  }
  //--------------------------------------------------------------

  private void updateAddButtonVisibility(Boolean isWhitelisted) {
    // A whitelisted result also goes through the ad counter before the add button is hidden and
    // the already-added text shown.
    if (isWhitelisted) {
      showInterstitialAd();
      addToWhatsAppButton.setVisibility(View.GONE);
      alreadyAddedText.setVisibility(View.VISIBLE);
    } else {
      addToWhatsAppButton.setVisibility(View.VISIBLE);
      alreadyAddedText.setVisibility(View.GONE);
    }
  }

  /**
   * Runs the whitelist check off the main thread and hands the Boolean back to the activity on the
   * main thread.
   */
  static class WhitelistCheckTask extends AsyncTask<StickerPack, Void, Boolean> {

    /**
     * Held weakly so a pending task does not keep a closed activity in memory.
     */
    private final WeakReference<StickerPackDetailsActivity> activityRef;

    WhitelistCheckTask(StickerPackDetailsActivity detailsActivity) {
      this.activityRef = new WeakReference<>(detailsActivity);
    }

    @Override
    protected final Boolean doInBackground(StickerPack... stickerPacks) {
      StickerPack stickerPack = stickerPacks[0];
      StickerPackDetailsActivity detailsActivity = activityRef.get();
      // If the activity is already gone the check is skipped and false is returned.
      if (detailsActivity == null) {
        return false;
      }
      // Passes the pack identifier, not its display name, to the check.
      return StickerFileUtils.isWhitelisted(detailsActivity, stickerPack.identifier);
    }

    @Override
    protected void onPostExecute(Boolean isWhitelisted) {
      StickerPackDetailsActivity detailsActivity = activityRef.get();
      // The result is dropped when the activity has been collected, so no view of a dead screen is
      // touched.
      if (detailsActivity != null) {
        detailsActivity.updateAddButtonVisibility(isWhitelisted);
      }
    }
  }
}
