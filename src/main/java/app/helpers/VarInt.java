package app.helpers;

public final class VarInt {
    public int position;
    public final String text;

    public VarInt(int position, String text) {
        this.position = position;
        this.text = text;
    }

    public VarInt(String text) {
        this.text = text;
        this.position = 0;
    }

    /* Reads an integer stored as 13-bit chunks in chars at or above 0xD800, ended by a char below it. */
    public int readEncodedInt() {
        int shift = 13;
        char ch = this.text.charAt(this.position);
        this.position = this.position + 1;
        // A char below 0xD800 is a complete value on its own.
        if (ch < 55296) {
            return ch;
        }
        int result = ch & 8191;
        while (true) {
            char next = this.text.charAt(this.position);
            this.position = this.position + 1;
            if (next < 55296) {
                // Example: 0xE005 then 0x0002 gives 5 | (2 << 13) = 16389.
                return result | (next << shift);
            }
            result |= (next & 8191) << shift;
            shift += 13;
        }
    }
}
