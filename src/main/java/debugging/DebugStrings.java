package debugging;

public final class DebugStrings {
    /** The identity hash of the object in hex, as used after "@" in toString. */
    public static String hexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }
}
