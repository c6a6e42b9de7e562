package contexts;

/** Base for a context element that is found under the key given to the constructor. */
public abstract class AbstractContextElement implements ExecutionContext.Element {
    public final ExecutionContext.Key<?> key;

    public AbstractContextElement(ExecutionContext.Key<?> key) {
        this.key = key;
    }
}
