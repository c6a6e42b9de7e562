/*
 * Click handler that dismisses the AlertDialog given at construction, printing any exception from
 * dismiss instead of throwing it; showRatingDialog uses it for the no button.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

public final class SafeDismissClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public SafeDismissClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
