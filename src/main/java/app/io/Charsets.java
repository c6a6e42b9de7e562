package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class Charsets {
    /** The one charset LineReader accepts. */
    static final Charset SUPPORTED = StandardCharsets.US_ASCII;
}
