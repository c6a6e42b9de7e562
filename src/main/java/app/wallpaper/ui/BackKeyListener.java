/*
 * Consumes the Back key for the dialog it is set on, so Back does nothing; every other key passes
 * through.
 */
package app.wallpaper.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
