package com.obvenex.autowallpaperchanger.parallex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.helpers.PrefsHelper;

/*
 * Parallax live wallpaper: draws the image stored under SELECTED_PARALLEX_IMAGE_URL, larger than
 * the screen by "range" pixels on each side, and shifts it by up to "range" as the phone tilts and,
 * with "scroll" on, as the home screen pages scroll. The image follows a change over about
 * "delay" frames. "power_saver" reads the tilt sensor at the slower UI rate. The keys are the ones
 * ParallexSettingActivity4kWalls writes to the default preferences, with its defaults.
 */
public class ParallexLiveWallpaperService4kWalls extends WallpaperService {

    @Override
    public final Engine onCreateEngine() {
        return new ParallaxEngine();
    }

    public final class ParallaxEngine extends Engine implements SensorEventListener {
        public final Handler handler = new Handler();
        public SurfaceHolder surfaceHolder;
        public SharedPreferences prefs;
        public SensorManager sensorManager;
        public boolean visible;
        public int screenWidth, screenHeight;
        public Bitmap image;
        /** The range the image was scaled for. */
        public int imageRange;
        /** Tilt and page scroll, each -1 to 1; the tilt is measured from the first reading. */
        public float tiltX, tiltY, restX, restY, scroll;
        public boolean hasRest;
        /** The shift drawn, in pixels, easing toward the target. */
        public float offsetX, offsetY;

        public final Runnable drawRunnable = new Runnable() {
            @Override
            public final void run() {
                drawFrame();
            }
        };

        @Override
        public final void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
            Context context = ParallexLiveWallpaperService4kWalls.this;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunnable);
            sensorManager.unregisterListener(this);
        }

        @Override
        public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            screenWidth = width;
            screenHeight = height;
            image = null;
            drawFrame();
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            sensorManager.unregisterListener(this);
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                hasRest = false;
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    sensorManager.registerListener(this, sensor, prefs.getBoolean("power_saver", true)
                            ? SensorManager.SENSOR_DELAY_UI : SensorManager.SENSOR_DELAY_GAME);
                }
                drawFrame();
            }
        }

        @Override
        public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // xOffset runs 0 to 1 over the home screen pages; the middle page draws unshifted.
            scroll = (0.5f - xOffset) * 2;
            drawFrame();
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            if (!hasRest) {
                restX = event.values[0];
                restY = event.values[1];
                hasRest = true;
            }
            // A tilt of about 30 degrees from where the phone was held moves the image the full range.
            tiltX = clamp((event.values[0] - restX) * 2 / SensorManager.GRAVITY_EARTH);
            tiltY = clamp((restY - event.values[1]) * 2 / SensorManager.GRAVITY_EARTH);
            drawFrame();
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public final float clamp(float value) {
            return Math.max(-1f, Math.min(1f, value));
        }

        /** Draws one frame, and posts the next while the image still moves toward its target. */
        public final void drawFrame() {
            handler.removeCallbacks(drawRunnable);
            int range = prefs.getInt("range", 40);
            if (image == null || imageRange != range) {
                loadImage(range);
            }
            float targetX = clamp(tiltX + (prefs.getBoolean("scroll", true) ? scroll : 0)) * range;
            float targetY = tiltY * range;
            float step = 1f / (prefs.getInt("delay", 20) + 1);
            offsetX += (targetX - offsetX) * step;
            offsetY += (targetY - offsetY) * step;

            try {
                Canvas c = surfaceHolder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.BLACK);
                    if (image != null) {
                        c.drawBitmap(image, Math.round((screenWidth - image.getWidth()) / 2f + offsetX),
                                Math.round((screenHeight - image.getHeight()) / 2f + offsetY), null);
                    }
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (visible && (Math.abs(targetX - offsetX) > 0.5f || Math.abs(targetY - offsetY) > 0.5f)) {
                handler.postDelayed(drawRunnable, 16);
            }
        }

        /** Scales the image to cover the screen plus range pixels on each side. */
        public final void loadImage(int range) {
            imageRange = range;
            Bitmap bitmap = BitmapFactory.decodeFile(PrefsHelper.getString(ParallexLiveWallpaperService4kWalls.this, "SELECTED_PARALLEX_IMAGE_URL"));
            if (bitmap == null || screenWidth == 0 || screenHeight == 0) {
                image = bitmap;
                return;
            }
            float scale = Math.max((float) (screenWidth + 2 * range) / bitmap.getWidth(), (float) (screenHeight + 2 * range) / bitmap.getHeight());
            image = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
    }
}
