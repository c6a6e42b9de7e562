/*
 * Click handler that closes a dialog, resets the device wallpaper through WallpaperManager and
 * then starts the dashboard's download for the wallpapers of its currently selected category.
 */
package app.listeners;

import android.app.WallpaperManager;
import android.view.View;

import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;

import java.io.IOException;

public final class ClearWallpaperListener implements View.OnClickListener {
    public final DashboardActivity4kWalls activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ClearWallpaperListener(DashboardActivity4kWalls activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            dialog.dismiss();
            WallpaperManager wpm = WallpaperManager.getInstance(this.activity);
            // If clear throws an IOException, control jumps to the catch and the category download
            // below is not started.
            wpm.clear();
            DashboardActivity4kWalls.startCategoryDownload(activity, activity.selectedCategory.wallpapers);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
