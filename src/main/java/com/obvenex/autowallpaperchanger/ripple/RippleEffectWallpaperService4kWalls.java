package com.obvenex.autowallpaperchanger.ripple;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.math.Vector3;

import app.wallpaper.WallpaperEngine;
import app.helpers.PrefsHelper;

/*
 * Live wallpaper that shows the chosen image as water: a drop every 4 s at a random point and
 * one wherever the screen is touched.
 */
public class RippleEffectWallpaperService4kWalls extends AndroidLiveWallpaperService {
    /** The listener handed to libGDX, kept so that onDestroy can reach its engine. */
    public final RippleListener listener = new RippleListener();

    @Override
    public void onCreateApplication() {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Without this the backend does not pass touches on to Gdx.input.
        config.getTouchEventsForLiveWallpaper = true;
        initialize(listener, config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // libGDX never calls dispose() on a live wallpaper's listener, so the engine's drop timer
        // is cancelled here, with the service.
        if (listener.engine.timer != null) {
            listener.engine.timer.cancel();
        }
    }

    public final class RippleListener extends ApplicationAdapter {
        public final WallpaperEngine engine = new WallpaperEngine(RippleEffectWallpaperService4kWalls.this);

        @Override
        public void create() {
            Gdx.input.setInputProcessor(new InputAdapter() {
                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    if (engine.surface != null) {
                        engine.surface.dropRipple(engine.backdrop, screenX, screenY);
                    }
                    return true;
                }
            });
        }

        @Override
        public void resize(int width, int height) {
            Vector3 size = engine.createSurface(width, height);
            engine.releaseTexture();
            // The absolute path of the image the apply screens store before starting this service.
            engine.initSurface(size, PrefsHelper.getString(RippleEffectWallpaperService4kWalls.this, "ripple_image_url_default"));
            engine.scheduleRipples();
        }

        @Override
        public void render() {
            engine.render();
        }

        @Override
        public void dispose() {
            engine.releaseTexture();
            if (engine.timer != null) {
                engine.timer.cancel();
            }
        }
    }
}
