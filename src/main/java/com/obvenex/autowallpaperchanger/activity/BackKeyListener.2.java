package com.obvenex.autowallpaperchanger.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Swallows the Back key in dialogs it is attached to.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.e("onKey", "onKey");
        // True consumes Back, both down and up events. Other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
