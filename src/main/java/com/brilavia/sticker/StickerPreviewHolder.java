/*
 * RecyclerView holder that finds the sticker preview image view once, when constructed, and
 * exposes it through previewImage for reuse on every bind.
 */
package com.brilavia.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tuguboto.sundastickerdua.R;

public class StickerPreviewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView previewImage;

    StickerPreviewHolder(View view) {
        super(view);
        this.previewImage = (SimpleDraweeView) view.findViewById(R.id.sticker_preview);
    }
}
