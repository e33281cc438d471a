// Stand-in for the PRDownloader library: the error a failed download reports.
package com.downloader;

/**
 * This stub's Error is empty; PRDownloader's Error tells whether the failure was a server error or
 * a connection error.
 */
public class Error {
}
