/*
 * Runs each wallpaper service's engine as the system would, through create, surface, visibility
 * and destroy calls, on a fake holder whose canvas draws into the shared screen bitmap. setUp
 * builds that holder before each test, and image writes test pictures, red to the left of a column
 * and blue from it on. The border tests read the recorded paths through ShadowLegacyCanvas instead
 * of pixels, and notchDepth measures the notch from the last of them. The parallax, video and
 * category tests change preferences while an engine runs and move the main looper's clock to reach
 * later frames.
 */
package com.obvenex.autowallpaperchanger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obvenex.autowallpaperchanger.borderlight.BorderlightWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.parallex.ParallexLiveWallpaperService4kWalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.helpers.AppConstants;

/** Each service as the system runs it, on a surface whose canvas draws into an inspectable bitmap. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServicesTest {
    /**
     * Opaque ARGB colours, so they compare equal to screen.getPixel results and to ImageIO's
     * setRGB values.
     */
    static final int W = 100, H = 200, RED = 0xffff0000, BLUE = 0xff0000ff;
    Context app;
    SharedPreferences prefs;
    Bitmap screen;
    Canvas canvas;
    Surface surface;
    SurfaceHolder holder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(screen);
        // The same canvas is returned for every frame and is never cleared, so each new frame
        // paints over the last.
        surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public Canvas lockHardwareCanvas() {
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas c) {
            }
        };
        holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SurfaceHolder.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSurface": return surface;
                        case "lockCanvas": return canvas;
                        case "getSurfaceFrame": return new Rect(0, 0, W, H);
                        // Boolean and int methods get false and 0, because a proxy returning null
                        // for a primitive return type throws when the result is unboxed.
                        default: return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                    }
                });
    }

    /** Writes a w x h image, red left of column split and blue from it on. */
    static File image(File file, int w, int h, int split) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // With split = w the image is all red and with split = 0 it is all blue; the category test
        // uses both.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x < split ? RED : BLUE);
        file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
        return file;
    }

    @Test
    public void borderDrawsGradientStrokeAndANotchSettingChangesItsShape() throws Exception {
        SharedPreferences border = app.getSharedPreferences("com.obvenex.autowallpaperchanger", 0);
        border.edit().putInt("com.obvenex.autowallpaperchanger.bordersize", 20).putInt("com.obvenex.autowallpaperchanger.notchwidth", 10)
                .putInt("com.obvenex.autowallpaperchanger.notchheight", 30).putInt("com.obvenex.autowallpaperchanger.notchradiustop", 5)
                .putInt("com.obvenex.autowallpaperchanger.notchradiusbottom", 5).putBoolean("com.obvenex.autowallpaperchanger.enablenotch", false).commit();
        BorderlightWallpaperService4kWalls service = Robolectric.setupService(BorderlightWallpaperService4kWalls.class);
        BorderlightWallpaperService4kWalls.WallpaperEngine engine = (BorderlightWallpaperService4kWalls.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 1, W, H);
        engine.onVisibilityChanged(true);
        Thread.sleep(400); // the border starts growing 300 ms after the wallpaper shows
        // Runs just one queued task, the first frame, so the canvas history holds that frame
        // alone.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        Paint stroke = drawn.getDrawnPathPaint(0);
        assertTrue(stroke.getShader() != null && stroke.getStrokeWidth() > 0);
        // With the notch off no point near the middle drops below the top edge, so the depth stays
        // about -1.
        assertEquals(-1, notchDepth(drawn), 1);

        // The settings screen writes the notch switch; the running wallpaper, long after it
        // started (a collection in between), cuts the notch.
        System.gc();
        border.edit().putBoolean("com.obvenex.autowallpaperchanger.enablenotch", true).commit();
        // Cleared so that the last recorded path belongs to the frame drawn next.
        drawn.resetCanvasHistory();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The notch height setting of 30 brings the edge down to about y = 29.
        assertEquals(29, notchDepth(drawn), 1);

        engine.onVisibilityChanged(false);
        engine.onDestroy();
        // Nothing is left queued after destroy, so no further frames are drawn.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void borderAnswersASettingOnceAfterSurfaceChangesAndNoMoreOnceDestroyed() {
        SharedPreferences border = app.getSharedPreferences("com.obvenex.autowallpaperchanger", 0);
        BorderlightWallpaperService4kWalls service = Robolectric.setupService(BorderlightWallpaperService4kWalls.class);
        BorderlightWallpaperService4kWalls.WallpaperEngine engine = (BorderlightWallpaperService4kWalls.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 1, W, H);
        engine.onSurfaceChanged(holder, 1, H, W);
        engine.onSurfaceChanged(holder, 1, W, H);
        border.edit().putInt("com.obvenex.autowallpaperchanger.radiustop", 40).commit();
        // Three surface changes still give one logged reply to the setting, so the listener is
        // registered only once.
        assertEquals(1, ShadowLog.getLogsForTag("this.listener").size());

        engine.onDestroy();
        border.edit().putInt("com.obvenex.autowallpaperchanger.radiustop", 50).commit();
        // After destroy the setting change is no longer logged.
        assertEquals(1, ShadowLog.getLogsForTag("this.listener").size());
    }

    /** Lowest corner of the last drawn border's top edge around the screen's middle column. */
    static float notchDepth(ShadowLegacyCanvas drawn) {
        // Path.approximate returns triples of (fraction, x, y); the loop reads x and y from each
        // triple.
        float[] points = drawn.getDrawnPath(drawn.getPathPaintHistoryCount() - 1).approximate(0.5f);
        float depth = -1; // the top edge
        for (int i = 0; i < points.length; i += 3) {
            // Only points within 15 px of the middle column (x = 50) and in the upper half count,
            // so the lower part of the border is ignored.
            if (Math.abs(points[i + 1] - W / 2f) < 15 && points[i + 2] < H / 2f) depth = Math.max(depth, points[i + 2]);
        }
        return depth;
    }

    @Test
    public void parallaxShiftsTheImageWithTheHomeScreenScrollUnlessScrollIsOff() throws Exception {
        // Default range 40: an image exactly the screen plus 40 px per side, split in its middle.
        prefs.edit().putString("SELECTED_PARALLEX_IMAGE_URL", image(new File(app.getFilesDir(), "p.png"), W + 80, H + 80, 90).getPath()).commit();
        ParallexLiveWallpaperService4kWalls service = Robolectric.setupService(ParallexLiveWallpaperService4kWalls.class);
        ParallexLiveWallpaperService4kWalls.ParallaxEngine engine = (ParallexLiveWallpaperService4kWalls.ParallaxEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 1, W, H);
        engine.onVisibilityChanged(true);
        assertEquals(RED, screen.getPixel(45, 100));
        assertEquals(BLUE, screen.getPixel(55, 100));

        engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0); // last page: the image moves 40 px left, eased
        // Easing moves only part of the way on the first step, so the offset is between 0 and -10.
        assertTrue(engine.offsetX < 0 && engine.offsetX > -10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of looper time the offset has settled at -40. Screen x 15 then shows image x
        // 95, which is blue.
        assertEquals(-40, engine.offsetX, 0.6f);
        assertEquals(BLUE, screen.getPixel(15, 100));

        // With scrolling off and no delay, the same scroll puts the image back at its centred
        // place straight away.
        prefs.edit().putBoolean("scroll", false).putInt("delay", 0).commit();
        engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
        assertEquals(RED, screen.getPixel(45, 100));
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    @Test
    public void videoLoopsOnTheSurfaceWithSoundByMusicStatusAndPausesWhenHidden() throws Exception {
        String path = new File(app.getFilesDir(), "v.mp4").getPath();
        // Registers the path with Robolectric's media player as a 1000 ms clip that prepares with
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // music_status "NO" should give a muted player, which the zero left volume below checks.
        prefs.edit().putString("SELECTED_VIDEO_WALLPAPER_PATH", path).putString("music_status", "NO").commit();
        LiveWallpaperService4kWalls service = Robolectric.setupService(LiveWallpaperService4kWalls.class);
        LiveWallpaperService4kWalls.VideoEngine engine = (LiveWallpaperService4kWalls.VideoEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        ShadowMediaPlayer player = shadowOf(LiveWallpaperService4kWalls.VideoPlayerHolder.player);
        assertSame(engine.player, LiveWallpaperService4kWalls.VideoPlayerHolder.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertTrue(engine.player.isLooping());
        assertEquals(0f, player.getLeftVolume(), 0);
        // The getInt defaults are the opposite of the expected values, so the check also fails if
        // the status was never written.
        assertEquals(1, prefs.getInt(AppConstants.PLAYING_STATUS_PREF, 0));

        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(0, prefs.getInt(AppConstants.PLAYING_STATUS_PREF, 1));
        prefs.edit().putString("music_status", "YES").commit();
        // The sound setting is read again when the wallpaper is shown, so the volume becomes 1
        // without a new engine.
        engine.onVisibilityChanged(true);
        assertEquals(1f, player.getLeftVolume(), 0);

        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Destroying the engine releases the player and clears the static holder.
        assertNull(LiveWallpaperService4kWalls.VideoPlayerHolder.player);
    }

    @Test
    public void categoryAwcShowsTheNextDownloadedImageWhenTheIntervalHasPassed() throws Exception {
        File dir = new File(CategoryAwcWallpaperService4kWalls.IMAGE_DIRECTORY);
        File[] old = dir.listFiles();
        // Leftover files would change which image comes next, so the folder is emptied first.
        if (old != null) for (File f : old) f.delete();
        // 1.jpg is all red (split = W) and 2.jpg is all blue (split = 0).
        image(new File(dir, "1.jpg"), W, H, W);
        image(new File(dir, "2.jpg"), W, H, 0);
        // A duration of 1 here means one hour between images, as the 59 and 60 minute checks show.
        prefs.edit().putInt(AppConstants.KEY_DURATION, 1).commit();
        CategoryAwcWallpaperService4kWalls service = Robolectric.setupService(CategoryAwcWallpaperService4kWalls.class);
        CategoryAwcWallpaperService4kWalls.ChangerEngine engine = (CategoryAwcWallpaperService4kWalls.ChangerEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 1, W, H);
        engine.onVisibilityChanged(true);
        assertEquals(RED, screen.getPixel(50, 100));

        // 59 minutes is one short of the interval, so the first image stays on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(RED, screen.getPixel(50, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(BLUE, screen.getPixel(50, 100));

        // Hidden, no frame is due; shown again after the next hour it catches up (back to the first).
        engine.onVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertEquals(BLUE, screen.getPixel(50, 100));
        engine.onVisibilityChanged(true);
        // When shown after more than an interval, it moves on by one image and wraps from the
        // second of two back to the first.
        assertEquals(RED, screen.getPixel(50, 100));
        engine.onDestroy();
        for (File f : dir.listFiles()) f.delete();
    }
}
