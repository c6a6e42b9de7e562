/*
 * Draws the background texture on a flat grid mesh of cols by rows cells and fakes water ripples
 * by shifting each vertex's texture coordinates by the slope of a height field. Two (cols+1) by
 * (rows+1) grids, heights and velocities, hold consecutive states of that field. dropRipple adds
 * an impulse to velocities, WallpaperEngine.render steps and swaps the grids, and updateMesh
 * blends the two with an alpha and rewrites positions and texture coordinates. settled is cleared
 * by a drop and set again by updateMesh once every interior slope is within 0.05, which lets
 * render skip stepping. Vertex z is always the water level, and plane lies at that z so picking
 * rays land in grid coordinates.
 */
package app.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import java.nio.FloatBuffer;

public final class RippleSurface
{
	public final Mesh mesh;
	public final Texture texture;
	public ShaderProgram shader;
	
	/**
	 * Five floats per vertex (x, y, z, u, v), row by row with cols+1 vertices per row; updateMesh
	 * fills and uploads it when bufferMapped is false.
	 */
	public final float[] vertices;
	
	public final float offsetX;
	public final float offsetY;
	
	public short cols = 42;
	public short rows = 25;
	
	/**
	 * When true, updateMesh writes straight into the mesh's vertex buffer; when false, it fills
	 * vertices and uploads them with setVertices. render sets it false every frame.
	 */
	public boolean bufferMapped = true;
	public float waveHeight = 0.0f;
	/**
	 * Seconds of simulation not yet consumed by a 0.028 s step in render.
	 */
	public float accumulator;
	
	/**
	 * Indexed [column][row]; after each step render swaps the two arrays, so heights holds the
	 * newest state and velocities the one before it.
	 */
	public float[][] heights;
	public float[][] velocities;
	
	/**
	 * True while no interior slope exceeds 0.05; render does not step the simulation then.
	 */
	public boolean settled = false;
	
	public final Vector3 tmpVector = new Vector3();
	/**
	 * Set for the duration of dropRipple; render's step loop waits while it is true.
	 */
	public boolean inHit = false;
	public final Vector2 hitPoint = new Vector2();
	/**
	 * Horizontal plane z = waveHeight, rebuilt by setWaveHeight; dropRipple intersects pick rays
	 * with it.
	 */
	public Plane plane;
	
