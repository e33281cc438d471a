/*
 * Binds each position of a pack's sticker list to a square image cell. onCreateViewHolder applies
 * the fixed size, padding and failure image once per holder, so onBindViewHolder only has to point
 * the image at the sticker's content Uri, which is built from the pack identifier and file name
 * and served by StickerContentProvider. The item count follows the pack's current sticker list, so
 * stickers must be set on the pack before the grid shows anything.
 */
package com.brilavia.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tuguboto.sundastickerdua.R;

/**
 * The sticker grid of a pack's details: each cell shows one sticker at the given size and padding,
 * and the error image where a sticker can't load.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerPreviewHolder> {
    private final LayoutInflater layoutInflater;
    private final int errorResource;
    private final int imageSize;
    private final int padding;
    private final StickerPack stickerPack;

    StickerAdapter(LayoutInflater layoutInflater, int errorResource, int imageSize, int padding, StickerPack stickerPack) {
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.imageSize = imageSize;
        this.padding = padding;
        this.stickerPack = stickerPack;
    }

    @Override
    public StickerPreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StickerPreviewHolder holder = new StickerPreviewHolder(layoutInflater.inflate(R.layout.sticker_image_item, parent, false));
        // Set when the holder is created, since holders are reused across positions and keep these
        // settings.
        holder.previewImage.getHierarchy().setFailureImage(errorResource);
        ViewGroup.LayoutParams params = holder.previewImage.getLayoutParams();
        // Width and height both take imageSize, so every cell is square.
        params.width = imageSize;
        params.height = imageSize;
        holder.previewImage.setLayoutParams(params);
        holder.previewImage.setPadding(padding, padding, padding, padding);
        return holder;
    }

    @Override
    public void onBindViewHolder(StickerPreviewHolder holder, int position) {
        String fileName = stickerPack.getStickers().get(position).imageFileName;
        holder.previewImage.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, fileName));
    }

    @Override
    public int getItemCount() {
        return stickerPack.getStickers().size();
    }
}
