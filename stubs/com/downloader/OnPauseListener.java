// Stand-in for the PRDownloader library: told when a download pauses (this one never pauses).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
