/*
 * Consumes the back key on a dialog by returning true for KEYCODE_BACK, so every other key passes
 * through unhandled.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyBlockListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
        return i == KeyEvent.KEYCODE_BACK;
    }
}
