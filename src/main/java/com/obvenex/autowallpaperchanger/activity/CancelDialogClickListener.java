/*
 * Click handler that dismisses the AlertDialog given at construction; showSuccessDialog puts it on
 * that dialog's cancel button.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

public final class CancelDialogClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public CancelDialogClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
