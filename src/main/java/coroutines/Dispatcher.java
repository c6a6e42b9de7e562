package coroutines;

import contexts.AbstractContextElement;
import contexts.ExecutionContext;

/** Base of all dispatchers; every dispatcher is a context element under KEY. */
public abstract class Dispatcher extends AbstractContextElement {
    public static final ExecutionContext.Key<Dispatcher> KEY = new ExecutionContext.Key<Dispatcher>() {
    };

    protected Dispatcher() {
        super(KEY);
    }
}
