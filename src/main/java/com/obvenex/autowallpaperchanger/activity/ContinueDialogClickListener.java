/*
 * Click handler that dismisses the AlertDialog given at construction; showSuccessDialog puts it on
 * the continue button, so both buttons there simply close it.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

public final class ContinueDialogClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public ContinueDialogClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
