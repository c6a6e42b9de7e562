/*
 * Click handler for the first star of a rating dialog: it records "1" as the dashboard's
 * feedbackRating, switches the label to the feed_back text and redraws the five star views through
 * StarImages.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;

import common.StarImages;

public final class RateOneStarListener implements View.OnClickListener {
    public final DashboardActivity4kWalls activity;
    public final TextView label;
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;

    public RateOneStarListener(DashboardActivity4kWalls activity, TextView rateLabel, ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5) {
        this.activity = activity;
        this.label = rateLabel;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
    }

    @Override
    public void onClick(View view) {
        activity.feedbackRating = "1";
        // Ratings 1 to 3 use the feed_back text, matching SendFeedbackListener, which sends those
        // ratings to mail feedback.
        String rateText = activity.getResources().getString(R.string.feed_back);
        label.setText(rateText);
        // The chain opens with the filled drawable, and each call's return value is passed to the
        // next star.
        Drawable nextDrawable = activity.getResources().getDrawable(R.drawable.ic_star_icon_fill);
        // All four calls in this listener pass the white resource id, so the drawable that reaches
        // star5 comes from it.
        nextDrawable = StarImages.setStarImage(star1, nextDrawable, activity, R.drawable.ic_star_icon_white);
        nextDrawable = StarImages.setStarImage(star2, nextDrawable, activity, R.drawable.ic_star_icon_white);
        nextDrawable = StarImages.setStarImage(star3, nextDrawable, activity, R.drawable.ic_star_icon_white);
        nextDrawable = StarImages.setStarImage(star4, nextDrawable, activity, R.drawable.ic_star_icon_white);
        star5.setImageDrawable(nextDrawable);
    }

}
