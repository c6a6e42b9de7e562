/*
 * Tests the video detail screen: the preview player's lifecycle, the favourite, music and share
 * actions, and applying the downloaded video as a live wallpaper. A second test serves the clip
 * with no Content-Length and checks that the screen still downloads the full file before applying
 * it. serveWithoutLength is also used by the still detail tests in this package.
 */
package com.obvenex.autowallpaperchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.wallpaper.db.FavoriteDatabase;
import app.wallpaper.ui.WallpaperFragmentTest;
import app.helpers.AppConstants;

import catalogue.CatalogueServer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.StartApp;
import com.obvenex.autowallpaperchanger.utils.LiveWallpaperService4kWalls;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import model.WallpaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivity4kWallsTest {
    /** Serves the file at any path chunked, with no Content-Length header. */
    static HttpServer serveWithoutLength(String file) throws Exception {
        // The whole file is read into memory once, and every request receives the same bytes
        // whatever its path.
        byte[] body = Files.readAllBytes(Paths.get(file));
        // Port 0 makes the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 in sendResponseHeaders makes HttpServer use chunked transfer encoding
            // with no Content-Length header; -1 would mean no body at all.
            exchange.sendResponseHeaders(200, 0);
            // Closing the body stream ends the chunked response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void previewsTogglesFavouriteMusicSharesAndAppliesTheDownloadedVideo() throws Exception {
        CatalogueServer server = CatalogueServer.start();
        // The video folder is emptied so the apply step has to download the clip.
        WallpaperFragmentTest.clearVideoDir();
        WallpaperItem video = FavoriteWallpaperActivity4kWallsTest.item("201", 1, server.url("images/video1.png"), server.url("video/clip.mp4"));
        Intent intent = new Intent().putExtra("wallpapersClass", video);
        ActivityController<WallpaperDetailActivity4kWalls> controller = Robolectric.buildActivity(WallpaperDetailActivity4kWalls.class, intent).setup();
        WallpaperDetailActivity4kWalls screen = controller.get();
        // Paused and resumed without a stop (a translucent chooser): the old player is released.
        SimpleExoPlayer first = screen.player;
        controller.pause().resume();
        // The old player is back to idle, and the view now holds the screen's current player,
        // playing the item's video URL.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals(screen.player, ((PlayerView) screen.findViewById(R.id.video_view)).getPlayer());
        assertEquals(Uri.parse(video.videoUrl), screen.player.getCurrentMediaItem().playbackProperties.uri);
        // The title is filled asynchronously, so the looper is idled until it has text.
        StartApp.await(() -> screen.titleText.getText().length() > 0);
        assertEquals("Title 201", screen.titleText.getText().toString());

        screen.favoriteFab.performClick();
        assertTrue(new FavoriteDatabase(screen).isFavorite("201"));
        assertEquals(screen.getString(R.string.added_fav), screen.favoriteText.getText().toString());
        // The share label stays invisible until rootLiveFab is clicked.
        assertEquals(View.INVISIBLE, screen.shareText.getVisibility());
        screen.rootLiveFab.performClick();
        assertEquals(View.VISIBLE, screen.shareText.getVisibility());

        screen.musicFab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals("YES", prefs.getString("music_status", null));
        assertEquals(screen.getString(R.string.disable_music), screen.musicText.getText().toString());

        screen.shareFab.performClick();
        // Share is started for a result, as a chooser wrapping an ACTION_SEND intent.
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The current still is captured before applying, so kept(still) can compare against it
        // afterwards.
        Bitmap still = WallpaperFragmentTest.stillWallpaper();
        screen.actionText.performClick();
        WallpaperFragmentTest.userSets(screen, LiveWallpaperService4kWalls.class);
        assertTrue(WallpaperFragmentTest.kept(still));
        // The downloaded clip in the video folder must have the full source length.
        assertEquals(new File("stubs/catalogue/video/clip.mp4").length(), new File(WallpaperFragmentTest.VIDEO_DIR, "clip.mp4").length());
        // After applying, the action label reads wallpaper_activated, and the video's id is stored
        // as the selected wallpaper.
        assertEquals(screen.getString(R.string.wallpaper_activated), screen.actionText.getText().toString());
        assertEquals("201", prefs.getString(AppConstants.SELECTED_WALLPAPER_PREF, null));
        assertTrue(WallpaperFragmentTest.successShown());
        server.stop();
    }

    @Test
    public void withNoLengthFromTheServerApplyDownloadsInsteadOfSettingTheEmptyFile() throws Exception {
        HttpServer chunked = serveWithoutLength("stubs/catalogue/video/clip.mp4");
        WallpaperFragmentTest.clearVideoDir();
        // The image URL is empty; only the video URL points to the chunked server.
        WallpaperItem video = FavoriteWallpaperActivity4kWallsTest.item("202", 1, "", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/clip.mp4");
        WallpaperDetailActivity4kWalls screen = Robolectric.buildActivity(WallpaperDetailActivity4kWalls.class, new Intent().putExtra("wallpapersClass", video)).setup().get();
        StartApp.await(() -> screen.titleText.getText().length() > 0);
        // With no length from the server, videoContentLength stays -1.
        assertEquals(-1, screen.videoContentLength);

        screen.actionText.performClick();
        WallpaperFragmentTest.userSets(screen, LiveWallpaperService4kWalls.class);
        // Even with no length to compare, the file that ends up in place is the full clip, not an
        // empty one.
        assertEquals(new File("stubs/catalogue/video/clip.mp4").length(), new File(WallpaperFragmentTest.VIDEO_DIR, "clip.mp4").length());
        chunked.stop(0);
    }
}
