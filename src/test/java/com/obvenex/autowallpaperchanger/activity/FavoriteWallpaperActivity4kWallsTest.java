/*
 * Checks the favourites screen against a local catalogue server. Two favourites, a still and a
 * video, are stored through FavoriteDatabase before the screen is built. The grid is then tapped
 * to open the still's details, to apply the video from an intact cached copy and then from a
 * truncated one, and finally to unlike the still. The video cases depend on the files in
 * WallpaperFragmentTest.VIDEO_DIR and on the preference keys the screen writes.
 */
package com.obvenex.autowallpaperchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.db.FavoriteDatabase;
import app.wallpaper.ui.WallpaperFragmentTest;
import app.helpers.AppConstants;

import catalogue.CatalogueServer;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.StartApp;
import com.obvenex.autowallpaperchanger.utils.LiveWallpaperService4kWalls;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import model.WallpaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteWallpaperActivity4kWallsTest {
    /**
     * Builds a WallpaperItem with one URL for both the small and full image and a title of "Title
     * " + id, so id "201" gives "Title 201". The tests use wallpaperType 0 for stills and 1 for
     * videos.
     */
    static WallpaperItem item(String id, int wallpaperType, String image, String video) {
        WallpaperItem item = new WallpaperItem();
        item.imageId = id;
        item.imageTitle = "Title " + id;
        item.wallpaperType = wallpaperType;
        item.imageSmall = image;
        item.imageUrl = image;
        item.videoUrl = video;
        return item;
    }

    /**
     * The RecyclerView binds its rows asynchronously. StartApp.await idles the main looper until a
     * view holder exists at that position (up to 30 seconds), then the child view with viewId is
     * clicked.
     */
    private static void tap(RecyclerView grid, int position, int viewId) throws Exception {
        StartApp.await(() -> grid.findViewHolderForAdapterPosition(position)).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void listsFavouritesOpensAStillAppliesACachedVideoAndUnlikeRemoves() throws Exception {
        CatalogueServer server = CatalogueServer.start();
        FavoriteDatabase favourites = new FavoriteDatabase(RuntimeEnvironment.getApplication());
        // A still has no video, so an empty string is passed.
        favourites.addFavorite(item("101", 0, server.url("images/nature1.png"), ""));
        favourites.addFavorite(item("201", 1, server.url("images/video1.png"), server.url("video/clip.mp4")));
        assertTrue(favourites.isFavorite("101"));
        // A complete earlier download of the video
        WallpaperFragmentTest.clearVideoDir();
        WallpaperFragmentTest.VIDEO_DIR.mkdirs();
        File cached = new File(WallpaperFragmentTest.VIDEO_DIR, "clip.mp4");
        Files.copy(Paths.get("stubs/catalogue/video/clip.mp4"), cached.toPath());
        // The fixed timestamp is checked again after applying; if it is unchanged, the file was
        // not written again.
        cached.setLastModified(1000000000000L);

        FavoriteWallpaperActivity4kWalls screen = Robolectric.buildActivity(FavoriteWallpaperActivity4kWalls.class, new Intent()).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rvWallpaperList);
        // A count of 2 shows both stored favourites are listed.
        assertEquals(2, grid.getAdapter().getItemCount());

        tap(grid, 0, R.id.imgWallpaper);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(StaticWallpaperDetailsActivity4kWalls.class.getName(), details.getComponent().getClassName());
        assertEquals("101", ((WallpaperItem) details.getSerializableExtra("wallpapersClass")).imageId);
        // The detail intent is cleared so it is not taken for an activity started by the later
        // taps.
        shadowOf(screen).clearNextStartedActivities();

        // The cached video, once its size is known, goes to the chooser untouched.
        Bitmap still = WallpaperFragmentTest.stillWallpaper();
        tap(grid, 1, R.id.imgWallpaper);
        WallpaperFragmentTest.userSets(screen, LiveWallpaperService4kWalls.class);
        assertTrue(WallpaperFragmentTest.kept(still));
        assertEquals(1000000000000L, cached.lastModified());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(cached.getPath(), prefs.getString("SELECTED_VIDEO_WALLPAPER_PATH", null));
        assertEquals("201", prefs.getString(AppConstants.SELECTED_WALLPAPER_PREF, null));
        assertTrue(WallpaperFragmentTest.successShown());

        // A truncated copy is downloaded again before it is set.
        Files.write(cached.toPath(), "partial".getBytes());
        tap(grid, 1, R.id.imgWallpaper);
        WallpaperFragmentTest.userSets(screen, LiveWallpaperService4kWalls.class);
        // After the second apply the file again has the source length, so the truncated copy was
        // replaced by a new download.
        assertEquals(new File("stubs/catalogue/video/clip.mp4").length(), cached.length());

        // The favourite button on row 0 unlikes item 101; the list then shrinks to the single
        // video.
        tap(grid, 0, R.id.button_home_fav);
        assertFalse(favourites.isFavorite("101"));
        assertEquals(1, grid.getAdapter().getItemCount());
        server.stop();
    }
}
