/*
 * Keeps a dialog open when the back key is pressed, while every other key falls through to the
 * dialog's normal handling.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Prevent dialog close on back press button
        Log.e("onKey", "onKey");
        // Returning true marks the back key event as consumed, so the dialog is not cancelled;
        // this runs for both the press and the release.
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }
}
