package com.brilavia.sticker;

import android.content.Context;
import android.os.Environment;

import android.support.v4.content.ContextCompat;

import java.util.Locale;

public final class StorageUtils {
    public static String getStorageDirectory(Context context) {
        // When storage is "mounted", the first path returned by ContextCompat.getExternalFilesDirs is used. Otherwise the app's
        // internal files directory is used.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0].getAbsolutePath() : context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public static String formatSizePair(long currentBytes, long totalBytes) {
        return formatMegabytes(currentBytes) + "/" + formatMegabytes(totalBytes);
    }

    private static String formatMegabytes(long bytes) {
        // Divides by 1024 × 1024 and uses an English locale, so the decimal separator is always
        // '.'. For example, 1572864 bytes gives "1.50Mb".
        return String.format(Locale.ENGLISH, "%.2fMb", bytes / 1048576.0d);
    }
}
