package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Buffered reader that returns lines ended by LF or CR LF. Only the charset in
 * {@link StandardCharsets#US_ASCII} is accepted.
 */
public final class LineReader implements Closeable {
    /**
     * Charset must be non-null and equal StandardCharsets.US_ASCII; any other value is rejected before a
     * field is set. The buffer holds 8192 bytes.
     */
    public LineReader(FileInputStream inputStream, Charset charset) {
        if (charset == null) throw new NullPointerException();
        if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.inputStream = inputStream;
        this.charset = charset;
        buf = new byte[8192];
    }

    /**
     * Returns the next line without its LF or CR LF ending. At end of stream it throws
     * EOFException, even if bytes after the last LF are still pending.
     */
    public final String readLine() throws IOException {
        // Locks on the stream so that readLine and close never interleave over buf, pos and
        // filled.
        synchronized (inputStream) {
            if (buf == null) throw new IOException("LineReader is closed");
            if (pos >= filled) {
                int read = inputStream.read(buf, 0, buf.length);
                if (read == -1) {
                    throw new EOFException();
                }
                pos = 0;
                filled = read;
            }
            // Look for LF.
            for (int i = pos; i != filled; ++i) {
                if (buf[i] == '\n') {
                    // The i != pos check keeps a CR from the previous line out of this one. A CR
                    // split across refills is stripped by toString below.
                    int lineEnd = (i != pos && buf[i-1] == '\r') ? i - 1 : i;
                    String result = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return result;
                }
            }
            // Inside this subclass, buf and count are the stream's own fields, not the reader's.
            // The capacity allows 80 bytes beyond what is already buffered.
            final ByteArrayOutputStream out = new ByteArrayOutputStream(80 + filled - pos) {
                @Override public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Can't happen.
                    }
                }
            };
            while (true) {
                // If the read below throws, filled stays -1. The next call then sees pos >= filled
                // and refills instead of returning these bytes again.
                out.write(buf, pos, filled - pos);
                // Mark unfilled.
                filled = -1;
                // Fill
                int read = inputStream.read(buf, 0, buf.length);
                if (read == -1) {
                    throw new EOFException();
                }
                pos = 0;
                filled = read;
                // Look for LF.
                for (int i = pos; i != filled; ++i) {
                    if (buf[i] == '\n') {
                        // An LF at the start of the new chunk adds nothing, since any CR before it
                        // is already in out.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (inputStream) {
            // A null buf marks the reader closed, so a second close leaves the stream alone.
            if (buf != null) {
                buf = null;
                inputStream.close();
            }
        }
    }

    public final InputStream inputStream;

    public final Charset charset;

    /**
     * Null once closed, which makes readLine throw IOException.
     */
    public byte[] buf;

    // The zero-based index of the next byte in buf to be read by readLine
    public int pos;

    // The index one past the last valid byte in buf
    public int filled;

}
