package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the given dialog when tapped, with no other effect.
 */
public final class CancelDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public CancelDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
