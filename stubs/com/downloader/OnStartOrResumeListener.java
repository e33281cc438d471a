// Stand-in for the PRDownloader library: told when a download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
