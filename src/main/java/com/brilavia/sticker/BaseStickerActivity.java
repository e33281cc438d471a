/*
 * Makes the action bar's Up button act exactly like the system Back button for every subclass.
 */
package com.brilavia.sticker;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseStickerActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
