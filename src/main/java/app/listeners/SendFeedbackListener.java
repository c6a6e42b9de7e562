/*
 * Submit handler for the rating dialog: with no rating chosen it shows a rating_error toast and
 * leaves the dialog open; otherwise it dismisses the dialog and opens either the store link or an
 * email chooser, depending on the rating set by the Rate*Listener classes.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;

public final class SendFeedbackListener implements View.OnClickListener {

    public final DashboardActivity4kWalls activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public SendFeedbackListener(DashboardActivity4kWalls activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // An empty feedbackRating means no star was tapped, so the dialog stays open for the
            // user to pick one.
            if (!activity.feedbackRating.isEmpty()) {
                dialog.dismiss();
                // rate >=4 mark to open google play store or else feedback
                Intent i;
                // Ratings "4" and "5" open the str_play_store_link URL; "1" to "3" go to the mail
                // branch.
                if (activity.feedbackRating.equals("4") || activity.feedbackRating.equals("5")) {

                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(activity.getResources().getString(R.string.str_play_store_link)));
                } else {
                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the
                    // subject is the app name followed by "- App Feedback".
                    i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                    i.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + "- App Feedback");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    // Wrapping in a chooser makes the system ask which mail app to use even if a
                    // default is set.
                    i = Intent.createChooser(i, "Chooser Title");
                }
                activity.startActivity(i);
            } else {
                activity.appPrefs.showShortToast(activity.getString(R.string.rating_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
