// Stand-in for the PRDownloader library: told when a download is cancelled (this one never is).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
