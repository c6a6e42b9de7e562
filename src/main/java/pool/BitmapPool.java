package pool;

/** Pool of reusable bitmaps for decoding (the role of Glide's BitmapPool). */
public interface BitmapPool {
}
