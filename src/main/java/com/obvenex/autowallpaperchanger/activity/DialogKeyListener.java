/*
 * Dialog key listener that reports the back key as handled, so it cannot dismiss the dialog, and
 * leaves every other key unhandled.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		Log.e("onKey", "onKey");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true; // Consume the back key
		} else {
			return false;
		}
	}
}
