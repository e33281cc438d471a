/*
 * Shows one row per pack with its name, publisher and a strip of sticker previews.
 * onBindViewHolder rebuilds the strip on every bind and wires two click targets: the row opens
 * StickerPackDetailsActivity with the pack as a Parcelable extra, and the add control hands the
 * pack to the listener. The preview count is set from outside through setMaxStickersInRow, which
 * redraws every row when the count changes.
 */
package com.brilavia.sticker;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tuguboto.sundastickerdua.R;

import java.util.List;

/**
 * The pack list's rows. Tapping a row opens the pack's details; its add control calls the listener.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

    public interface OnPackClickListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    private final Context context;
    private final OnPackClickListener onPackClickListener;
    private List<StickerPack> stickerPacks;
    /**
     * Starts at 0, so rows show no previews until setMaxStickersInRow is called.
     */
    private int maxStickersInRow;

    public StickerPackAdapter(Context context, List<StickerPack> stickerPacks, OnPackClickListener onPackClickListener) {
        this.context = context;
        this.stickerPacks = stickerPacks;
        this.onPackClickListener = onPackClickListener;
    }

    public void setStickerPacks(List<StickerPack> stickerPacks) {
        // Swaps the list without notifying, so the rows change only at the next refresh, such as
        // notifyDataSetChanged.
        this.stickerPacks = stickerPacks;
    }

    /** The number of sticker previews a row shows. */
    public void setMaxStickersInRow(int maxStickersInRow) {
        if (this.maxStickersInRow != maxStickersInRow) {
            this.maxStickersInRow = maxStickersInRow;
            notifyDataSetChanged();
        }
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerPackViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_packs_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        StickerPack pack = stickerPacks.get(position);
        holder.titleView.setText(pack.name);
        holder.publisherView.setText(pack.publisher);
        holder.container.setOnClickListener(view -> {
            Intent intent = new Intent(context, StickerPackDetailsActivity.class);
            // NEW_TASK lets startActivity work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", pack);
            context.startActivity(intent);
        });
        holder.addButton.setOnClickListener(view -> onPackClickListener.onAddButtonClicked(pack));
        // Recycled rows still hold the previous pack's previews, so the strip is cleared first.
        holder.imageRowView.removeAllViews();
        // For example, with 4 slots and a pack of 3 stickers there are 3 previews; with no
        // stickers loaded there are none.
        int previews = Math.min(maxStickersInRow, pack.getStickers().size());
        for (int i = 0; i < previews; i++) {
            SimpleDraweeView preview = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.sticker_packs_list_item_image, holder.imageRowView, false);
            preview.setImageURI(StickerPackLoader.getStickerAssetUri(pack.identifier, pack.getStickers().get(i).imageFileName));
            holder.imageRowView.addView(preview);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
