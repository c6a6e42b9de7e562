package coroutines;

public final class Dispatchers {
    /** The dispatcher used when a context names none. */
    public static final Dispatcher DEFAULT = new Dispatcher() {
    };
}
