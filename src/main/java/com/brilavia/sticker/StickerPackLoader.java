/*
 * Turns assets/contents.json under the storage directory into StickerPack objects. readContents
 * reads the whole file as UTF-8 JSON, packsOf builds one pack per entry of its sticker_packs
 * array, and load chains the two. The content provider calls the two steps separately because it
 * also needs the top-level store links. getStickerAssetUri builds the URI that
 * StickerContentProvider's openAssetFile answers.
 */
package com.brilavia.sticker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the sticker packs of assets/contents.json under the storage folder.
 */
public class StickerPackLoader {

    static JSONObject readContents(Context context) throws IOException, JSONException {
        File file = new File(StorageUtils.getStorageDirectory(context) + "/assets/contents.json");
        // The buffer is sized from the file length; a missing file reports length 0 and then fails
        // at FileInputStream with an IOException.
        byte[] bytes = new byte[(int) file.length()];
        // readFully either fills the whole buffer or throws EOFException.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new JSONObject(new String(bytes, "UTF-8"));
    }

    /** The packs of contents.json, without their stickers; a missing or broken file throws. */
    public static ArrayList<StickerPack> load(Context context) throws IOException, JSONException {
        return packsOf(readContents(context));
    }

    static ArrayList<StickerPack> packsOf(JSONObject contents) throws JSONException {
        // A missing sticker_packs array throws JSONException.
        JSONArray packs = contents.getJSONArray("sticker_packs");
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            StickerPackInfo info = new StickerPackInfo();
            // The four getString fields are required and throw when absent; the website and e-mail
            // fall back to an empty string.
            info.setIdentifier(pack.getString("identifier"));
            info.setName(pack.getString("name"));
            info.setPublisher(pack.getString("publisher"));
            info.setTrayImage(pack.getString("tray_image_file"));
            info.setPublisherWebsite(pack.optString("publisher_website"));
            info.setPublisherEmail(pack.optString("publisher_email"));
            stickerPacks.add(new StickerPack(info));
        }
        return stickerPacks;
    }

    /** The Uri under which the app's content provider serves a file of a pack. */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(StickerContentProvider.AUTHORITY)
                .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName).build();
    }
}
