/*
 * Context element whose key is always the single static KEY instance, which every constructor call
 * passes to AbstractContextElement.
 */
package coroutines;

import contexts.AbstractContextElement;
import contexts.ExecutionContext;

public final class DispatcherWithKey extends AbstractContextElement {
    public static final Key KEY = new Key();

    public DispatcherWithKey() {
        super(KEY);
    }

    public static final class Key implements ExecutionContext.Key<DispatcherWithKey> {
    }
}
