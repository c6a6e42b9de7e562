package coroutines;

/** A unit of work that runs on a thread; JobHolder keeps the current one per thread. */
public abstract class Job {
}
