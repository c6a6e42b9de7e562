/*
 * Gives each wallpaper surface its own MediaPlayer, which plays while the wallpaper is visible,
 * pauses when it is hidden and is released when the surface goes. Each start, pause or release
 * writes PLAYING_STATUS_PREF as 1 or 0 to the default preferences. The newest player is also
 * published through a static field.
 */
package com.obvenex.autowallpaperchanger.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.helpers.AppConstants;
import app.helpers.PrefsHelper;

/*
 * Video live wallpaper: plays the file stored under "SELECTED_VIDEO_WALLPAPER_PATH" in a loop on
 * the wallpaper surface, with sound only when "music_status" is "YES".
 */
public class LiveWallpaperService4kWalls extends WallpaperService {

    /** The player of the last engine created; WallpaperDetailActivity4kWalls restarts it. */
    public static class VideoPlayerHolder {
        /**
         * Static, so it outlives any one engine; it refers only to the player of the most recently
         * created surface.
         */
        public static MediaPlayer player;
    }

    @Override
    public final Engine onCreateEngine() {
        return new VideoEngine();
    }

    public final class VideoEngine extends Engine {
        public MediaPlayer player;

        @Override
        public final void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Context context = LiveWallpaperService4kWalls.this;
            try {
                player = new MediaPlayer();
                VideoPlayerHolder.player = player;
                player.setSurface(holder.getSurface());
                player.setDataSource(PrefsHelper.getString(context, "SELECTED_VIDEO_WALLPAPER_PATH"));
                player.setLooping(true);
                // prepare blocks until the file is ready, and start needs a prepared player. If
                // the engine is not yet visible, playback waits for onVisibilityChanged(true).
                player.prepare();
                if (isVisible()) {
                    play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            try {
                if (visible) {
                    // play re-reads music_status each time, so a changed sound setting takes
                    // effect the next time the wallpaper is shown.
                    play();
                } else if (player != null && player.isPlaying()) {
                    // Only a player that is playing is paused, so the status drops to 0 only when
                    // playback actually stopped here.
                    player.pause();
                    setPlayingStatus(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (player != null) {
                player.release();
                // The static field is cleared only while it still holds this engine's player, so a
                // player from another engine running at the same time, such as a preview, stays
                // published.
                if (VideoPlayerHolder.player == player) {
                    VideoPlayerHolder.player = null;
                }
                player = null;
                setPlayingStatus(0);
            }
        }

        /** Starts or resumes the video with the sound setting as it is now. */
        public final void play() {
            if (player == null) {
                return;
            }
            // Any value other than YES, ignoring case, including a missing key, mutes both
            // channels.
            float volume = PrefsHelper.getString(LiveWallpaperService4kWalls.this, "music_status").equalsIgnoreCase("YES") ? 1f : 0f;
            player.setVolume(volume, volume);
            player.start();
            setPlayingStatus(1);
        }

        public final void setPlayingStatus(int status) {
            // Written to the default preferences, the same store PrefsHelper.getInteger reads,
            // which gives 1 while playing and 0 otherwise.
            PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService4kWalls.this).edit()
                    .putInt(AppConstants.PLAYING_STATUS_PREF, status).apply();
        }
    }
}
