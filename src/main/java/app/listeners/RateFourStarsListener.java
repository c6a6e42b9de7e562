/*
 * Click handler for the fourth star of a rating dialog: it records "4" as the dashboard's
 * feedbackRating, shows the rate_us text and redraws the five star views through a chain of
 * StarImages calls.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;

import common.StarImages;

public final class RateFourStarsListener implements View.OnClickListener {
    public final DashboardActivity4kWalls activity;
    public final TextView labelText;
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;

    public RateFourStarsListener(DashboardActivity4kWalls activity, TextView rateLabel, ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5) {
        this.activity = activity;
        this.labelText = rateLabel;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
    }

    @Override
    public void onClick(View view) {
        // "4" is the lowest value SendFeedbackListener sends to the store link instead of mail
        // feedback.
        activity.feedbackRating = "4";
        String rateText = activity.getResources().getString(R.string.rate_us);
        labelText.setText(rateText);
        // The chain begins with the filled drawable; each call's return value becomes the drawable
        // for the next star.
        Drawable nextDrawable = activity.getResources().getDrawable(R.drawable.ic_star_icon_fill);
        nextDrawable = StarImages.setStarImage(star1, nextDrawable, activity, R.drawable.ic_star_icon_fill);
        nextDrawable = StarImages.setStarImage(star2, nextDrawable, activity, R.drawable.ic_star_icon_fill);
        nextDrawable = StarImages.setStarImage(star3, nextDrawable, activity, R.drawable.ic_star_icon_fill);
        // Only this call passes the white resource id, so the drawable returned for star5 comes
        // from that id.
        nextDrawable = StarImages.setStarImage(star4, nextDrawable, activity, R.drawable.ic_star_icon_white);
        star5.setImageDrawable(nextDrawable);
    }
}
