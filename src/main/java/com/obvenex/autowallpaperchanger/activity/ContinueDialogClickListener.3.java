package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Continue button of the success dialog; it only dismisses the dialog.
 */
public final class ContinueDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public ContinueDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
