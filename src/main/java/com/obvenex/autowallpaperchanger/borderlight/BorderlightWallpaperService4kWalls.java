/*
 * Runs a live wallpaper that draws a rotating multicolour border along the screen edge, with
 * rounded corners and an optional top notch, over an optional tinted image. onSurfaceChanged
 * builds the paints and the border outline from shared preferences. It also registers a listener
 * that rebuilds the outline or reloads the image when settings change. Becoming visible starts a
 * loop in which drawFrame draws one frame and reposts itself to the engine's handler, and hiding
 * or destroying the engine removes it. Border width, image saturation and brightness blend from
 * lock-screen to home-screen values as the keyguard goes away.
 */
package com.obvenex.autowallpaperchanger.borderlight;

import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import com.obvenex.autowallpaperchanger.R;

import java.io.File;

/*
 * Live wallpaper that draws an animated sweep-gradient border around the
 * screen, optionally over a user-selected image.
 */
public class BorderlightWallpaperService4kWalls extends WallpaperService {
    /**
     * This is 300 ms. drawFrame measures the border's growth from this long after the wallpaper
     * becomes visible, so until then the growth time stays clamped at 0 and no border is drawn.
     */
    private static final long VISIBILITY_CHANGE_DELAY = 300000000L; // nanoseconds

    @Override
    public final Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public final class WallpaperEngine extends Engine {
        /**
         * This handler carries the frame loop: drawRunnable is posted here on becoming visible,
         * and drawFrame reposts it after each frame.
         */
        public final Handler handler = new Handler();
        public SurfaceHolder surfaceHolder;
        public boolean visible;
        public SharedPreferences prefs;
        public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

        public Paint fillPaint, strokePaint, imagePaint;
        /**
         * saturationMatrix is rebuilt each frame as a saturation step followed by scaleMatrix's
         * per-channel scale, and the result becomes imagePaint's colour filter.
         */
        public ColorMatrix saturationMatrix, scaleMatrix;
        public Path borderPath;
        /**
         * This is an inverse-filled copy of borderPath. Filled black, it hides everything outside
         * the border outline, including the outer half of the stroke.
         */
        public Path clipPath;
        public SweepGradient gradient;
        /**
         * This is true in landscape, where screenWidth and screenHeight still hold the portrait
         * size and drawFrame rotates the canvas to match.
         */
        public boolean rotated;
        public int screenWidth;
        public int screenHeight;
        /**
         * nanoTime of the moment the wallpaper last became visible. It is the start point for the
         * border growth and for the quick-unlock test.
         */
        public long visibleSince = 0L;
        /**
         * This flag is set only on becoming visible. True means the wallpaper appeared already
         * unlocked, so getTransitionProgress returns 1 at once and no fade runs.
         */
        public boolean unlocked;
        /**
         * nanoTime of the last locked-to-unlocked change seen by updateKeyguardState. It is reset
         * to 0 when the wallpaper becomes visible while unlocked.
         */
        public long unlockTime = 0L;
        public boolean keyguardLocked;
        /**
         * This is null when the image file is absent or fails to decode, and drawFrame then skips
         * the image.
         */
        public Bitmap image;

        public WallpaperEngine() {
        }

        public final Runnable drawRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    // drawFrame catches its own exceptions before it reposts. A failing frame
                    // therefore stops the loop until the next visibility change posts the runnable
                    // again.
                    drawFrame(WallpaperEngine.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public final void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // The queued frame and the preference listener are both dropped, so neither runs
            // against a destroyed engine.
            handler.removeCallbacks(drawRunnable);
            if (prefs != null) {
                prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            }
        }

        @Override
        public final WallpaperColors onComputeColors() {
            // The colours reported to the system come from the bg_black drawable, not from the
            // drawn frame.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_black);
            return WallpaperColors.fromBitmap(bitmap);
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                visibleSince = System.nanoTime();
                // The keyguard is read at this point so that unlocked reflects its state at the
                // moment of becoming visible.
                updateKeyguardState();
                unlocked = !keyguardLocked;
                if (unlocked) {
                    unlockTime = 0;
                }
                handler.post(drawRunnable);
            } else {
                // Removing the queued frame ends the loop; drawFrame also returns without
                // reposting if it runs while hidden.
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Context context = BorderlightWallpaperService4kWalls.this;
            try {
                super.onSurfaceChanged(holder, format, width, height);

                // In landscape the sizes are swapped so screenWidth and screenHeight always
                // describe portrait. For example, a 2400x1080 surface gives 1080 wide and 2400
                // high.
                if (context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    screenWidth = height;
                    screenHeight = width;
                    rotated = true;
                } else {
                    screenWidth = width;
                    screenHeight = height;
                    rotated = false;
                }

                // This black fill paints clipPath, masking the screen outside the border outline.
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(Color.BLACK);

                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.WHITE);

                imagePaint = new Paint();
                imagePaint.setColor(Color.WHITE);
                saturationMatrix = new ColorMatrix();
                scaleMatrix = new ColorMatrix();
                // Both matrices start as identity, so this first filter leaves image colours
                // unchanged until drawFrame sets them.
                saturationMatrix.postConcat(scaleMatrix);
                imagePaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));

