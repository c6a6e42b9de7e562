package app.wallpaper;

import a2.h_2;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import config.Configuration2;

import engine.WallpaperCallbacks;
import engine.WallpaperRenderer;

import y1.g_2;
import y1.j_2;

public final class WallpaperEngine implements WallpaperRenderer, WallpaperCallbacks
{
	public final Context context;
	public g_2 backdrop;
	public RippleSurface surface;
	public Configuration2 camera;
	public Timer timer;
	public float elapsedTime = 0.0f;
	public final ArrayList imageQueue = new ArrayList();
	public j_2 texture;
	
	public int frameCount = 0;
	
	public int frameLimit = 0;
	public long lastFrameTime;
	
	public WallpaperEngine(AndroidLiveWallpaperService androidLiveWallpaperService)
	{
		this.context = androidLiveWallpaperService;
	}
	
	public final void releaseTexture()
	{
		if (texture != null)
		{
			if (texture.b != 0)
			{
				if (texture.b != 0)
				{
					l6.a_2.x0.glDeleteTexture(texture.b);
					texture.b = 0;
				}
				texture.g.e();
				if (j_2.h.get(l6.a_2.t0) != null)
				{
					((d2.a_2) j_2.h.get(l6.a_2.t0)).h(texture);
				}
			}
		}
	}
	
	public final void scheduleRipples()
	{
		try
		{
			// Only the first call creates a timer; drops start 4 s later and repeat every 4 s on
			// the timer's own thread.
			if (timer == null)
			{
				timer = new Timer();
				RippleDropTask task = new RippleDropTask(this);
				timer.schedule(task, 4000L, 4000L);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final h_2 createSurface(int width, int height)
	{
		backdrop = null;
		// Below 200 in either dimension no grid is built and backdrop stays null; 1080x1920 gives
		// a 45x80 grid of 24-unit cells.
		if (width < 200 || height < 200)
		{
			return null;
		}
		short cols = (short) (width / 24.0f);
		short rows = (short) (height / 24.0f);
		backdrop = new g_2(cols, rows);
		backdrop.n = 1.0f;
		backdrop.a.e((float) cols / 2.0f, (float) rows / 2.0f, 0.0f);
		float top = backdrop.a.l;
		float zoomFactor = backdrop.h;
		float depth = backdrop.i;
		float ratio = cols;
		float center = rows;
		backdrop.b();
		// The third value becomes the water plane height in initSurface: a.l minus a point one
		// fifth of the way from h toward i.
		return new h_2(ratio, center, top - (zoomFactor + (depth - zoomFactor) / 5.0f));
	}
	
	@Override
	public final void initSurface(h_2 size, String backgroundImagePath)
	{
		try
		{
			float water = size.j;
			// An empty path leaves surface null, so render only clears and drops are skipped; a
			// shader failure caught below has the same result.
			if (!backgroundImagePath.isEmpty())
			{
				final x1.a_2 data = new x1.a_2(new File(backgroundImagePath));
				texture = new j_2(data);
				texture.a(2, 2);
				y1.e_2 glTexture = this.texture;
				glTexture.e = 2;
				glTexture.f = 2;
				y1.d_2 selector = l6.a_2.x0;
				int textureId = glTexture.b;
				int textureType = glTexture.a;
				selector.glBindTexture(textureType, textureId);
				// texture wrap S / T
				l6.a_2.x0.glTexParameteri(textureType, 10242, android.support.v4.media.a_2.e(2));
				l6.a_2.x0.glTexParameteri(textureType, 10243, android.support.v4.media.a_2.e(2));
				surface = new RippleSurface(size.l, (short) (int) water, (short) (int) size.k, this.texture);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final void render()
	{
		l6.a_2.y0.glClear(16384);
		com.badlogic.gdx.backends.android.e_2 graphics = l6.a_2.u0;
		// Falls back to r when t.b() reports zero.
		float deltaTime = graphics.t.b() == 0.0f ? graphics.r : graphics.t.b();
		elapsedTime += deltaTime;
		if (context.getSharedPreferences("APP_PREFS_CONTEXT", Context.MODE_PRIVATE).getBoolean("ENABLE_WALLPAPER_CHANGER", false))
		{
			if (elapsedTime >= 120.0f)
			{
				this.elapsedTime = 0.0f;
				if (imageQueue.isEmpty())
				{
					context.getSharedPreferences("APP_PREFS_CONTEXT", Context.MODE_PRIVATE).getString("APP_IMAGE_INFO", "");
				}
			}
		}
		
		if (surface != null)
		{
			l6.a_2.y0.glActiveTexture(33984);
			l6.a_2.y0.glEnable(3553);
			// bind the background texture
			l6.a_2.x0.glActiveTexture(33984);
			l6.a_2.x0.glBindTexture(texture.a, texture.b);
			RippleSurface ripple = surface;
			// updateMesh then fills the vertices array and re-uploads it rather than writing into
			// a mapped buffer.
			ripple.bufferMapped = false;
			l6.a_2.y0.glDisable(3042);
			l6.a_2.y0.glBlendFunc(770, 771);
			l6.a_2.y0.glLineWidth(1.0f);
			l6.a_2.x0.glClear(16384);
			if (!ripple.settled)
			{
				com.badlogic.gdx.backends.android.e_2 frameGraphics = l6.a_2.u0;
				ripple.accumulator = (frameGraphics.t.b() == 0.0f ? frameGraphics.r : frameGraphics.t.b()) + ripple.accumulator;
				// advance the height field in fixed 0.028 s steps
				while (ripple.accumulator > 0.028f)
				{
					// Waits while dropRipple on the timer thread is writing velocities.
					while (ripple.inHit)
					{
						ripple.bufferMapped = false;
					}
					for (int row = 0; row <= ripple.rows; row++)
					{
						for (int col = 0; col <= ripple.cols; col++)
						{
							if (col > 0 && col < ripple.cols && row > 0 && row < ripple.rows)
							{
								float[] next = ripple.velocities[col];
								float[][] heights = ripple.heights;
								float horizontal = heights[col - 1][row] + heights[col + 1][row];
								float[] column = heights[col];
								// Half the four-neighbour sum minus the older value; border cells
								// are only damped, never propagated.
								next[row] = (horizontal + column[row + 1] + column[row - 1]) / 2.0f - next[row];
							}
							ripple.velocities[col][row] *= 0.9f;
						}
					}
					float[][] swap = ripple.velocities;
					ripple.velocities = ripple.heights;
					ripple.heights = swap;
					ripple.accumulator -= 0.028f;
				}
				// The leftover fraction blends the two buffers: 0.07 s gives two steps and alpha
				// 0.014 / 0.028 = 0.5.
				ripple.updateMesh(ripple.accumulator / 0.028f);
			} else
			{
				// With one step already banked, the first frame after a drop advances at least
				// once.
				ripple.accumulator = 0.028f;
			}
			l6.a_2.y0.glActiveTexture(33984);
			l6.a_2.y0.glEnable(3553);
			z1.d_2 shader = ripple.shader;
			shader.a();
			l6.a_2.y0.glUseProgram(shader.k);
			int matrixLocation = shader.c("u_projectionViewMatrix");
			shader.a();
			l6.a_2.y0.glUniformMatrix4fv(matrixLocation, 1, false, backdrop.f.j, 0);
			shader.a();
			l6.a_2.y0.glUniform4f(shader.c("u_color"), 1.0f, 1.0f, 1.0f, 1.0f);
			shader.e(1, "u_texture");
			shader.e(0, "u_texture0");
			ripple.mesh.a(shader);
			l6.a_2.y0.glUseProgram(0);
		}
	}
}
