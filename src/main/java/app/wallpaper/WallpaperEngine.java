/*
 * Live wallpaper renderer that shows a background image through a rippling grid. createSurface
 * sizes a camera and grid from the screen, initSurface loads the image and builds the
 * RippleSurface from the vector createSurface returns, and render advances the ripple simulation
 * in fixed steps and draws the mesh each frame. scheduleRipples starts a timer whose
 * RippleDropTask pokes the surface every four seconds from another thread, reading the surface and
 * backdrop fields. render uses backdrop.combined, so createSurface must have produced a camera
 * before a surface is drawn.
 */
package app.wallpaper;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import config.Configuration2;

import engine.WallpaperCallbacks;
import engine.WallpaperRenderer;

public final class WallpaperEngine implements WallpaperRenderer, WallpaperCallbacks
{
	public final Context context;
	/**
	 * Set by createSurface and null when the screen is under 200 pixels either way; its viewport
	 * is the grid size, so one world unit is one cell.
	 */
	public OrthographicCamera backdrop;
	public RippleSurface surface;
	public Configuration2 camera;
	public Timer timer;
	/**
	 * Seconds summed from frame deltas; only the 120-second check in render resets it.
	 */
	public float elapsedTime = 0.0f;
	public final ArrayList imageQueue = new ArrayList();
	public Texture texture;
	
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
			texture.dispose();
		}
	}
	
	public final void scheduleRipples()
	{
		try
		{
			// The null check means later calls never start a second timer.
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
	public final Vector3 createSurface(int width, int height)
	{
		backdrop = null;
		if (width < 200 || height < 200)
		{
			return null;
		}
		// One cell per 24 pixels, truncated: a 1080 by 1920 screen gives 45 columns and 80 rows.
		short cols = (short) (width / 24.0f);
		short rows = (short) (height / 24.0f);
		backdrop = new OrthographicCamera(cols, rows);
		backdrop.zoom = 1.0f;
		// Centring the camera on the grid makes world (0,0) to (cols,rows) fill the screen.
		backdrop.position.set((float) cols / 2.0f, (float) rows / 2.0f, 0.0f);
		float cameraZ = backdrop.position.z;
		float nearPlane = backdrop.near;
		float farPlane = backdrop.far;
		backdrop.update();
		// The third value becomes the water plane height in initSurface: position.z minus a point
		// one fifth of the way from near toward far.
		return new Vector3(cols, rows, cameraZ - (nearPlane + (farPlane - nearPlane) / 5.0f));
	}
	
	@Override
	public final void initSurface(Vector3 size, String backgroundImagePath)
	{
		try
		{
			// An empty path builds nothing; any exception, such as an unreadable file or a shader
			// that fails to compile, is printed and surface keeps its previous value.
			if (!backgroundImagePath.isEmpty())
			{
				final FileHandle data = new FileHandle(new File(backgroundImagePath));
				texture = new Texture(data);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
				// size carries columns, rows and water height as returned by createSurface.
				surface = new RippleSurface(size.z, (short) size.x, (short) size.y, this.texture);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final void render()
	{
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		float deltaTime = Gdx.graphics.getDeltaTime();
		elapsedTime += deltaTime;
		// Preferences are read every frame; the 120-second check runs only while
		// ENABLE_WALLPAPER_CHANGER is true.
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
			Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
			Gdx.gl20.glEnable(GL20.GL_TEXTURE_2D);
			// bind the background texture
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			Gdx.gl.glBindTexture(texture.glTarget, texture.getTextureObjectHandle());
			RippleSurface ripple = surface;
			// Forces updateMesh to fill the vertices array and upload it instead of writing the
			// mapped buffer.
			ripple.bufferMapped = false;
			Gdx.gl20.glDisable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl20.glLineWidth(1.0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			if (!ripple.settled)
			{
				// Example: a banked 0.028 plus a 0.07 s frame gives 0.098, which runs three steps
				// and leaves 0.014, so updateMesh gets alpha 0.5.
				ripple.accumulator = Gdx.graphics.getDeltaTime() + ripple.accumulator;
				// advance the height field in fixed 0.028 s steps
				while (ripple.accumulator > 0.028f)
				{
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
								// Each interior cell gets half the sum of its four neighbours in
								// heights minus its own older value; every cell, border included,
								// is then damped by 0.9.
								next[row] = (horizontal + column[row + 1] + column[row - 1]) / 2.0f - next[row];
							}
							ripple.velocities[col][row] *= 0.9f;
						}
					}
					// After the swap, heights holds the new state and velocities the previous one,
					// which is what sample blends.
					float[][] swap = ripple.velocities;
					ripple.velocities = ripple.heights;
					ripple.heights = swap;
					ripple.accumulator -= 0.028f;
				}
				ripple.updateMesh(ripple.accumulator / 0.028f);
			} else
			{
				// Keeping one full step banked means the first frame after a drop runs at least
				// one step whenever its delta is positive.
				ripple.accumulator = 0.028f;
			}
			Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
			Gdx.gl20.glEnable(GL20.GL_TEXTURE_2D);
			ShaderProgram shader = ripple.shader;
			shader.bind();
			shader.setUniformMatrix("u_projectionViewMatrix", backdrop.combined);
			// White leaves texels unchanged, u_texture 1 turns sampling on, and u_texture0 0
			// matches the unit bound above.
			shader.setUniformf("u_color", 1.0f, 1.0f, 1.0f, 1.0f);
			shader.setUniformi("u_texture", 1);
			shader.setUniformi("u_texture0", 0);
			ripple.mesh.render(shader, GL20.GL_TRIANGLES);
			Gdx.gl20.glUseProgram(0);
		}
	}
}