                // The colours are evenly spaced around the screen centre because the positions are
                // null. Repeating blue at the end joins the sweep where it wraps.
                gradient = new SweepGradient(
                        screenWidth / 2, screenHeight / 2,
                        new int[]{Color.BLUE, Color.RED, Color.GREEN, Color.BLUE},
                        null
                );
                strokePaint.setShader(gradient);

                prefs = context.getSharedPreferences("com.obvenex.autowallpaperchanger", Context.MODE_PRIVATE);
                // Each surface change registers a new listener below, so the one from the last
                // change goes first.
                prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
                // Kept in a field: the preferences hold their listeners only weakly, so an
                // unreferenced one is collected and the settings stop reaching the wallpaper.
                prefsListener =
                        new SharedPreferences.OnSharedPreferenceChangeListener() {
                            @Override
                            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                                Log.e("this.listener", "this.listener" + key + "_" + prefs.getBoolean("com.obvenex.autowallpaperchanger.hasnewimage", false));
                                // The eight shape keys rebuild the outline. Every other key,
                                // including border size and image settings, clears the new-image
                                // flag and reloads the image file.
                                if (key.equals("com.obvenex.autowallpaperchanger.enablenotch") ||
                                        key.equals("com.obvenex.autowallpaperchanger.radiustop") ||
                                        key.equals("com.obvenex.autowallpaperchanger.radiusbottom") ||
                                        key.equals("com.obvenex.autowallpaperchanger.notchwidth") ||
                                        key.equals("com.obvenex.autowallpaperchanger.notchheight") ||
                                        key.equals("com.obvenex.autowallpaperchanger.notchradiustop") ||
                                        key.equals("com.obvenex.autowallpaperchanger.notchradiusbottom") ||
                                        key.equals("com.obvenex.autowallpaperchanger.notchfullnessbottom")) {
                                    synchronized (this) {
                                        buildBorderPath();
                                    }
                                } else {
                                    Log.e("May be", key.equals("com.obvenex.autowallpaperchanger.hasnewimage") && prefs.getBoolean("com.obvenex.autowallpaperchanger.hasnewimage", false) ? "hhhaha" : "hhhaha11111");
                                    prefs.edit().putBoolean("com.obvenex.autowallpaperchanger.hasnewimage", false).apply();
                                    loadImage();
                                }

                            }
                        };
                prefs.registerOnSharedPreferenceChangeListener(prefsListener);

                // The outline and image are also built here, because the listener fires only on
                // later changes.
                buildBorderPath();
                loadImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void loadImage() {
            Context context = getApplicationContext();
            // The image is always read from the fixed file autowallpaperchanger.png in the app
            // files directory, so a new image must be saved there for a reload to pick it up.
            File file = new File(context.getFilesDir() + File.separator + "autowallpaperchanger.png");

            Bitmap bitmaps = null;
            if (file.exists()) {
                String path = context.getFilesDir() + "";
                String pathName = path + File.separator + "autowallpaperchanger.png";
                Log.e("Selected_Image_111", pathName + "_");
                bitmaps = BitmapFactory.decodeFile(path + File.separator + "autowallpaperchanger.png");
            }
            // This is assigned even when the file is missing, which drops any previously loaded
            // image.
            image = bitmaps;
        }

        public final void updateKeyguardState() {
            try {
                KeyguardManager keyguardManager = (KeyguardManager)
                        getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                // Only the locked-to-unlocked change stamps unlockTime. This method must be
                // polled, as drawFrame does every frame, for the fade to start on time.
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    keyguardLocked = true;
                } else if (keyguardLocked) {
                    keyguardLocked = false;
                    unlockTime = System.nanoTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void buildBorderPath() {
            try {
                // Radii and notch sizes are stored as integers in canvas units. Notch width is
                // stored as half the width, hence it is doubled. Bottom fullness is a 0 to 100
                // percentage, scaled to 0 to 1.
                float tr = (float) prefs.getInt("com.obvenex.autowallpaperchanger.radiustop", 0);
                float br = (float) prefs.getInt("com.obvenex.autowallpaperchanger.radiusbottom", 0);
                float notchHeight = (float) prefs.getInt("com.obvenex.autowallpaperchanger.notchheight", 0);
                float notchWidth = (float) (prefs.getInt("com.obvenex.autowallpaperchanger.notchwidth", 0) * 2);
                float notchRadiusTop = (float) prefs.getInt("com.obvenex.autowallpaperchanger.notchradiustop", 0);
                float notchRadiusBottom = (float) prefs.getInt("com.obvenex.autowallpaperchanger.notchradiusbottom", 0);
                float notchFullnessBottom = (float) prefs.getInt("com.obvenex.autowallpaperchanger.notchfullnessbottom", 0) / 100f;

                // With the -1 offsets below, the outline runs from -1 to screenWidth+1 across and
                // from -1 to screenHeight+1 down. On a 1080-wide screen that is -1 to 1081, so
                // each edge sits one pixel past the screen.
                int sw = screenWidth + 2; // +2 because right and bottom offscreen too
                int sh = screenHeight + 2;

                float top = 0;
                float right = sw;

                top -= 1;
                right -= 1;

                // This is the straight top length between the corner arcs. When a notch is drawn,
                // the remainder is split equally on either side, which centres the notch.
                float totalWidth = sw - (tr * 2);
                float thisWidth = totalWidth - notchWidth;
                float thisHalfWidth = thisWidth / 2;

                borderPath = new Path();
                // The outline goes right to left along the top from the top-right corner, then
                // down the left side, along the bottom, and back up the right side.
                borderPath.moveTo(right, top + tr); // right arc start
                borderPath.rQuadTo(0, -tr, -tr, -tr);

                // The notch is drawn only in portrait and only when it is enabled.
                if (!rotated && prefs.getBoolean("com.obvenex.autowallpaperchanger.enablenotch", false)) {
                    borderPath.rLineTo(-thisHalfWidth + notchRadiusTop, 0);
                    borderPath.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);
                    // This is the straight side of the notch: its depth minus both corner radii.
                    // For example, depth 80 with radii 20 and 30 leaves 30.
                    borderPath.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);
                    // Fullness slides this corner's control point between (-r, 0) at 0 and (0, r)
                    // at 1, relative to the corner start. At 1 it is an ordinary rounded corner.
                    borderPath.rQuadTo(-(notchRadiusBottom * (1 - notchFullnessBottom)), (notchRadiusBottom * notchFullnessBottom),
                            -notchRadiusBottom, notchRadiusBottom);
                    // This is the notch floor: the full notch width minus the two lower corner
                    // radii.
                    borderPath.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
                    borderPath.rQuadTo(-(notchRadiusBottom * notchFullnessBottom), -(notchRadiusBottom * (1 - notchFullnessBottom)),
                            -notchRadiusBottom, -notchRadiusBottom);
                    borderPath.rLineTo(0, -notchHeight + notchRadiusBottom + notchRadiusTop);
                    borderPath.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
                    borderPath.rLineTo(-thisHalfWidth + notchRadiusTop, 0);
                } else {
                    borderPath.rLineTo(-totalWidth, 0); // top
                }

                borderPath.rQuadTo(-tr, 0, -tr, tr); // left arc start
                borderPath.rLineTo(0, sh - tr - br); // left
                borderPath.rQuadTo(0, br, br, br); // bottom arc start
                borderPath.rLineTo(sw - br - br, 0); // bottom
                borderPath.rQuadTo(br, 0, br, -br); // right arc end
                borderPath.rLineTo(0, -(sh - tr - br)); // right
                borderPath.close();

                clipPath = new Path(borderPath);
                // INVERSE_EVEN_ODD fills everything outside the closed outline, so filling
                // clipPath masks the corners and the notch.
                clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final float getTransitionProgress() {
            // The elapsed time in milliseconds since the last unlock is used only in the fade
            // branch below.
            long timeSinceKeyguardPop = (System.nanoTime() - unlockTime) / 1000000;
            float progress;
            if (keyguardLocked) {
                // Fully transparent on the keyguard.
                progress = 0;
            } else if (unlocked) {
                // Fully opaque if the keyguard has disappeared.
                progress = 1;
            } else {
                // The fade takes 120 ms if the keyguard went away within 200 ms of becoming
                // visible, and 500 ms otherwise. For example, unlocking 2 s after appearing gives
                // progress 0.5 at 250 ms and 1 from 500 ms on.
                if (unlockTime - visibleSince < 200000000L) {
                    // Did not linger at all in the keyguard, transition truly quickly.
                    progress = timeSinceKeyguardPop / 120f;
                } else {
                    // Linger for some time before fading away the image.
                    progress = timeSinceKeyguardPop / 500f;
                }

                progress = Math.min(1, progress);
            }

            return progress;
        }
    }

    /**
     * This method takes all its state from the engine and draws exactly one frame per call.
     */
    public static void drawFrame(WallpaperEngine engine) {
        try {
            Paint strokePaint = engine.strokePaint;
            Path borderPath = engine.borderPath;
            Path clipPath = engine.clipPath;


            // Returning here skips the repost at the end, which ends the frame loop.
            if (!engine.visible) {
                return;
            }

            engine.updateKeyguardState();

            // Each canvas locked here is released and shown by unlockCanvasAndPost near the end of
            // the frame.
            Canvas c = engine.surfaceHolder.getSurface().lockHardwareCanvas();
            if (engine.rotated) {
                // Rotating by -90 and then shifting down by screenWidth maps a portrait point (x,
                // y) to (y, screenWidth - x), so the portrait outline fills the landscape surface.
                Matrix m = new Matrix();
                m.preRotate(-90);
                m.postTranslate(0, engine.screenWidth);
                c.setMatrix(m);
            }

            // milliseconds since the border animation started
            int now = (int) ((System.nanoTime() - (engine.visibleSince + VISIBILITY_CHANGE_DELAY))
                    / 1000000);

            // clamp to [0,1000]
            int growTime = Math.max(Math.min(now, 1000), 0);

            // Width blends from the lock-screen size to the home-screen size by transition
            // progress. The overshoot curve over growTime then grows it from 0 and briefly past
            // the target. For example, sizes 10 and 30 at progress 0.5 give 20, reached once
            // growTime hits 1000.
            float borderSize = engine.prefs.getInt("com.obvenex.autowallpaperchanger.bordersize", 20);
            float lockscreenBorderSize = engine.prefs.getInt("com.obvenex.autowallpaperchanger.bordersizelockscreen", 20);
            borderSize = lockscreenBorderSize + ((borderSize - lockscreenBorderSize) * engine.getTransitionProgress());
            borderSize = new OvershootInterpolator().getInterpolation(growTime / 1000f) * borderSize;

            // The whole surface is cleared each frame, so nothing from the previous frame remains.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (engine.image != null && engine.prefs.getBoolean("com.obvenex.autowallpaperchanger.enableimage", false)) {
                // Integer division centres the image in the portrait frame. A larger image gets
                // negative offsets and is cropped about evenly on both sides.
                float imageLeft = (engine.screenWidth - engine.image.getWidth()) / 2;
                float imageTop = (engine.screenHeight - engine.image.getHeight()) / 2;

                // Saturation is 1 minus the desaturation percentage, so 100 gives grey and 0 gives
                // full colour. The visibility percentage scales the RGB channels toward black
                // while alpha stays at 1.
                float desaturationLocked = 1 - (float) engine.prefs.getInt("com.obvenex.autowallpaperchanger.imagedesaturationlocked", 50) / 100f; //0 to 1
                float desaturationUnlocked = 1 - (float) engine.prefs.getInt("com.obvenex.autowallpaperchanger.imagedesaturationunlocked", 50) / 100f;
                float visibilityLocked = (float) engine.prefs.getInt("com.obvenex.autowallpaperchanger.imagevisibilitylocked", 50) / 100f; //0 to 1
                float visibilityUnlocked = (float) engine.prefs.getInt("com.obvenex.autowallpaperchanger.imagevisibilityunlocked", 50) / 100f;
                // This blends like the border size. For example, locked 20 and home 80 at progress
                // 0.5 give 0.5.
                visibilityUnlocked = visibilityLocked + ((visibilityUnlocked - visibilityLocked) * engine.getTransitionProgress());

                // setSaturation resets the matrix, so appending the scale afterwards does not
                // build up across frames.
                engine.saturationMatrix.setSaturation(desaturationLocked + ((desaturationUnlocked - desaturationLocked) * engine.getTransitionProgress()));
                engine.scaleMatrix.setScale(visibilityUnlocked, visibilityUnlocked, visibilityUnlocked, 1.0f);
                engine.saturationMatrix.postConcat(new ColorMatrix(engine.scaleMatrix));
                engine.imagePaint.setColorFilter(new ColorMatrixColorFilter(engine.saturationMatrix));
                c.drawBitmap(engine.image, imageLeft, imageTop, engine.imagePaint);
            }

            // The angle in degrees is the elapsed time divided by (21 - cyclespeed)^1.3.
            // Cyclespeed 10 gives about 22.6 ms per degree, a full turn in about 8 s, and 20 gives
            // one degree per ms.
            float rotationDegrees = (float) (now / Math.pow(21 - engine.prefs.getInt("com.obvenex.autowallpaperchanger.cyclespeed", 10), 1.3));
            Matrix m = new Matrix();
            m.preRotate(rotationDegrees, engine.screenWidth / 2, engine.screenHeight / 2);
            // Rotating the shader, not the path, makes the colours circle while the outline stays
            // still.
            engine.gradient.setLocalMatrix(m);

            strokePaint.setStrokeWidth(borderSize);
            // A stroke width of 0 would draw a hairline, so the stroke is skipped until the border
            // has grown.
            if (borderSize > 0.001f) {
                c.drawPath(borderPath, strokePaint);
            }

            // The stroke is centred on the outline, so this black fill covers its outer half as
            // well as everything beyond the outline.
            c.drawPath(clipPath, engine.fillPaint);
            engine.surfaceHolder.getSurface().unlockCanvasAndPost(c);

            // Reposting asks for the next frame right away; the loop runs until it is removed or a
            // frame finds the wallpaper hidden.
            engine.handler.post(engine.drawRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
