package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands an image to the border light wallpaper: it writes the file the service loads and raises
 * the flag whose change makes the running service reload it.
 */
public final class WallpaperApplier {
    private WallpaperApplier() {
    }

    /** Uses the bitmap, or decodes the Uri when the bitmap is null. Throws when neither gives an image. */
    public static void applyImage(Context context, Bitmap bitmap, Uri uri) throws IOException {
        if (bitmap == null) {
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        }
        try (FileOutputStream output = new FileOutputStream(new File(context.getFilesDir(), "autowallpaperchanger.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        context.getSharedPreferences("com.obvenex.autowallpaperchanger", Context.MODE_PRIVATE).edit()
                .putBoolean("com.obvenex.autowallpaperchanger.hasnewimage", true).apply();
    }
}
