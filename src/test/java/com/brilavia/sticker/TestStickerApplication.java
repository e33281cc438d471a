/*
 * Sets the application's native library folder to its files folder before StickerApplication's own
 * onCreate runs.
 */
package com.brilavia.sticker;

/**
 * The host's part: Robolectric leaves ApplicationInfo.nativeLibraryDir null, which a device sets,
 * and Fresco's SoLoader needs it. Robolectric uses this class in place of StickerApplication.
 */
public class TestStickerApplication extends StickerApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
