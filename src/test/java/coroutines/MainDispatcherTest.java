/*
 * Checks the names that MainDispatcher's toString gives: the dispatcher installed in
 * MainDispatcherHolder and its immediate one get the Dispatchers.Main names, and any other
 * dispatcher gets the class name and hash form. TestDispatcher throws when no immediate dispatcher
 * is set, so asking the uninstalled one for it fails loudly.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import maindispatch.MainDispatcherHolder;
import org.junit.Test;

public class MainDispatcherTest {
    static final class TestDispatcher extends MainDispatcher {
        MainDispatcher immediate;

        @Override
        public MainDispatcher immediate() {
            if (immediate == null) throw new UnsupportedOperationException();
            return immediate;
        }
    }

    @Test
    public void namesTheInstalledMainAndItsImmediate() {
        TestDispatcher main = new TestDispatcher();
        main.immediate = new TestDispatcher();
        TestDispatcher other = new TestDispatcher();
        try {
            // The static holder is set only for this test, and the finally block clears it so
            // later tests start without it.
            MainDispatcherHolder.dispatcher = main;
            assertEquals("Dispatchers.Main", main.toString());
            assertEquals("Dispatchers.Main.immediate", main.immediate.toString());
            // other was never installed and has no immediate dispatcher, so it falls back to the
            // default form.
            assertTrue(other.toString().startsWith("TestDispatcher@"));
        } finally {
            MainDispatcherHolder.dispatcher = null;
        }
    }
}
