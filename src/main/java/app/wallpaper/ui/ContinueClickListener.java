/*
 * Behaves exactly like CancelClickListener: a click only dismisses the dialog given to its
 * constructor, and nothing more happens.
 */
package app.wallpaper.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class ContinueClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public ContinueClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
