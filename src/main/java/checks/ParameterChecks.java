package checks;

public final class ParameterChecks {
    /** Throws NullPointerException naming the parameter when its value is null. */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
