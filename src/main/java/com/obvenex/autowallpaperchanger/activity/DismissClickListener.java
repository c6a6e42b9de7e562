/*
 * Click handler that dismisses the AlertDialog given at construction; showWarningDialog puts it on
 * the No button.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
