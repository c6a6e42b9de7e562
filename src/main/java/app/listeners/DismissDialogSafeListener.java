/*
 * Click handler that dismisses its dialog and prints, rather than propagates, any exception the
 * dismissal throws.
 */
package app.listeners;

import android.view.View;

public final class DismissDialogSafeListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogSafeListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // Wrapped in try so a failing dismissal cannot crash the click.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
