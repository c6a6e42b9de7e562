package com.obvenex.autowallpaperchanger.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Arrays;

import app.helpers.AppConstants;

/*
 * Auto wallpaper changer: shows the images that DashboardActivity4kWalls downloads for a category,
 * one after another, each for the interval (hours) stored under AppConstants.KEY_DURATION.
 */
public class CategoryAwcWallpaperService4kWalls extends WallpaperService {
    /** The folder DashboardActivity4kWalls.ImageDownloadTask writes "<imageId>.jpg" into. */
    public static final String IMAGE_DIRECTORY = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer";

    @Override
    public final Engine onCreateEngine() {
        return new ChangerEngine();
    }

    public class ChangerEngine extends Engine {
        public final Handler handler = new Handler();
        public SurfaceHolder surfaceHolder;
        public boolean visible;
        public int screenWidth, screenHeight;
        /** Position in the sorted file list, and when (elapsedRealtime) that image came up. */
        public int index;
        public long shownSince = -1;
        public String shownPath;
        public Bitmap image;

        public final Runnable drawRunnable = new Runnable() {
            @Override
            public final void run() {
                drawFrame();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            screenWidth = width;
            screenHeight = height;
            shownPath = null;
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            handler.removeCallbacks(drawRunnable);
            // Also catches up on a change that fell due while the screen was off.
            if (visible) {
                drawFrame();
            }
        }

        /** Moves on when the interval has passed, draws the current image and waits for the next change. */
        public void drawFrame() {
            handler.removeCallbacks(drawRunnable);
            // Both screens offer 24, 12, 6, 3 or 1 hours and start from 24.
            long interval = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getInt(AppConstants.KEY_DURATION, 24) * DateUtils.HOUR_IN_MILLIS;
            long now = SystemClock.elapsedRealtime();
            if (shownSince < 0) {
                shownSince = now;
            } else if (now - shownSince >= interval) {
                index++;
                shownSince = now;
            }

            File[] files = new File(IMAGE_DIRECTORY).listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                index %= files.length;
                String path = files[index].getAbsolutePath();
                if (!path.equals(shownPath)) {
                    image = loadImage(path);
                    shownPath = path;
                }
            } else {
                image = null;
            }

            try {
                Canvas c = surfaceHolder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.BLACK);
                    if (image != null) {
                        c.drawBitmap(image, (screenWidth - image.getWidth()) / 2, (screenHeight - image.getHeight()) / 2, null);
                    }
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (visible) {
                handler.postDelayed(drawRunnable, shownSince + interval - now);
            }
        }

        /** Decodes the file and scales it to cover the screen; null when it cannot be decoded. */
        public Bitmap loadImage(String path) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null || screenWidth == 0 || screenHeight == 0) {
                return bitmap;
            }
            float scale = Math.max((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
    }
}
