/*
 * Forwards drawing, bounds, alpha and colour filter to an inner drawable made from the shared
 * constant state. When that state has no wrapped state, every call does nothing and the drawable
 * reports itself transparent.
 */
package app.drawable.tint;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable built from a TintConstantState: a new copy of the wrapped state's drawable with the
 * state's tint list and mode applied.
 */
final class TintDrawable extends Drawable {
    private final TintConstantState state;
    private final Drawable wrapped;

    TintDrawable(TintConstantState state, Resources resources) {
        this.state = state;
        // newDrawable gives this instance its own inner drawable, so the tint set below applies to
        // that copy alone.
        wrapped = state.wrappedState != null ? state.wrappedState.newDrawable(resources) : null;
        if (wrapped != null) {
            wrapped.setTintList(state.tintList);
            wrapped.setTintMode(state.tintMode);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds are only pushed down here, so the inner drawable draws at the bounds this
        // drawable was given.
        if (wrapped != null) wrapped.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrapped != null) wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // With no inner drawable, TRANSPARENT tells the view system nothing is drawn.
        return wrapped != null ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
