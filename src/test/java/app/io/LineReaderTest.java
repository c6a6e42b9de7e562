/*
 * Writes a temporary ASCII file and reads it back through LineReader. Lines must end at either
 * CRLF or LF, and the returned text must leave the terminator out.
 */
package app.io;

import static org.junit.Assert.assertEquals;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class LineReaderTest {
    @Test
    public void splitsLfAndCrLfAndThrowsEofAtEnd() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "one\r\ntwo\nrest".getBytes(StandardCharsets.US_ASCII));
        try (LineReader reader = new LineReader(new FileInputStream(file), StandardCharsets.US_ASCII)) {
            assertEquals("one", reader.readLine());
            assertEquals("two", reader.readLine());
            try {
                // The last chunk, "rest", has no line ending, so readLine must throw EOFException
                // instead of returning it.
                reader.readLine();
                throw new AssertionError("unterminated last line must end in EOFException");
            } catch (EOFException expected) {
            }
        }
    }
}
