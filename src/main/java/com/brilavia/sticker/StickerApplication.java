/*
 * Runs once per process before any activity, initializing Fresco so that drawee views in the
 * layouts can load images.
 */
package com.brilavia.sticker;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app's Application: Fresco must be initialized before a SimpleDraweeView inflates.
 */
public class StickerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
