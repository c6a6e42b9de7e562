/*
 * Dismisses the dialog handed to its constructor whenever the clicked view is tapped, and does
 * nothing else.
 */
package app.wallpaper.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CancelClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public CancelClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
