/*
 * Click handler whose only job is to dismiss the dialog it was constructed with.
 */
package app.listeners;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
