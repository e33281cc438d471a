/*
 * Answers content queries about sticker packs under AUTHORITY, sorting URIs into three kinds.
 * query rereads contents.json on every call and returns either a pack's metadata row or its
 * sticker list, taking the pack identifier from the URI's last segment. openAssetFile opens a file
 * from the pack's folder on storage, read-only. Sticker rows come from the .webp files actually
 * present in the pack folder, not from contents.json, and insert, update and delete are refused.
 */
package com.brilavia.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves WhatsApp the packs of contents.json: metadata/<id>, stickers/<id> and the files at
 * stickers_asset/<id>/<file>.
 */
public class StickerContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.tuguboto.sundastickerdua.stickercontentprovider";

    private static final int METADATA = 1;
    private static final int STICKERS = 2;
    private static final int STICKER_ASSET = 3;
    /**
     * NO_MATCH makes an unregistered URI match as -1, which both query and openAssetFile reject.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // Two wildcards, the identifier and then the file name; openAssetFile reads them as path
        // segments 1 and 2.
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_ASSET);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // Asset URIs are served only by openAssetFile, so a query on one is refused like any
        // unknown URI.
        if (match != METADATA && match != STICKERS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        JSONObject contents;
        List<StickerPack> packs;
        try {
            contents = StickerPackLoader.readContents(getContext());
            packs = StickerPackLoader.packsOf(contents);
        } catch (IOException | JSONException e) {
            // A missing or malformed contents.json becomes an unchecked exception, so the caller
            // sees a failed query rather than an empty cursor.
            throw new IllegalStateException("could not read contents.json", e);
        }
        String identifier = uri.getLastPathSegment();
        if (match == METADATA) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                    "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                    "sticker_pack_publisher_email", "sticker_pack_publisher_website",
                    "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"});
            for (StickerPack pack : packs) {
                // Every pack with the identifier adds a row: an unknown identifier yields an empty
                // cursor, and a duplicated one yields several rows.
                if (pack.identifier.equals(identifier)) {
                    // The store links come from the top level of contents.json, not from the pack;
                    // optString gives an empty string for a missing key, and the last two columns
                    // are always empty.
                    cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                            contents.optString("android_play_store_link"), contents.optString("ios_app_store_link"),
                            pack.info.getPublisherEmail(), pack.info.getPublisherWebsite(), "", ""});
                }
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (StickerPack pack : packs) {
            // The pack must be listed in contents.json; its stickers are then the .webp files
            // found in its folder, each with an empty emoji.
            if (pack.identifier.equals(identifier)) {
                for (Sticker sticker : StickerFileUtils.loadStickers(getContext(), identifier)) {
                    cursor.addRow(new Object[]{sticker.imageFileName, ""});
                }
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKER_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        // For example, stickers_asset/cats/a.webp opens <storage>/assets/cats/a.webp.
        File file = new File(StickerFileUtils.packFolder(getContext(), segments.get(1)), segments.get(2));
        // A start of 0 with UNKNOWN_LENGTH hands over the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == STICKER_ASSET ? "image/webp" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
