/*
 * Click handler that dismisses a dialog, finishes the dashboard activity and opens the home screen
 * through a MAIN intent in the HOME category.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;

public final class DismissAndGoHomeListener implements View.OnClickListener {
    public final DashboardActivity4kWalls activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissAndGoHomeListener(DashboardActivity4kWalls activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            dialog.dismiss();
            // The activity is finished before the home intent starts, so returning to the app does
            // not land on this dashboard instance.
            activity.finish();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
