package engine;

/** Draws one frame of a live wallpaper; called on the GL thread. */
public interface WallpaperRenderer
{
	void render();
}
