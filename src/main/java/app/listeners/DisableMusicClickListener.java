/*
 * Dialog button handler that turns music off: it updates the detail activity's music label and
 * button icon and stores "NO" under the "music_status" preference.
 */
package app.listeners;

import android.content.DialogInterface;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.WallpaperDetailActivity4kWalls;

import app.helpers.PrefsHelper;

public final class DisableMusicClickListener implements DialogInterface.OnClickListener {
    public final WallpaperDetailActivity4kWalls activity;

    public final String mode;

    public DisableMusicClickListener(WallpaperDetailActivity4kWalls activity) {
        this.activity = activity;
        // Fixed to "1" here; onClick compares it against "2" to decide whether to apply the
        // wallpaper.
        mode = "1";
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.musicText.setText(this.activity.getString(R.string.enable_music));
        this.activity.musicFab.setImageResource(R.drawable.nav_disable_music_black);
        // The preference is written before the dialog is dismissed, so the stored state already
        // matches the new label and icon.
        PrefsHelper.putString(this.activity, "music_status", "NO");
        dialog.dismiss();

        if (mode.equalsIgnoreCase("2")){
            this.activity.applyWallpaper();
        }



    }
}
