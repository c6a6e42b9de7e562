/*
 * Gathers the byte array pool, bitmap pool, content resolver and image header parsers that image
 * decoding needs into one holder with final fields, set once in the constructor and read directly.
 */
package app.image.decode;

import android.content.ContentResolver;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.List;

import loader.LoaderConfig;

public final class DecodeDependencies {
    public final ArrayPool byteArrayPool;
    public final BitmapPool bitmapPool;
    public final ContentResolver contentResolver;
    public final List<ImageHeaderParser> headerParsers;

    static {
        // Instance is created only for the side effects of its construction.
        new LoaderConfig();
    }

    /**
     * The arguments come in a different order from the field declarations, and each is stored as
     * given, with no null check.
     */
    public DecodeDependencies(List<ImageHeaderParser> headerParsers, ArrayPool byteArrayPool,
                              BitmapPool bitmapPool, ContentResolver contentResolver) {
        this.byteArrayPool = byteArrayPool;
        this.bitmapPool = bitmapPool;
        this.contentResolver = contentResolver;
        this.headerParsers = headerParsers;
    }
}
