// Stand-in for the PRDownloader library: told when the download completes, or fails.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