	/**
	 * The texture must be non-null, since its filter is set here before any check.
	 */
	public RippleSurface(float waterLevel, short cols, short rows, Texture texture)
	{
		String vertexShader = "#ifdef GL_ES\n";
		{
			vertexShader = vertexShader + "#define LOWP lowp\n";
			vertexShader = vertexShader + "precision mediump float;\n";
		}
		vertexShader = vertexShader + "#else\n";
		{
			vertexShader = vertexShader + "#define LOWP \n";
		}
		vertexShader = vertexShader + "#endif\n";
		
		vertexShader = vertexShader + "attribute vec4 a_position;\n";
		vertexShader = vertexShader + "attribute vec2 a_texCoord0;\n";
		
		vertexShader = vertexShader + "uniform mat4 u_projectionViewMatrix;\n";
		vertexShader = vertexShader + "varying vec2 v_tex0;\n";
		vertexShader = vertexShader + "void main() {\n";
		vertexShader = vertexShader + "   gl_Position = u_projectionViewMatrix * a_position;\n";
		vertexShader = vertexShader + "   v_tex0 = a_texCoord0;\n";
		vertexShader = vertexShader + "}\n";
		
		String fragmentShader = "#ifdef GL_ES\n";
		{
			fragmentShader = fragmentShader + "#define LOWP lowp\n";
			fragmentShader = fragmentShader + "precision mediump float;\n";
		}
		fragmentShader = fragmentShader + "#else\n";
		{
			fragmentShader = fragmentShader + "#define LOWP \n";
		}
		fragmentShader = fragmentShader + "#endif\n";
		
		fragmentShader = fragmentShader + "varying vec2 v_tex0;\n";
		fragmentShader = fragmentShader + "uniform sampler2D u_texture0;\n";
		fragmentShader = fragmentShader + "uniform vec4 u_color;\n";
		fragmentShader = fragmentShader + "uniform int u_texture;\n";
		
		fragmentShader = fragmentShader + "void main() {\n";
		{
			// A colour of all zeros draws translucent red; any other u_color is used as is, then
			// multiplied by the texture sample when u_texture is 1.
			fragmentShader = fragmentShader + " if (u_color.r == 0.0 && u_color.g == 0.0 && u_color.b == 0.0 && u_color.a == 0.0 ) { \n gl_FragColor = vec4(1, 0, 0, 0.5);\n} else { \n gl_FragColor = u_color; \n}";
			fragmentShader = fragmentShader + " gl_FragColor = gl_FragColor * ";
			fragmentShader = fragmentShader + " (u_texture == 1 ? texture2D(u_texture0,  v_tex0) : vec4(1,1,1,1))";
			fragmentShader = fragmentShader + ";\n";
		}
		fragmentShader = fragmentShader + "}";
		
		this.shader = new ShaderProgram(vertexShader, fragmentShader);
		// Construction throws IllegalArgumentException when the shader does not compile.
		if (!this.shader.isCompiled())
		{
			throw new IllegalArgumentException("Couldn't compile shader: " + shader.getLog());
		}
		setWaveHeight(waterLevel);
		this.texture = texture;
		
		// This replaces the Linear filtering that WallpaperEngine.initSurface sets with Nearest.
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		this.offsetX = 0;
		this.offsetY = 0;
		
		this.cols = cols;
		this.rows = rows;
		
		// One more entry than cells in each direction, one per grid vertex.
		heights = new float[cols + 1][rows + 1];
		velocities = new float[cols + 1][rows + 1];
		
		short[] indices;
		// Six indices, two triangles, per cell; vertex numbers must stay within short range
		// because indices are stored as shorts.
		int numIndices = cols * rows * 6;
		int numVertices = (rows + 1) * (cols + 1);
		mesh = new Mesh(false, numVertices, numIndices, new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
		{
			indices = new short[numIndices];
		}
		// two triangles per grid cell
		int j = 0;
		for (int i = 0; i < this.rows; i++)
		{
			short col1 = (short) ((this.cols + 1) * i);
			for (int k = 0; k < this.cols; k++)
			{
				short next = (short) (col1 + 1);
				// col1 walks the bottom-left vertex of each cell in row i, above is the vertex one
				// row up (col1 + cols + 1) and col2 + 2 is its right neighbour; with cols 42, cell
				// (0,0) gives triangles 0,1,43 and 1,44,43.
				int col2 = col1 + this.cols;
				short above = (short) (col2 + 1);
				indices[j++] = col1;
				indices[j++] = next;
				indices[j++] = above;
				indices[j++] = next;
				indices[j++] = (short) (col2 + 2);
				indices[j++] = above;
				col1 = next;
			}
		}
		
		// upload the indices into the mesh's index buffer
		mesh.setIndices(indices, 0, numIndices);
		
		vertices = new float[numVertices * 5];
		int i = 0;
		int posIdx = 0;
		while (i <= this.rows)
		{
			int jj = 0;
			while (jj <= this.cols)
			{
				{
					vertices[posIdx++] = 0;
					vertices[posIdx++] = 0;
					vertices[posIdx++] = 0;
					vertices[posIdx++] = 0;
					vertices[posIdx++] = 0;
				}
				jj++;
			}
			i++;
		}
		// The zeroed array gives the mesh its vertex data; updateMesh(0) then overwrites it in the
		// mapped buffer, since bufferMapped is still true here.
		mesh.setVertices(vertices, 0, vertices.length);
		updateMesh(0);
		// Starting settled means render does not step until the first drop.
		settled = true;
	}
	
	/**
	 * RippleDropTask calls this from its timer thread with the engine's backdrop camera, whose
	 * world units are grid cells.
	 */
	public final void dropRipple(OrthographicCamera pickCamera, int x, int y)
	{
		// Unprojecting the screen point at depth 0 and 1 gives the ray origin and direction.
		Ray ray = pickCamera.getPickRay(x, y);
		// intersect the pick ray with the water plane; a plane behind the ray (or a parallel ray
		// off the plane) misses, and tmpVector then keeps the previous hit
		Intersector.intersectRayPlane(ray, plane, tmpVector);
		hitPoint.x = tmpVector.x;
		hitPoint.y = tmpVector.y;
		inHit = true;
		// px and py are in cells: a hit at (10.5, 7.2) covers columns 7 to 12 and rows 4 to 9, and
		// because the upper bounds are exclusive and capped at cols and rows, the last vertex
		// column and row are never pushed.
		float px = tmpVector.x - offsetX;
		float py = tmpVector.y - offsetY;
		// push the water down around the hit point, fading out over three cells
		int row = (int) py;
		for (int y2 = Math.max(0, row - 3); y2 < Math.min(rows, row + 3); y2++)
		{
			int col = (int) px;
			for (int x2 = Math.max(0, col - 3); x2 < Math.min(cols, col + 3); x2++)
			{
				float dx = x2 - px;
				float dy = y2 - py;
				// Cosine falloff over three cells: distance 0 gives p 1 and an impulse of -10,
				// distance 1.5 gives p about 0.71 (about -7.1), and distance 3 or more gives 0.
				float p = Math.max(0.0f, (float) Math.cos(Math.sqrt(dy * dy + dx * dx) * (Math.PI / 2.0) / 3.0));
				float value = p * -10.0f + velocities[x2][y2];
				// Clamping to [-10, 10] keeps repeated drops on one spot from growing without
				// limit.
				if (value < -10.0f)
				{
					value = -10.0f;
				} else if (value > 10.0f)
				{
					value = 10.0f;
				}
				velocities[x2][y2] = value;
			}
		}
		inHit = false;
		// Clearing settled makes render resume stepping.
		settled = false;
	}
	
	/**
	 * Each vertex keeps its flat grid position at waveHeight, and its texture coordinate is offset
	 * by the neighbour differences of the blended field from sample, where alpha 1 uses heights
	 * alone and 0 uses velocities alone.
	 */
	public final void updateMesh(float alpha)
	{
		try
		{
			// vertexSize is in bytes, so 20 bytes for three position floats and two texture floats
			// gives 5.
			float floatsPerVertex = mesh.getVertexAttributes().vertexSize / 4.0f;
			
			float deltaX = 0;
			float deltaY = 0;
			FloatBuffer vertBuffer = null;
			if (bufferMapped)
			{
				// Get the vertex data from the mesh
				mesh.getNumVertices();
				vertBuffer = mesh.getVerticesBuffer();
			}
			// Assumed settled until an interior vertex shows a difference outside [-0.05, 0.05];
			// once cleared, it stays cleared for the rest of this call.
			settled = true;
			int idx = 0;
			for (int y = 0; y <= rows; y++)
			{
				for (int x = 0; x <= cols; x++)
				{
					// Border vertices lack a neighbour on one side and get no offset.
					if (x > 0 && x < cols && y > 0 && y < rows)
					{
						float c = sample(alpha, x - 1, y);
						float right = sample(alpha, x + 1, y);
						float northZ = sample(alpha, x, y - 1);
						float southZ = sample(alpha, x, y + 1);
						deltaX = c - right;
						deltaY = northZ - southZ;
						if (!(settled && deltaX >= -0.05f && deltaX <= 0.05f && deltaY >= -0.05f && deltaY <= 0.05f))
						{
							settled = false;
						}
					} else
					{
						deltaX = 0;
						deltaY = 0;
					}
					// In the mapped branch idx is advanced only after u and v, hence the +0 to +4
					// offsets; the array branch advances idx per float.
					if (bufferMapped)
					{
						
						vertBuffer.put(idx + 0, (float) (x + offsetX));
						vertBuffer.put(idx + 1, (float) (y + offsetY));
						vertBuffer.put(idx + 2, waveHeight);
					} else
					{
						
						vertices[idx++] = (float) (x + offsetX);
						vertices[idx++] = (float) (y + offsetY);
						vertices[idx++] = waveHeight;
					}
					float x2 = x + deltaX;
					float y2 = y + deltaY;
					float cellW;
					float cellH;
					if (texture != null)
					{
						// cellW times x2 divided by the width reduces to x2 / cols, so u runs from
						// 0 to 1 across the grid (cols 42, x 21, no offset gives 0.5); v is
						// flipped, 1 at row 0 and 0 at the top row.
						cellW = (float) texture.getWidth() / cols;
						cellH = (float) texture.getHeight() / rows;
					} else
					{
						cellW = (float) Gdx.graphics.getWidth() / cols;
						cellH = (float) Gdx.graphics.getHeight() / rows;
					}
					float u = 0, texV = 0;
					if (texture != null)
					{
						u = (((float) 0 + x2 * cellW) / texture.getWidth());
						texV = 1 - ((((float) 0 + y2 * cellH) / texture.getHeight()));
					} else
					{
						u = (((float) 0 + x2 * cellW) / Gdx.graphics.getWidth());
						texV = 1 - ((((float) 0 + y2 * cellH) / Gdx.graphics.getHeight()));
					}
					if (this.bufferMapped)
					{
						vertBuffer.put(idx + 3, u);
						vertBuffer.put(idx + 4, texV);
						idx += floatsPerVertex;
					} else
					{
						vertices[idx++] = u;
						vertices[idx++] = texV;
					}
				}
			}
			if (!this.bufferMapped)
			{
				mesh.setVertices(this.vertices, 0, this.vertices.length);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear blend at one vertex: alpha 0.25 with heights 4 and velocities 8 gives 1 + 6 = 7.
	 */
	public final float sample(float alpha, int x, int y)
	{
		return heights[x][y] * alpha + velocities[x][y] * (1 - alpha);
	}
	
	/**
	 * Three points at one z define the plane z = waveHeight with a normal along z, so later picks
	 * land on the new level.
	 */
	public final void setWaveHeight(float waveHeight)
	{
		this.waveHeight = waveHeight;
		plane = new Plane(new Vector3(0, 0, this.waveHeight), new Vector3(1, 0, this.waveHeight), new Vector3(0, 1, this.waveHeight));
	}
}
