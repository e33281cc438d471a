/*
 * Extends Glide's AppGlideModule without overriding anything, so every default stays.
 */
package com.brilavia.sticker;

import com.bumptech.glide.module.AppGlideModule;

public class FutureStudioAppModule extends AppGlideModule{
}
