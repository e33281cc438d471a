/*
 * Fills a pack's sticker list from the .webp files in its folder, replacing any list it had, so
 * sizes and previews become available.
 */
package com.brilavia.sticker;

import android.content.Context;

/**
 * Readies a loaded pack for the list: gives it its stickers, with their sizes, from its folder.
 */
public class StickerPackPreparer {
    public static void prepare(Context context, StickerPack stickerPack) {
        stickerPack.setStickers(StickerFileUtils.loadStickers(context, stickerPack.identifier));
    }
}
