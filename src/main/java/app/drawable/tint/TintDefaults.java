/*
 * Default tint mode, SRC_IN: the tint colour fills the drawable's opaque pixels.
 */
package app.drawable.tint;

import android.graphics.PorterDuff;

final class TintDefaults {
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
}
