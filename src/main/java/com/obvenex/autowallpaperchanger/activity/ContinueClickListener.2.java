package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Only dismisses the dialog, the same as CancelClickListener.
 */
public final class ContinueClickListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public ContinueClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
