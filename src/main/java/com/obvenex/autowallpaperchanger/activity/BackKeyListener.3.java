package com.obvenex.autowallpaperchanger.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Returns true for the back key, consuming it so the dialog stays open. Every other key passes
 * through.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.e("onKey", "onKey");

        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
