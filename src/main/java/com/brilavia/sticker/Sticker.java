/*
 * A value type for one sticker that can travel in an Intent or Bundle through Parcel:
 * writeToParcel writes the name and then the size, and the private Parcel constructor reads them
 * back in that same order.
 */
package com.brilavia.sticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a pack: its image file's name and size in bytes.
 */
public class Sticker implements Parcelable {
    public final String imageFileName;
    public final long size;

    public Sticker(String imageFileName, long size) {
        this.imageFileName = imageFileName;
        this.size = size;
    }

    private Sticker(Parcel in) {
        // Reads must follow writeToParcel's order, string first and long second, or the fields
        // come back garbled.
        this(in.readString(), in.readLong());
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeLong(size);
    }
}
