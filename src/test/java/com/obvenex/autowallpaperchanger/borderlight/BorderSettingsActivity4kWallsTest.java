/*
 * Drives the border settings screen and the border wallpaper engine side by side, and checks that
 * what the screen changes shows up in the engine's next frame. runningBorder builds the engine on
 * a fake 108x240 surface whose canvas draws into the shared frame bitmap, and draw renders one
 * frame and reads a single pixel from it. The first test moves sliders, flips switches and feeds
 * back a picked image through the chooser result. The second serves a catalogue from a local
 * server, lets the activity's background loading run at a moment the test picks, then taps a
 * thumbnail and follows the chosen image into a file, the engine and the list's selection marker.
 */
package com.obvenex.autowallpaperchanger.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import catalogue.CatalogueServer;
import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import testsupport.ShadowWallpaperManagerLite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderSettingsActivity4kWallsTest {
    /**
     * Shared by runningBorder and draw: the engine paints into it and the assertions read from it,
     * so it has to match the size passed to onSurfaceChanged.
     */
    private final Bitmap frame = Bitmap.createBitmap(108, 240, Bitmap.Config.ARGB_8888);

    /** The border service's engine on a 108x240 surface whose canvas draws into frame. */
    private BorderlightWallpaperService4kWalls.WallpaperEngine runningBorder() {
        // A real Surface is needed for the type, but only its canvas methods matter; posting does
        // nothing because the frame bitmap already holds the pixels.
        Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public Canvas lockHardwareCanvas() {
                // Cleared to transparent at every lock, so a pixel can only come from the frame
                // just drawn and never from an earlier one.
                frame.eraseColor(0);
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // The holder answers getSurface with the fake surface and null for every other method.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        // The engine is taken from the service that Robolectric creates and is then given the
        // holder and the surface size by hand.
        BorderlightWallpaperService4kWalls service = Robolectric.setupService(BorderlightWallpaperService4kWalls.class);
        BorderlightWallpaperService4kWalls.WallpaperEngine engine = (BorderlightWallpaperService4kWalls.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 1, 108, 240);
        return engine;
    }

    private int draw(BorderlightWallpaperService4kWalls.WallpaperEngine engine, int x, int y) {
        // Shown and unlocked 2 s ago, so the border has grown to its full width.
        engine.visible = true;
        engine.visibleSince = System.nanoTime() - 2_000_000_000L;
        // Called directly, so the frame is drawn at once into frame and no looper has to run.
        BorderlightWallpaperService4kWalls.drawFrame(engine);
        return frame.getPixel(x, y);
    }

    @Test
    public void screenSettingsChangeWhatTheRunningBorderDraws() throws Exception {
        // Set before the activity is built, so the activity starts with the border service already
        // in place as the current live wallpaper.
        ShadowWallpaperManagerLite.setLiveWallpaper(BorderlightWallpaperService4kWalls.class);
        BorderSettingsActivity4kWalls activity = Robolectric.buildActivity(BorderSettingsActivity4kWalls.class,
                new Intent().putExtra("type", "NEW_BORDER")).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the success popup
        BorderlightWallpaperService4kWalls.WallpaperEngine border = runningBorder();

        ((SeekBar) activity.findViewById(R.id.seekBarBorderSize)).setProgress(4);
        ((SeekBar) activity.findViewById(R.id.seekBarNotchWidth)).setProgress(15);
        ((SeekBar) activity.findViewById(R.id.seekBarNotchHeight)).setProgress(60);
        Switch notch = activity.findViewById(R.id.switchNotch);
        notch.setChecked(true);
        // With the notch on and a thin border, a point 20 px in from the left edge and halfway
        // down is empty.
        assertEquals(0, draw(border, 20, 120));
        assertEquals(Color.BLACK, draw(border, 54, 30)); // cut out by the notch
        notch.setChecked(false);
        // The same top-centre point is empty once the notch is off, so the earlier black came only
        // from the notch.
        assertEquals(0, draw(border, 54, 30));
        ((SeekBar) activity.findViewById(R.id.seekBarBorderSize)).setProgress(80);
        int stroke = draw(border, 20, 120);
        // At size 80 the stroke reaches the point that size 4 left empty: the pixel must be fully
        // opaque and not black.
        assertTrue(Color.alpha(stroke) == 255 && (stroke & 0xffffff) != 0);

        // A picked image is written where the service loads it, and the service draws it.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(108, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The button starts a chooser for a result, and the test answers it as a user would by
        // returning the file's URI.
        activity.findViewById(R.id.setBgImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // (54, 120) is the centre of the 108x240 frame, and red there means the engine now draws
        // the picked image.
        assertEquals(Color.RED, draw(border, 54, 120));
        Switch image = activity.findViewById(R.id.switchImage);
        // A switch reports only real changes, so turning it on first makes sure that the following
        // setChecked(false) is one.
        image.setChecked(true);
        image.setChecked(false);
        assertEquals(0, draw(border, 54, 120));
    }

    @Test
    public void listShowsTheEdgeLightWallpapersAndATapHandsTheImageToTheService() throws Exception {
        CatalogueServer server = CatalogueServer.start();
        JSONArray categories = new JSONObject(new String(new URL(server.url("catalogue.json")).openStream().readAllBytes(),
                StandardCharsets.UTF_8)).getJSONArray("wallpaper_categories");
        // If the catalogue has no EDGE LIGHT category, edge stays null and the loop below fails
        // with a NullPointerException.
        JSONArray edge = null;
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("Name").equals("EDGE LIGHT")) {
                edge = categories.getJSONObject(i).getJSONArray("wallpapers");
            }
        }
        Set<String> served = new HashSet<>();
        for (int i = 0; i < edge.length(); i++) {
            served.add(edge.getJSONObject(i).getString("image_title"));
            // Removes any copy downloaded by an earlier run, named by the last segment of its URL,
            // so the tap has to download it again.
            new File(AppConstants.VIDEO_DIRECTORY, Uri.parse(edge.getJSONObject(i).getString("image_url")).getLastPathSegment()).delete();
        }
        // Built only for its effect on the static pref helpers used next; the instance is not
        // kept.
        new AppUtils(RuntimeEnvironment.getApplication());
        AppUtils.putStringPref(AppConstants.KEY_EDGE_LIGHT, edge.toString()); // as the splash screen stores it
        ShadowWallpaperManagerLite.setLiveWallpaper(BorderlightWallpaperService4kWalls.class);
        BorderlightWallpaperService4kWalls.WallpaperEngine border = runningBorder();

        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected instead of being run, so the test decides when loading
        // happens and on which thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        BorderSettingsActivity4kWalls activity = Robolectric.buildActivity(BorderSettingsActivity4kWalls.class).setup().get();
        background.remove(0).run(); // the loading, away from the UI thread's queue
        assertEquals(0, activity.adapter.getItemCount()); // the shown list changes only on the UI thread
        // Later tasks go back to the default executor.
        ShadowPausedAsyncTask.reset();
        StartApp.await(() -> activity.categoryList.getChildCount() == served.size());
        Set<String> shown = new HashSet<>();
        // Sets make the order irrelevant; titles that appear twice would collapse and fail the
        // size check.
        for (int i = 0; i < served.size(); i++) {
            shown.add(activity.adapter.items.get(i).imageTitle);
        }
        assertEquals(served, shown);

        String title = activity.wallpapers.get(0).imageTitle;
        // Decoded straight from its URL, so the copies written by the app can be compared pixel by
        // pixel.
        Bitmap image = BitmapFactory.decodeStream(new URL(activity.wallpapers.get(0).imageUrl).openStream());
        ((BorderWallpaperAdapter.BorderWallpaperViewHolder) activity.categoryList.findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        // Polls until the tap's work has stored the title, which happens off the test's thread.
        StartApp.await(() -> title.equals(AppUtils.getStringPref(AppConstants.SELECTED_TITLE_KEY)));

        // The tapped image is written into the app's files folder as autowallpaperchanger.png.
        assertTrue(image.sameAs(BitmapFactory.decodeFile(new File(activity.getFilesDir(), "autowallpaperchanger.png").getPath())));
        // The running engine holds the same pixels without being created again.
        assertTrue(image.sameAs(border.image));
        // Downloaded into this app's own data folder, wherever the system put it.
        assertTrue(new File(activity.localPath).exists() && activity.localPath.startsWith(activity.getApplicationInfo().dataDir));
        // Polled because the rows redraw after the selection; only the first row may show the
        // marker.
        StartApp.await(() -> {
            BorderWallpaperAdapter.BorderWallpaperViewHolder first = (BorderWallpaperAdapter.BorderWallpaperViewHolder) activity.categoryList.findViewHolderForAdapterPosition(0);
            BorderWallpaperAdapter.BorderWallpaperViewHolder second = (BorderWallpaperAdapter.BorderWallpaperViewHolder) activity.categoryList.findViewHolderForAdapterPosition(1);
            return first != null && second != null && first.selectedStatus.getVisibility() == View.VISIBLE
                    && second.selectedStatus.getVisibility() == View.GONE;
        });
        // Glide's singleton and the server are released so they do not carry over to other tests.
        Glide.tearDown();
        server.stop();
    }
}
