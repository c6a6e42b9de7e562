/*
 * A click listener that dismisses the AlertDialog handed to its constructor, used so tapping a
 * dialog's close icon closes that dialog.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CloseDialogClickListener implements View.OnClickListener {
public final AlertDialog dialog;

	public CloseDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

}
