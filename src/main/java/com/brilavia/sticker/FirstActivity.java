/*
 * Checks on launch whether the sticker content is installed. If assets/contents.json exists under
 * the storage directory, it marks the app installed and opens EntryActivity in a cleared task.
 * Otherwise it downloads archive.zip into that directory with PRDownloader, showing byte progress,
 * and extracts it. After extraction, whether it worked or not, it schedules itself to relaunch 100
 * ms later through AlarmManager and ends the process, so the check runs again in a new process.
 */
package com.brilavia.sticker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tuguboto.sundastickerdua.R;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import java.io.File;

public class FirstActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Static, so every instance shares the value set in the latest onCreate.
     */
    private static String storageDir;
    private StartAppInitializer prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = new StartAppInitializer(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024,1024);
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
        statusText = findViewById(R.id.textView);
        progressBar = findViewById(R.id.progressBarOne);
        storageDir = StorageUtils.getStorageDirectory(getApplicationContext());
        File[] fileDir = new File(storageDir + "/assets").listFiles();
        // listFiles gives null for a missing folder; an empty array keeps the loop below from
        // failing.
        if (fileDir == null) fileDir = new File[0];
        for (File aFileDir : fileDir) {
            if (aFileDir.isDirectory()) {
                aFileDir.isFile();
            }
        }
        // The presence of this file alone decides between opening EntryActivity and downloading.
        if (new File(storageDir + "/assets", "contents.json").exists()) {
            prefs.markInstalled(true);

            Intent i = new Intent(FirstActivity.this, EntryActivity.class);
            // CLEAR_TASK removes this screen from the back stack, so back from EntryActivity does
            // not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            downloadArchive("http://stickers.example/archive.zip", storageDir, "archive.zip", this);
        }
    }

    /**
     * fa supplies the context for the relaunch PendingIntent and the AlarmManager lookup.
     */
    private void downloadArchive(String archiveUrl, String dirPath, String fileName, FirstActivity fa) {
        final DownloadRequest downloadRequest = PRDownloader.download(archiveUrl, dirPath, fileName)
                .build();

        downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
            }
        });

        downloadRequest.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        });

        downloadRequest.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });

        downloadRequest.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // Multiplies before dividing so the integer result keeps precision. Example:
                // 2,500,000 of 10,000,000 bytes gives 25.
                long percent = progress.currentBytes * 100L / progress.totalBytes;
                progressBar.setProgress((int) percent);
                statusText.setText(StorageUtils.formatSizePair(progress.currentBytes, progress.totalBytes));
                // The bar switches to determinate once the first progress report arrives.
                progressBar.setIndeterminate(false);
            }
        });

        downloadRequest.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The file name is written out here and must match the "archive.zip" passed to
                // downloadArchive.
                String zipLocation = dirPath + "/archive.zip";
                String outputPath = dirPath + "/";
                // Extracts into the same directory the archive was saved to.
                boolean downloadAndUnzipSuccess = new ZipExtractor(zipLocation, outputPath).extract();

                if (downloadAndUnzipSuccess) {
                    prefs.markInstalled(true);
                    Intent mStartActivity = new Intent(fa, FirstActivity.class);
                    // The same request code and FLAG_CANCEL_CURRENT replace any earlier pending
                    // relaunch instead of adding a second one.
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(fa, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) fa.getSystemService(Context.ALARM_SERVICE);
                    // RTC fires on wall-clock time without waking the device, 100 ms from now.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    // Ends the process; only the alarm set above brings FirstActivity back.
                    System.exit(0);
                } else {
                    // A failed extraction also relaunches, so the next start checks for
                    // contents.json again.
                    Toast.makeText( getApplicationContext(),"Unzipping failed.",Toast.LENGTH_LONG ).show();
                    Intent mStartActivity = new Intent(fa, FirstActivity.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(fa, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) fa.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);

                }
            }

            @Override
            public void onError(Error error) {
                // After a download error the screen only shows this text; nothing retries.
                statusText.setText("Download failed.");
            }
        });
    }
}
