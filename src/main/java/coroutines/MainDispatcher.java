/*
 * Dispatcher base that exposes an immediate() variant. Its toString gives fixed names to the
 * instance held in MainDispatcherHolder and to that instance's immediate variant, and otherwise
 * returns the class name plus a hex address.
 */
package coroutines;

import debugging.DebugStrings;
import maindispatch.MainDispatcherHolder;

public abstract class MainDispatcher extends Dispatcher {
    public abstract MainDispatcher immediate();

    @Override
    public String toString() {
        MainDispatcher mainDispatcher = MainDispatcherHolder.dispatcher;
        String str = null;
        if (this == mainDispatcher) {
            str = "Dispatchers.Main";
        } else {
            MainDispatcher immediateDispatcher = null;
            // immediate() may throw UnsupportedOperationException; immediateDispatcher then stays
            // null, so only the class-name form can result.
            try {
                immediateDispatcher = mainDispatcher.immediate();
            } catch (UnsupportedOperationException unused) {
                // the main dispatcher has no immediate variant
            }
            if (this == immediateDispatcher) {
                str = "Dispatchers.Main.immediate";
            }
        }
        return str == null ? getClass().getSimpleName() + "@" + DebugStrings.hexAddress(this) : str;
    }
}
