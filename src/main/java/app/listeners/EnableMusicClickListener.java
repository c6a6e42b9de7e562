/*
 * Dialog button handler that turns music on: it updates the detail activity's music label and
 * button icon and stores "YES" under the "music_status" preference.
 */
package app.listeners;

import android.content.DialogInterface;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.WallpaperDetailActivity4kWalls;

import app.helpers.PrefsHelper;

public final class EnableMusicClickListener implements DialogInterface.OnClickListener {
    public final WallpaperDetailActivity4kWalls activity;

    public final String mode;

    public EnableMusicClickListener(WallpaperDetailActivity4kWalls activity) {
        this.activity = activity;
        // Fixed to "1" here; onClick compares it case-insensitively against "2" to decide whether
        // to apply the wallpaper.
        mode = "1";
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.musicText.setText(this.activity.getString(R.string.disable_music));
        this.activity.musicFab.setImageResource(R.drawable.nav_enable_music_black);
        // Same key the disable listener writes "NO" to, so the two listeners toggle one stored
        // flag.
        PrefsHelper.putString(this.activity, "music_status", "YES");
        dialog.dismiss();

        if (mode.equalsIgnoreCase("2")){
            this.activity.applyWallpaper();
        }

    }
}
