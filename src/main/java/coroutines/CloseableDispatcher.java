/*
 * Closeable dispatcher base; when the class loads, its initializer passes Dispatcher.KEY to a
 * not-null check.
 */
package coroutines;

import checks.ParameterChecks;

import java.io.Closeable;

public abstract class CloseableDispatcher extends Dispatcher implements Closeable {
    static {
        ParameterChecks.checkNotNull("baseKey", Dispatcher.KEY);
    }
}
