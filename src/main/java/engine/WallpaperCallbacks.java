package engine;

import com.badlogic.gdx.math.Vector3;

/** Builds the scene for a surface size, then loads the image drawn on it. */
public interface WallpaperCallbacks
{
	Vector3 createSurface(int width, int height);
	
	void initSurface(Vector3 size, String backgroundImagePath);
}
