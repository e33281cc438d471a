/*
 * Gives subclasses a way to ask WhatsApp to add a pack: it sends WhatsApp's enable-pack intent
 * carrying the pack id, this app's provider authority and the name, and expects a result under
 * request code ADD_PACK.
 */
package com.brilavia.sticker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * The base of the screens with a toolbar: adds a sticker pack to WhatsApp.
 */
public abstract class ToolbarActivity extends BaseStickerActivity {
    private static final int ADD_PACK = 200;

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
    }
}
