/*
 * Abstract Job whose subclasses must supply a Thread through currentThread().
 */
package coroutines;

public abstract class ThreadBoundJob extends Job {
    public abstract Thread currentThread();
}
