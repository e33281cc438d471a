/*
 * Holds a pack's metadata, copied from a StickerPackInfo, plus the stickers attached later through
 * setStickers. It crosses activities as a Parcelable: writeToParcel writes six strings and then
 * the typed sticker list. The Parcel constructor rebuilds a StickerPackInfo from those strings in
 * the same order and then reads the list.
 */
package com.brilavia.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack of contents.json: its metadata and, once loaded from its folder, its stickers.
 */
public class StickerPack implements Parcelable {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    /** All of the pack's metadata, the publisher's e-mail and website included. */
    public final StickerPackInfo info;
    /**
     * Starts empty, so getStickers and getTotalSize work before stickers are loaded; setStickers
     * stores the given list itself rather than a copy.
     */
    private List<Sticker> stickers = new ArrayList<>();

    StickerPack(StickerPackInfo info) {
        this.info = info;
        this.identifier = info.getIdentifier();
        this.name = info.getName();
        this.publisher = info.getPublisher();
        this.trayImageFile = info.getTrayImage();
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** The sum of the stickers' file sizes in bytes. */
    public long getTotalSize() {
        long total = 0;
        for (Sticker sticker : stickers) {
            // For example, stickers of 20000 and 35000 bytes total 55000; an empty list gives 0.
            total += sticker.size;
        }
        return total;
    }

    private static StickerPackInfo readInfo(Parcel in) {
        StickerPackInfo info = new StickerPackInfo();
        // The order matches writeToParcel: identifier, name, publisher, tray image, e-mail,
        // website.
        info.setIdentifier(in.readString());
        info.setName(in.readString());
        info.setPublisher(in.readString());
        info.setTrayImage(in.readString());
        info.setPublisherEmail(in.readString());
        info.setPublisherWebsite(in.readString());
        return info;
    }

    private StickerPack(Parcel in) {
        this(readInfo(in));
        // The sticker list is read last, matching the writeTypedList call that ends writeToParcel.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(info.getPublisherEmail());
        dest.writeString(info.getPublisherWebsite());
        dest.writeTypedList(stickers);
    }
}
