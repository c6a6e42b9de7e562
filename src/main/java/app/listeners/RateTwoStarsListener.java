/*
 * Click handler for the second star of a rating dialog: it records "2" as the dashboard's
 * feedbackRating, sets the label to feed_back and redraws the five star views by chaining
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

public final class RateTwoStarsListener implements View.OnClickListener {

    public final DashboardActivity4kWalls activity;
    public final TextView labelText;
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;

    public RateTwoStarsListener(DashboardActivity4kWalls activity, TextView rateLabel, ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5) {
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
        // A rating of "2" routes SendFeedbackListener to the mail chooser rather than the store
        // link.
        activity.feedbackRating = "2";
        String rateText = activity.getResources().getString(R.string.feed_back);
        labelText.setText(rateText);
        // The first drawable is the filled one; each call returns the drawable handed to the next
        // star in order.
        Drawable nextDrawable = activity.getResources().getDrawable(R.drawable.ic_star_icon_fill);
        nextDrawable = StarImages.setStarImage(star1, nextDrawable, activity, R.drawable.ic_star_icon_fill);
        // From this call onward the white resource id is passed, so the drawables later returned
        // to star3, star4 and star5 come from it.
        nextDrawable = StarImages.setStarImage(star2, nextDrawable, activity, R.drawable.ic_star_icon_white);
        nextDrawable = StarImages.setStarImage(star3, nextDrawable, activity, R.drawable.ic_star_icon_white);
        nextDrawable = StarImages.setStarImage(star4, nextDrawable, activity, R.drawable.ic_star_icon_white);
        star5.setImageDrawable(nextDrawable);
    }
}
