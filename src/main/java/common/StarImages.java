package common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Helpers of the rating stars. */
public final class StarImages {
    private StarImages() {
    }

    /** Shows drawable on view and returns the drawable resId, for the next star in the chain. */
    public static Drawable setStarImage(ImageView view, Drawable drawable, Context context, int resId) {
        view.setImageDrawable(drawable);
        return context.getResources().getDrawable(resId);
    }
}
