package contexts;

/** A context made of elements, each found by its key. */
public interface ExecutionContext {
    interface Key<E extends Element> {
    }

    interface Element {
    }
}
