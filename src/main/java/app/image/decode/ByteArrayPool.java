package app.image.decode;

/** Pool of reusable byte arrays for decoding (the role of Glide's ArrayPool). */
public interface ByteArrayPool {
}
