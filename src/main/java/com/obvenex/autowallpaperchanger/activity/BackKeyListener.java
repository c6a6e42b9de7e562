/*
 * Dialog key listener that logs every key event and reports Back as handled, so Back never reaches
 * a dialog using it.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, final int keyCode, final KeyEvent event) {
        Log.e("onKey", "onKey");
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
