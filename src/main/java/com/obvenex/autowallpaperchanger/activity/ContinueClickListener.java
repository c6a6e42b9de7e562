/*
 * Click listener that keeps the dialog passed to its constructor and dismisses it on every click,
 * with no other action.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ContinueClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public ContinueClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
