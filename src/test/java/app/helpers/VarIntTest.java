package app.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VarIntTest {
    @Test
    public void decodesMultiChunkValueThenNext() {
        // 5 | 3 << 13 | 2 << 26, then a plain 'A'.
        VarInt varInt = new VarInt("\uE005\uE003\u0002A");
        assertEquals(5 | 3 << 13 | 2 << 26, varInt.readEncodedInt());
        assertEquals('A', varInt.readEncodedInt());
        assertEquals(4, varInt.position);
    }
}
