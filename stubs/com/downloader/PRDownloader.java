// Stand-in for the PRDownloader library that FirstActivity calls (not served by any registry):
// its entry point. download(url, dirPath, fileName) makes a request that downloads url into
// dirPath/fileName.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
