/*
 * Context element offering cancel with a supplied CancellationException; its nested Key, shared
 * through INSTANCE, is typed to JobCanceller.
 */
package coroutines;

import contexts.ExecutionContext;

import java.util.concurrent.CancellationException;

public interface JobCanceller extends ExecutionContext.Element {
    void cancel(CancellationException cancellationException);

    public final class Key implements ExecutionContext.Key<JobCanceller> {
        public static final Key INSTANCE = new Key();
    }
}
