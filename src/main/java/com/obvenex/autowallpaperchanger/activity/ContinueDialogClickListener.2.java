package com.obvenex.autowallpaperchanger.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Only dismisses the dialog. Nothing else runs on continue.
 */
public final class ContinueDialogClickListener implements View.OnClickListener {
	public final AlertDialog dialog;
	public ContinueDialogClickListener(AlertDialog dialog) {
		this.dialog=dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
