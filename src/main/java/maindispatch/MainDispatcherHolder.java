package maindispatch;

import coroutines.MainDispatcher;

/** The installed main-thread dispatcher; null until one is installed. */
public final class MainDispatcherHolder {
    public static volatile MainDispatcher dispatcher;
}
