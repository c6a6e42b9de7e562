/*
 * Timer job that, while the engine has a ripple surface, drops a ripple at a random screen pixel,
 * picked through the engine's backdrop camera.
 */
package app.wallpaper;

import com.badlogic.gdx.Gdx;

import java.util.Random;
import java.util.TimerTask;

public final class RippleDropTask extends TimerTask
{
	public final WallpaperEngine engine;
	public final boolean running = true;
	
	public RippleDropTask(WallpaperEngine wallpaperEngine)
	{
		this.engine = wallpaperEngine;
	}
	
	@Override
	public final void run()
	{
		if (!this.running)
		{
			return;
		}
		// Printing instead of rethrowing matters, because an exception escaping a TimerTask ends
		// the Timer's thread and stops later drops.
		try
		{
			if (this.engine.surface != null)
			{
				// ripple coordinates
				int x = new Random().nextInt(Gdx.graphics.getWidth());
				int y = new Random().nextInt(Gdx.graphics.getHeight());
				this.engine.surface.dropRipple(this.engine.backdrop, x, y);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
