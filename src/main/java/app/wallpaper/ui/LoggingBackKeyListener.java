/*
 * Consumes the Back key like BackKeyListener, but first writes an error-level log entry for every
 * key event, Back or not.
 */
package app.wallpaper.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class LoggingBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        Log.e("onKey", "onKey");
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
