/*
 * Drives the dashboard's category pages under Robolectric. Each test picks a page by its tab
 * title, reads or taps its grid, and then checks what followed: the activity the dashboard
 * started, the latest dialog, the files written under the video directory, the stored preferences,
 * and the bitmaps or live service recorded by ShadowWallpaperManagerLite. The helpers page, items
 * and tap find the views. pickImage and userSets play the user's side of the image picker and the
 * live-wallpaper chooser. stillWallpaper and kept check that a still wallpaper stays in place
 * until a chooser result arrives. The video directory is emptied before each test, because files
 * in it persist between tests.
 */
package app.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.WallpaperAdapter;
import app.wallpaper.db.FavoriteDatabase;
import app.helpers.AppConstants;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.StartApp;
import com.obvenex.autowallpaperchanger.activity.CropperActivitiy4kWalls;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.ParallaxCropperActivitiy4kWalls;
import com.obvenex.autowallpaperchanger.activity.StaticWallpaperDetailsActivity4kWalls;
import com.obvenex.autowallpaperchanger.borderlight.BorderSettingsActivity4kWalls;
import com.obvenex.autowallpaperchanger.borderlight.BorderlightWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.parallex.ParallexLiveWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.ripple.RippleEffectWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.utils.LiveWallpaperService4kWalls;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import model.WallpaperItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import testsupport.ShadowWallpaperManagerLite;

