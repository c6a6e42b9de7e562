/*
 * Runs the ripple wallpaper's libGDX listener on the GdxStandIn fake, with a stored image, and
 * checks that a touch disturbs the water grid only near the touched cell. It also checks that
 * destroying the service cancels the timer that adds drops.
 */
package com.obvenex.autowallpaperchanger.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.preference.PreferenceManager;

import app.wallpaper.RippleSurface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import testsupport.GdxStandIn;

@RunWith(RobolectricTestRunner.class)
public class RippleEffectWallpaperService4kWallsTest {
    @Test
    public void storedImageRipplesWhereTouched() throws Exception {
        // A 1080x1920 screen and 0.1 s per frame for every render call.
        GdxStandIn.install(1080, 1920, 0.1f);
        ServiceController<RippleEffectWallpaperService4kWalls> controller = Robolectric.buildService(RippleEffectWallpaperService4kWalls.class).create();
        RippleEffectWallpaperService4kWalls service = controller.get();
        File png = new File(service.getFilesDir(), "ripple.png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // The image path goes into default preferences under the key the listener reads.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("ripple_image_url_default", png.getAbsolutePath()).apply();

        // Called in libGDX order: create, then resize to the screen size, then one render before
        // any touch.
        RippleEffectWallpaperService4kWalls.RippleListener listener = service.listener;
        listener.create();
        listener.resize(1080, 1920);
        listener.render();
        // Kept before the service is destroyed, so the grid can still be read afterwards.
        RippleSurface surface = listener.engine.surface;
        // 24 px cells: screen (120, 240) lands near cell (5, 70) of the 45x80 grid (y counts from the bottom).
        GdxStandIn.input.touchDown(120, 240, 0, 0);
        // The touch is applied to the grid on the next render.
        listener.render();
        // The drops stop with the service: a cancelled timer takes no more tasks.
        controller.destroy();
        // java.util.Timer throws IllegalStateException when a task is scheduled after cancel, so
        // the exception shows that destroy cancelled the timer.
        assertThrows(IllegalStateException.class, () -> listener.engine.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1L));

        // The grid is still moving, the touched cell near (5, 70) is displaced, and cell (40, 10),
        // far from it, is still flat.
        assertFalse(surface.settled);
        assertNotEquals(0f, surface.heights[5][69], 0f);
        assertEquals(0f, surface.heights[40][10], 0f);
    }
}
