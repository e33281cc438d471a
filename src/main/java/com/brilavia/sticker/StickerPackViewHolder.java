/*
 * Looks up the row's views once, when the holder is created, so StickerPackAdapter can fill them
 * on every bind without searching again. The preview strip is a LinearLayout that the adapter
 * empties and refills.
 */
package com.brilavia.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tuguboto.sundastickerdua.R;

/**
 * A row of the pack list: the pack's name, publisher, add control and sticker previews.
 */
public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    final View container;
    final TextView titleView;
    final TextView publisherView;
    final View addButton;
    final LinearLayout imageRowView;

    StickerPackViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.sticker_pack_list_item_container);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
