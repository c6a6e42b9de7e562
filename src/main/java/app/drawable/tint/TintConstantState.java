/*
 * Holds the tint settings (color list and blend mode) and the wrapped drawable's constant state,
 * and passes itself to each new TintDrawable it creates.
 */
package app.drawable.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintConstantState extends Drawable.ConstantState {

    public int changingConfigs;

    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = TintDefaults.DEFAULT_TINT_MODE;

    public Drawable.ConstantState wrappedState;

    @Override
    public Drawable newDrawable() {
        return new TintDrawable(this, null);
    }

    /**
     * A null argument leaves the defaults: no tint list, the default tint mode, no changing
     * configurations and no wrapped state.
     */
    public TintConstantState(TintConstantState state) {
        if (state != null) {
            changingConfigs = state.changingConfigs;
            wrappedState = state.wrappedState;
            tintList = state.tintList;
            tintMode = state.tintMode;
        }
    }

    @Override
    public int getChangingConfigurations() {
        // Reports its own flags combined with the wrapped state's, so 0x1 and 0x4 give 0x5; with
        // no wrapped state only its own flags count.
        return changingConfigs | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable(Resources resources) {
        return new TintDrawable(this, resources);
    }

}
