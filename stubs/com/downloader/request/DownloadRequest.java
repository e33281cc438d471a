// Stand-in for the PRDownloader library that FirstActivity calls (not served by any registry):
// a download request. start(OnDownloadListener) starts it: the file is fetched over HTTP on a background thread
// and every listener is called on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url;
    private final File file;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener startListener) {
        this.startListener = startListener;
        return this;
    }

    /**
     * The listener is dropped in this stub; PRDownloader keeps it and calls it when the download
     * is paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener pauseListener) {
        return this;
    }

    /**
     * Dropped here as well; PRDownloader calls this listener when the download is cancelled.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener cancelListener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Returns nothing in this stub, while PRDownloader's start returns the download's id.
     */
    public void start(OnDownloadListener downloadListener) {
        new Thread(() -> {
            if (startListener != null) {
                mainThread.post(startListener::onStartOrResume);
            }
            try {
                download();
                mainThread.post(downloadListener::onDownloadComplete);
            } catch (IOException ex) {
                mainThread.post(() -> downloadListener.onError(new Error()));
            }
        }).start();
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        Progress progress = new Progress(done, total);
                        mainThread.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
