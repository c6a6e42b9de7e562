/*
 * Runs the parallax settings screen against a parallax engine from the same service and checks
 * that the screen's sliders and scroll checkbox change the engine's horizontal offset. A chosen
 * image is written into the service's files folder and its path is put in preferences before the
 * screen opens. slide moves a SeekBar with key presses, so its listeners fire as they would for a
 * user.
 */
package com.obvenex.autowallpaperchanger.parallex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import app.helpers.PrefsHelper;
import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParallexSettingActivity4kWallsTest {
    /** Moves the bar the way a user does with the arrow keys. */
    private static void slide(SeekBar seekBar, int to) {
        // Loops until the bar lands exactly on the target, one key step at a time.
        while (seekBar.getProgress() != to) {
            int key = seekBar.getProgress() < to ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    @Test
    public void showsTheChosenImageAndItsSettingsMoveTheParallaxOffset() throws Exception {
        ParallexLiveWallpaperService4kWalls service = Robolectric.setupService(ParallexLiveWallpaperService4kWalls.class);
        // A blank 40x60 PNG is enough, because only the offset is checked, not pixels.
        File chosen = new File(service.getFilesDir(), "parallax.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefsHelper.putString(service, "SELECTED_PARALLEX_IMAGE_URL", chosen.getPath());
        ParallexSettingActivity4kWalls activity = Robolectric.buildActivity(ParallexSettingActivity4kWalls.class).setup().get();
        // Image loading finishes off the test's thread, so the test polls until the view has a
        // drawable.
        StartApp.await(() -> activity.parallexImage.getDrawable() != null);

        // Every holder call returns null, so this engine gets no surface or canvas from it.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> null);
        ParallexLiveWallpaperService4kWalls.ParallaxEngine engine = (ParallexLiveWallpaperService4kWalls.ParallaxEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 1, 108, 240);
        slide(activity.findViewById(R.id.seekBarRange), 60); // px
        slide(activity.findViewById(R.id.seekBarDelay), 0); // no easing
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0); // the leftmost home screen page
        // On the leftmost page the offset equals the whole range, 60 px, at once because easing is
        // off.
        assertEquals(60f, engine.offsetX, 0f);

        activity.findViewById(R.id.checkBoxScroll).performClick(); // scrolling off
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        // With scrolling off, the same page change leaves the offset at 0.
        assertEquals(0f, engine.offsetX, 0f);
        Glide.tearDown();
    }
}
