/*
 * Checks that a TintConstantState copied from another one builds a drawable that paints its
 * wrapped drawable through the copied tint. A white colour drawable under a red tint list reads
 * back red on a native-graphics canvas.
 */
package app.drawable.tint;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintConstantStateTest {
    @Test
    public void newDrawableDrawsWrappedDrawableTinted() {
        TintConstantState state = new TintConstantState(null);
        state.wrappedState = new ColorDrawable(Color.WHITE).getConstantState();
        state.tintList = ColorStateList.valueOf(Color.RED);
        // The wrapped state and tint list reach the new drawable only through the copy
        // constructor, so both must carry over for the pixel to come out red.
        Drawable drawable = new TintConstantState(state).newDrawable();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(bitmap));
        // Pixel (2, 2) lies inside the 4 by 4 bounds, clear of the edges.
        assertEquals(Color.RED, bitmap.getPixel(2, 2));
    }
}
