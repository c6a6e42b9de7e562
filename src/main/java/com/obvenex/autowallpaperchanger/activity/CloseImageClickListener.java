/*
 * Dismisses the dialog it was built with each time the view it is attached to is clicked, such as
 * a close icon inside that dialog's layout.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CloseImageClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public CloseImageClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
