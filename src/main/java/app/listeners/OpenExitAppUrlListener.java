/*
 * Click handler that opens the URL stored in the exit_app_url string resource with an ACTION_VIEW
 * intent, leaving the choice of app to the system.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;

public final class OpenExitAppUrlListener implements View.OnClickListener {
    public final DashboardActivity4kWalls activity;

    public OpenExitAppUrlListener(DashboardActivity4kWalls activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(activity.getResources().getString(R.string.exit_app_url)));
            // If no app can handle the URL, the exception is printed and the click does nothing
            // else.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
