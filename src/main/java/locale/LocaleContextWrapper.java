package locale;

import android.content.Context;
import android.content.ContextWrapper;

/** Wraps a screen's base context; no language setting exists, so the device locale stays. */
public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context) {
        return new LocaleContextWrapper(context);
    }
}
