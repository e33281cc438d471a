// Stand-in for WhatsApp (a host program that can't be had here): its sticker whitelist provider.
// A run or test registers it under WhatsApp's authority. It answers is_whitelisted with result 1
// for the packs it was given (add) and 0 for any other.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Packs are kept as authority/identifier strings in one static set shared by every instance and
 * never cleared, so they outlast a single test; query paths other than is_whitelisted get a null
 * cursor.
 */
public class WhatsAppWhitelistProvider extends ContentProvider {
    private static final Set<String> ADDED = ConcurrentHashMap.newKeySet();

    public static void add(String authority, String identifier) {
        ADDED.add(authority + "/" + identifier);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
        cursor.addRow(new Object[]{ADDED.contains(pack) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
