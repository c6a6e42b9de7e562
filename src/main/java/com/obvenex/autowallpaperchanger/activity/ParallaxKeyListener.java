package com.obvenex.autowallpaperchanger.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

// ParallaxKeyListener class handles providing a listener to block back button onbackpress
public final class ParallaxKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Every key except back returns false, so the dialog still handles it normally.
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consume the back key so the dialog stays open
            return true;
        }
        return false;
    }
}
