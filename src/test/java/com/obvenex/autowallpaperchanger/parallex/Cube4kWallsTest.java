/*
 * Draws a 198x198 cube view into a bitmap and checks the line styles along two columns: the front
 * face's right edge is solid and the hidden rear edge is faint and dashed.
 */
package com.obvenex.autowallpaperchanger.parallex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Cube4kWallsTest {
    @Test
    public void drawsSolidFrontFaceAndDashedRest() {
        Cube4kWalls cube = new Cube4kWalls(RuntimeEnvironment.getApplication(), null);
        // Measured and laid out at exactly 198 px, so the corner positions in the comment below
        // follow from that size.
        cube.measure(View.MeasureSpec.makeMeasureSpec(198, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(198, View.MeasureSpec.EXACTLY));
        cube.layout(0, 0, 198, 198);
        Bitmap bitmap = Bitmap.createBitmap(198, 198, Bitmap.Config.ARGB_8888);
        cube.draw(new Canvas(bitmap));
        // Front corners land 594 / 9 = 66 px from the centre (solid edge at x = 165), rear corners
        // 594 / 11 = 54 px (hidden, so the rear edge at x = 153 is faint and dashed).
        int gaps = 0, faint = 0;
        for (int y = 60; y < 140; y++) {
            // Every row from 60 to 139 of the front edge has alpha 0xB3 give or take 2, which a
            // dashed line would break.
            assertEquals(0xB3, Color.alpha(bitmap.getPixel(165, y)), 2);
            int alpha = Color.alpha(bitmap.getPixel(153, y));
            if (alpha == 0) gaps++;
            else if (alpha <= 0x65) faint++;
        }
        // Of the 80 rows checked, more than 20 fully clear pixels show the dash gaps and more than
        // 10 low-alpha ones show the faint stroke.
        assertTrue(gaps > 20 && faint > 10);
    }
}
