/*
 * Holds one Job per thread; each thread sees only the value it set itself, which is null until
 * set.
 */
package coroutines;

public final class JobHolder {
    public static final ThreadLocal<Job> currentJob = new ThreadLocal<>();
}
