/*
 * Shared file and WhatsApp helpers for packs kept under the app's storage folder. packFolder gives
 * the folder that loadStickers scans and that the content provider serves files from.
 * isWhitelisted asks the whitelist provider of each installed WhatsApp variant whether it holds
 * the pack under this app's authority.
 */
package com.brilavia.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerFileUtils {
    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    static File packFolder(Context context, String identifier) {
        // Each pack sits in assets/<identifier> under the storage directory, beside contents.json.
        return new File(StorageUtils.getStorageDirectory(context) + "/assets/" + identifier);
    }

    /** The .webp stickers of the pack's folder, each with its file size. */
    public static List<Sticker> loadStickers(Context context, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        File[] files = packFolder(context, identifier).listFiles();
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        if (files != null) {
            for (File file : files) {
                // The suffix check is case-sensitive, and the order follows listFiles, which is
                // not sorted.
                if (file.getName().endsWith(".webp")) {
                    stickers.add(new Sticker(file.getName(), file.length()));
                }
            }
        }
        return stickers;
    }

    /** Whether WhatsApp or WhatsApp Business reports the pack as added. */
    public static boolean isWhitelisted(Context context, String identifier) {
        for (String whatsApp : WHATSAPP_PACKAGES) {
            // The installed check comes first, so no query goes to the provider of a missing app;
            // the first variant that reports the pack wins.
            if (isInstalled(context, whatsApp) && isWhitelistedBy(context, whatsApp + ".provider.sticker_whitelist_check", identifier)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isWhitelistedBy(Context context, String whitelistAuthority, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(whitelistAuthority).appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor, no row or a result other than 1 counts as not added; a missing result
            // column throws.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
