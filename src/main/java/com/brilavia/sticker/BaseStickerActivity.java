package com.brilavia.sticker;

import android.support.v7.app.e;

public abstract class BaseStickerActivity extends e {
    @Override
    public boolean n() {
        onBackPressed();
        return true;
    }
}