/** The category pages, as the dashboard builds them from the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {
    /**
     * Downloads land here, and tests compare each file's length with the matching file under
     * stubs/catalogue.
     */
    public static final File VIDEO_DIR = new File(AppConstants.VIDEO_DIRECTORY);
    private DashboardActivity4kWalls dashboard;
    private SharedPreferences prefs;

    @Before
    public void launch() throws Exception {
        clearVideoDir();
        dashboard = StartApp.launch();
        // Drops the activities started during launch, so that each test's getNextStartedActivity
        // sees only what its own taps started.
        shadowOf(dashboard).clearNextStartedActivities();
        prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
    }

    /** Files left by an earlier run would count as complete downloads. */
    public static void clearVideoDir() {
        // listFiles gives null while the directory does not exist yet; the loop condition then
        // does nothing.
        File[] files = VIDEO_DIR.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Selects the page without smooth scrolling, then idles the main looper so the fragment is
     * created and its view laid out before a test reads it. The fragment comes from the same index
     * in the adapter's fragments list.
     */
    private WallpaperFragment page(String category) {
        int index = dashboard.categoryPagerAdapter.fragmentTitles.indexOf(category);
        dashboard.wallpaperPager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (WallpaperFragment) dashboard.categoryPagerAdapter.fragments.get(index);
    }

    /**
     * Reads the list straight from the adapter, so it counts every item, including those not yet
     * bound to a view.
     */
    private static List<WallpaperItem> items(WallpaperFragment page) {
        RecyclerView grid = page.getView().findViewById(R.id.rvCategoryWallpaper);
        return ((WallpaperAdapter) grid.getAdapter()).items;
    }

    /**
     * A view holder exists only once the grid has laid out that position, hence the await around
     * findViewHolderForAdapterPosition. The click goes to a child view, so the same position opens
     * the wallpaper or toggles the heart depending on viewId.
     */
    private static void tap(WallpaperFragment page, int gridId, int position, int viewId) throws Exception {
        RecyclerView list = page.getView().findViewById(gridId);
        StartApp.await(() -> list.findViewHolderForAdapterPosition(position)).itemView.findViewById(viewId).performClick();
    }

    /** The image picker opened, the user picked an image: returns the cropper the page opens with it. */
    private Intent pickImage() {
        // The page starts the picker for a result as a wrapper, and the GET_CONTENT request is the
        // intent carried inside EXTRA_INTENT.
        IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the picker with a content Uri, as if the user had chosen an image.
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/7")));
        Intent cropper;
        // Skips started intents that have no component until the explicit cropper intent turns up.
        // If the cropper is never started, getNextStartedActivity runs out, returns null, and the
        // loop fails.
        do {
            cropper = shadowOf(dashboard).getNextStartedActivity();
        } while (cropper.getComponent() == null);
        // The cropper must receive the picked Uri as the string extra uriImage.
        assertEquals("content://media/picked/7", cropper.getStringExtra("uriImage"));
        return cropper;
    }

    /** The chooser opens for this service and the user sets it. */
    public static void userSets(Activity host, Class<? extends WallpaperService> service) throws Exception {
        // The chooser must be a result-expecting ACTION_CHANGE_LIVE_WALLPAPER start whose
        // EXTRA_LIVE_WALLPAPER_COMPONENT names exactly this service.
        IntentForResult chooser = StartApp.await(() -> shadowOf(host).getNextStartedActivityForResult());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        ComponentName component = chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(service.getName(), component.getClassName());
        // The service is recorded in the shadow before RESULT_OK is delivered, so the code
        // reacting to the result already finds that live wallpaper set.
        ShadowWallpaperManagerLite.setLiveWallpaper(service);
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, null);
    }

    /** Sets a still wallpaper: a live one's chooser must leave it until the user sets that one. */
    public static Bitmap stillWallpaper() throws Exception {
        // A fresh 4 by 4 bitmap. kept compares by reference, so only this exact object counts as
        // the still wallpaper.
        Bitmap still = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(still);
        return still;
    }

    public static boolean kept(Bitmap still) {
        // Reference comparison against the bitmap the shadow holds under the combined FLAG_SYSTEM
        // | FLAG_LOCK key, the key at which stillWallpaper's setBitmap is expected to be found.
        return still == ShadowWallpaperManagerLite.bitmaps.get(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    public static boolean successShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The success dialog is recognised by its txtContinue button. A null, dismissed or
        // different latest dialog counts as no success.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtContinue) != null;
    }

    @Test
    public void pagesListTheirCategoryAndOwnImageTilesOpenTheCroppers() throws Exception {
        // NATURE lists three wallpapers.
        assertEquals(3, items(page("NATURE")).size());

        // TOPPICS lists two items. The first is the own-image tile, marked typeToppics, whose
        // thumbnail is served at images/toppics.png.
        WallpaperFragment toppics = page("TOPPICS");
        WallpaperItem tile = items(toppics).get(0);
        assertEquals(2, items(toppics).size());
        assertEquals(AppConstants.typeToppics, tile.wallpaperType);
        assertEquals(StartApp.server.url("images/toppics.png"), tile.imageSmall);
        // Tapping that tile opens the image picker, and the picked image goes to the still
        // cropper. The PARALLAX own-image tile below does the same with the parallax cropper.
        tap(toppics, R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        assertEquals(CropperActivitiy4kWalls.class.getName(), pickImage().getComponent().getClassName());

        WallpaperFragment parallax = page("PARALLAX");
        assertEquals(StartApp.server.url("images/parallax_own.png"), items(parallax).get(0).imageSmall);
        tap(parallax, R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        assertEquals(ParallaxCropperActivitiy4kWalls.class.getName(), pickImage().getComponent().getClassName());
    }

    @Test
    public void stillOpensItsDetailsAndTheHeartAddsAndRemovesTheFavourite() throws Exception {
        WallpaperFragment nature = page("NATURE");
        WallpaperItem first = items(nature).get(0);
        // A still item starts its details screen and passes the whole WallpaperItem as the
        // serializable wallpapersClass extra; the test matches it by imageId.
        tap(nature, R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        Intent details = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StaticWallpaperDetailsActivity4kWalls.class.getName(), details.getComponent().getClassName());
        assertEquals(first.imageId, ((WallpaperItem) details.getSerializableExtra("wallpapersClass")).imageId);

        // A separate FavoriteDatabase on the same context sees what the heart button writes, so
        // two taps on the same heart give on, then off.
        FavoriteDatabase favourites = new FavoriteDatabase(dashboard);
        tap(nature, R.id.rvCategoryWallpaper, 0, R.id.button_home_fav);
        assertTrue(favourites.isFavorite(first.imageId));
        tap(nature, R.id.rvCategoryWallpaper, 0, R.id.button_home_fav);
        assertFalse(favourites.isFavorite(first.imageId));
    }

    @Test
    public void videoDownloadsWithProgressThenTheChooserSetsIt() throws Exception {
        // The still is set first, so that the last assertion can show the live chooser left it in
        // place.
        Bitmap still = stillWallpaper();
        tap(page("VIDEO"), R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        // The video tile first shows a download dialog with a progress view, then opens the
        // chooser for LiveWallpaperService4kWalls.
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.findViewById(R.id.video_download_progress) != null && download.isShowing());
        userSets(dashboard, LiveWallpaperService4kWalls.class);

        // After the chooser result, several things must hold: the clip has the served file's
        // length, its path and the item id "201" are stored in default preferences, the progress
        // dialog is closed and the success dialog is up.
        File clip = new File(VIDEO_DIR, "clip.mp4");
        assertEquals(new File("stubs/catalogue/video/clip.mp4").length(), clip.length());
        assertEquals(clip.getPath(), prefs.getString("SELECTED_VIDEO_WALLPAPER_PATH", null));
        assertEquals("201", prefs.getString(AppConstants.SELECTED_WALLPAPER_PREF, null));
        assertFalse(download.isShowing());
        assertTrue(successShown());
        assertTrue(kept(still));
    }

    @Test
    public void leftEmptyVideoIsDownloadedAgainAndTheCompleteOneIsReused() throws Exception {
        // An empty clip.mp4 left in the directory must not count as downloaded. The tap downloads
        // the clip again, and the file grows to the served length.
        VIDEO_DIR.mkdirs();
        File clip = new File(VIDEO_DIR, "clip.mp4");
        clip.createNewFile();
        WallpaperFragment video = page("VIDEO");
        tap(video, R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        userSets(dashboard, LiveWallpaperService4kWalls.class);
        assertEquals(new File("stubs/catalogue/video/clip.mp4").length(), clip.length());

        // Closing the success dialog first makes the next latest dialog the one from the second
        // tap. With the file now complete, that dialog has no progress view and the existing path
        // is reused.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtContinue).performClick();
        tap(video, R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.video_download_progress));
        userSets(dashboard, LiveWallpaperService4kWalls.class);
        assertEquals(clip.getPath(), prefs.getString("SELECTED_VIDEO_WALLPAPER_PATH", null));
    }

    @Test
    public void waterTouchAndParallaxItemsDownloadThenTheirChoosersSetThem() throws Exception {
        Bitmap still = stillWallpaper();
        // WATER TOUCH downloads water1.png into the video directory and, once the ripple service
        // is set, stores that path under ripple_image_url_default.
        tap(page("WATER TOUCH"), R.id.rvCategoryWallpaper, 0, R.id.imgWallpaper);
        userSets(dashboard, RippleEffectWallpaperService4kWalls.class);
        assertTrue(successShown());
        File water = new File(VIDEO_DIR, "water1.png");
        assertEquals(new File("stubs/catalogue/images/water1.png").length(), water.length());
        assertEquals(water.getPath(), prefs.getString("ripple_image_url_default", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtContinue).performClick();

        // Position 1 is used because position 0 of PARALLAX is the own-image tile. Its image path
        // is stored under SELECTED_PARALLEX_IMAGE_URL, and the dashboard's static parallax
        // settings row becomes visible.
        tap(page("PARALLAX"), R.id.rvCategoryWallpaper, 1, R.id.imgWallpaper);
        userSets(dashboard, ParallexLiveWallpaperService4kWalls.class);
        assertTrue(successShown());
        assertEquals(new File(VIDEO_DIR, "parallax1.png").getPath(), prefs.getString("SELECTED_PARALLEX_IMAGE_URL", null));
        assertEquals(View.VISIBLE, DashboardActivity4kWalls.parallaxSettingLayout.getVisibility());
        assertTrue(kept(still));
    }

    @Test
    public void doubleWallpaperSetsTheLockImageThenTheHomeImage() throws Exception {
        // Double wallpapers sit in their own grid, rvDoubleWallpaper, and use no chooser; the
        // success dialog alone marks that both images are set.
        tap(page("DOUBLE WALLPAPER"), R.id.rvDoubleWallpaper, 0, R.id.imgWallpaper);
        StartApp.await(WallpaperFragmentTest::successShown);
        // Each set bitmap is checked by one pixel: the centre of what was set must match pixel
        // (32, 48) of its source file, so the set size may differ from the source.
        Bitmap lock = ShadowWallpaperManagerLite.bitmaps.get(WallpaperManager.FLAG_LOCK);
        Bitmap home = ShadowWallpaperManagerLite.bitmaps.get(WallpaperManager.FLAG_SYSTEM);
        assertEquals(BitmapFactory.decodeStream(new FileInputStream("stubs/catalogue/images/double_lock.png")).getPixel(32, 48), lock.getPixel(lock.getWidth() / 2, lock.getHeight() / 2));
        assertEquals(BitmapFactory.decodeStream(new FileInputStream("stubs/catalogue/images/double_home.png")).getPixel(32, 48), home.getPixel(home.getWidth() / 2, home.getHeight() / 2));
    }

    @Test
    public void edgeLightToggleWritesDefaultsSetsTheBorderServiceAndTurnsItOff() throws Exception {
        // The status icon's first tap stores 45 as the border size in the named preference file.
        // It then asks for the border service through the chooser and finally opens the border
        // settings screen with type NEW_BORDER.
        View root = page("EDGE LIGHT").getView();
        TextView status = root.findViewById(R.id.txtBorderLightStatus);
        root.findViewById(R.id.imgBorderCategoryStatus).performClick();
        SharedPreferences border = dashboard.getSharedPreferences("com.obvenex.autowallpaperchanger", Context.MODE_PRIVATE);
        assertEquals(45, border.getInt("com.obvenex.autowallpaperchanger.bordersize", 0));
        userSets(dashboard, BorderlightWallpaperService4kWalls.class);
        Intent settings;
        // As in pickImage, intents without a component are skipped to reach the settings screen.
        do {
            settings = shadowOf(dashboard).getNextStartedActivity();
        } while (settings.getComponent() == null);
        assertEquals(BorderSettingsActivity4kWalls.class.getName(), settings.getComponent().getClassName());
        assertEquals("NEW_BORDER", settings.getStringExtra("type"));
        // The label switches to the enabled text only after the service is set.
        assertEquals(dashboard.getString(R.string.category_border_enable), status.getText().toString());

        // A second tap turns the border off. The shadow's live wallpaper info is cleared,
        // border_animation_status becomes NO and the label shows the disabled text.
        root.findViewById(R.id.imgBorderCategoryStatus).performClick();
        assertNull(ShadowWallpaperManagerLite.info);
        assertEquals("NO", prefs.getString("border_animation_status", null));
        assertEquals(dashboard.getString(R.string.category_border_disable), status.getText().toString());
    }
}
