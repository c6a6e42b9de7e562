package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the dialog it was constructed with, and does nothing else.
 */
public final class CancelClickListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public CancelClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
