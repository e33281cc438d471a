// Stand-in for the PRDownloader library: told of the download's progress.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
