/*
 * Drives the still wallpaper detail screen, built in setUp from a fresh catalogue server for item
 * n2, with nature1.png as its preview and nature2.png as its full image. The tests cover setting
 * the home, lock and both screens, toggling the favourite, sharing, queuing a download and
 * enabling the water touch live wallpaper. One test uses a server that sends no Content-Length.
 * The static helpers waitFor, clickInDialog and successShown are also used by the other activity
 * tests in this package.
 */
package com.obvenex.autowallpaperchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.wallpaper.db.FavoriteDatabase;
import app.wallpaper.ui.WallpaperFragmentTest;
import catalogue.CatalogueServer;
import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.ripple.RippleEffectWallpaperService4kWalls;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import model.WallpaperItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import testsupport.ShadowWallpaperManagerLite;

@RunWith(RobolectricTestRunner.class)
public class StaticWallpaperDetailsActivity4kWallsTest {
    /**
     * A new server and a new activity are made for every test; tearDown stops the server.
     */
    private CatalogueServer server;
    private StaticWallpaperDetailsActivity4kWalls activity;

    @Before
    public void setUp() throws Exception {
        server = CatalogueServer.start();
        WallpaperItem item = new WallpaperItem();
        item.imageId = "n2";
        // The preview and full image differ, so the later pixel checks can tell which of the two
        // was applied.
        item.imageSmall = server.url("images/nature1.png");
        item.imageUrl = server.url("images/nature2.png");
        Intent intent = new Intent().putExtra("wallpapersClass", item);
        activity = Robolectric.buildActivity(StaticWallpaperDetailsActivity4kWalls.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop();
    }

    /**
     * Checks the condition before each round, idling the main looper and sleeping 10 ms up to 400
     * times, roughly 4 seconds plus looper work. The last assertTrue fails the test if the
     * condition never held; if it already holds, the looper is never idled.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks a view of the latest dialog; returns that dialog. */
    static Dialog clickInDialog(int id) {
        // The latest dialog is the one most recently shown. If no dialog exists or it lacks the
        // view, this throws a NullPointerException rather than an assertion error.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    static boolean successShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog counts as not shown, so waitFor keeps polling instead of throwing.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtContinue) != null;
    }

    @Test
    public void showsStillAndSetsHomeLockAndBoth() throws Exception {
        waitFor(() -> activity.wallpaperView.getDrawable() != null);
        // A pixel of the full image is the reference colour for the centre of every set bitmap,
        // which ties each result to nature2 rather than to the nature1 preview.
        int expected = BitmapFactory.decodeFile("stubs/catalogue/images/nature2.png").getPixel(32, 48);
        // Each pair is a dialog button and a flag to check. txtSetBoth appears twice so that both
        // of its flags are inspected, one per case.
        int[][] cases = {{R.id.txtSetHomeScreen, WallpaperManager.FLAG_SYSTEM}, {R.id.txtSetLockScreen, WallpaperManager.FLAG_LOCK},
                {R.id.txtSetBoth, WallpaperManager.FLAG_SYSTEM}, {R.id.txtSetBoth, WallpaperManager.FLAG_LOCK}};
        for (int[] c : cases) {
            // The map is cleared each round, so its size counts only what this case set: 2 for
            // both, otherwise 1.
            ShadowWallpaperManagerLite.bitmaps.clear();
            activity.findViewById(R.id.relSetImage).performClick();
            clickInDialog(c[0]);
            waitFor(StaticWallpaperDetailsActivity4kWallsTest::successShown);
            Bitmap set = ShadowWallpaperManagerLite.bitmaps.get(c[1]);
            assertEquals(c[0] == R.id.txtSetBoth ? 2 : 1, ShadowWallpaperManagerLite.bitmaps.size());
            assertEquals(activity.screenWidth, set.getWidth());
            assertEquals(activity.screenHeight, set.getHeight());
            assertEquals(expected, set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
            // Continue must close the success dialog, so the next round's getLatestDialog finds
            // the new chooser and not this dialog.
            assertFalse(clickInDialog(R.id.txtContinue).isShowing());
        }
    }

    @Test
    public void favouriteToggleAddsAndRemovesById() {
        FavoriteDatabase db = new FavoriteDatabase(activity);
        // The favourite is stored under the item's id, n2, which the database check below uses.
        activity.favFab.performClick();
        assertTrue(db.isFavorite("n2"));
        assertEquals(activity.getString(R.string.added_fav), activity.favLabel.getText().toString());
        // rootFab is clicked between the two toggles; the second favFab click must remove n2 by
        // the same id.
        activity.rootFab.performClick();
        activity.favFab.performClick();
        assertFalse(db.isFavorite("n2"));
    }

    @Test
    public void shareSendsTheImageThroughAChooser() throws Exception {
        waitFor(() -> activity.wallpaperView.getDrawable() != null);
        activity.findViewById(R.id.relShareImage).performClick();
        // peek leaves the intent queued; getNextStartedActivity then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Setting after a share applies the full image, not the view's drawing.
        activity.findViewById(R.id.relSetImage).performClick();
        clickInDialog(R.id.txtSetHomeScreen);
        waitFor(StaticWallpaperDetailsActivity4kWallsTest::successShown);
        Bitmap set = ShadowWallpaperManagerLite.bitmaps.get(WallpaperManager.FLAG_SYSTEM);
        assertEquals(BitmapFactory.decodeFile("stubs/catalogue/images/nature2.png").getPixel(32, 48), set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
    }

    @Test
    public void downloadQueuesTheFullImageIntoTheAppFolder() throws Exception {
        // The shadow records each enqueued request, so the count and the request's URI and
        // destination can be checked.
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
        activity.findViewById(R.id.relDownloadImage).performClick();
        waitFor(() -> manager.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(server.url("images/nature2.png"), request.getUri().toString());
        // The destination is checked by substring: the app folder under Pictures with the HWP-
        // prefix. The message prints the full destination if the check fails.
        assertTrue(request.getDestination().toString(), request.getDestination().getPath().contains("/Pictures/Auto Wallpaper Changer/HWP-"));
    }

    @Test
    public void waterTouchCopiesTheImageAndSetsTheRippleService() throws Exception {
        // The ripple copy lives in the app's private folder under the image's file name. It is
        // deleted before and after the test so a leftover file cannot pass the length check.
        String path = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos/nature2.png";
        new File(path).delete();
        Bitmap still = WallpaperFragmentTest.stillWallpaper();
        activity.rippleFab.performClick();
        clickInDialog(R.id.txtEnable);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(RippleEffectWallpaperService4kWalls.class.getName(), service.getClassName());
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(activity).getString("ripple_image_url_default", ""));
        assertEquals("YES", PreferenceManager.getDefaultSharedPreferences(activity).getString("ENABLE_RIPPLE_EFFECT", ""));
        // The copy must have the full image's length.
        assertEquals(new File("stubs/catalogue/images/nature2.png").length(), new File(path).length());

        // The service is recorded as active before RESULT_OK, so the success dialog and the kept
        // check see the finished choice.
        ShadowWallpaperManagerLite.setLiveWallpaper(RippleEffectWallpaperService4kWalls.class);
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertTrue(successShown());
        assertTrue(WallpaperFragmentTest.kept(still));
        new File(path).delete();
    }

    @Test
    public void withNoLengthFromTheServerAnEmptyCopyIsDownloadedBeforeWaterTouch() throws Exception {
        // This server sends the file chunked, with no Content-Length, for any path.
        HttpServer chunked = WallpaperDetailActivity4kWallsTest.serveWithoutLength("stubs/catalogue/images/nature2.png");
        WallpaperItem item = new WallpaperItem();
        item.imageId = "n3";
        // The URL uses the port the system chose when the server was bound.
        item.imageUrl = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/nature2.png";
        item.imageSmall = item.imageUrl;
        // This replaces the activity built in setUp; the catalogue server from setUp is still
        // stopped in tearDown.
        activity = Robolectric.buildActivity(StaticWallpaperDetailsActivity4kWalls.class, new Intent().putExtra("wallpapersClass", item)).setup().get();
        WallpaperFragmentTest.VIDEO_DIR.mkdirs();
        File copy = new File(WallpaperFragmentTest.VIDEO_DIR, "nature2.png");
        // An empty copy is already in place where the ripple copy goes.
        Files.write(copy.toPath(), new byte[0]);

        // Setting home loads the image and checks the copy; ripple then must not take the empty file.
        activity.findViewById(R.id.relSetImage).performClick();
        clickInDialog(R.id.txtSetHomeScreen);
        waitFor(StaticWallpaperDetailsActivity4kWallsTest::successShown);
        activity.rippleFab.performClick();
        clickInDialog(R.id.txtEnable);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // After water touch is enabled, the copy has the full image's length, so the empty file
        // was downloaded again and not taken as it was.
        assertEquals(new File("stubs/catalogue/images/nature2.png").length(), copy.length());
        copy.delete();
        // stop(0) shuts the chunked server without waiting for open exchanges.
        chunked.stop(0);
    }
}
