package app.wallpaper;

import a2.d_2;
import a2.g_2;
import a2.h_2;

import android.support.v4.media.a_2;

import com.badlogic.gdx.backends.android.e_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import y1.f;
import y1.j_2;
import y1.m_2;

/**
 * Water grid of (cols+1) x (rows+1) vertices holding x, y, z and a texture coordinate, with two
 * height buffers swapped every simulation step.
 */
public final class RippleSurface
{
	public final f mesh;
	public final j_2 texture;
	public z1.d_2 shader;
	
	public final float[] vertices;
	
	public final float offsetX;
	public final float offsetY;
	
	public short cols = 42;
	public short rows = 25;
	
	public boolean bufferMapped = true;
	public float waveHeight = 0.0f;
	public float accumulator;
	
	public float[][] heights;
	public float[][] velocities;
	
	public boolean settled = false;
	
	public final h_2 tmpVector = new h_2();
	public boolean inHit = false;
	public final g_2 hitPoint = new g_2();
	public d_2 plane;
	
	public RippleSurface(float rippleNum, short cols, short rows, j_2 texture)
	{
		String vertexShader = "#ifdef GL_ES\n";
		{
			vertexShader = a_2.t(vertexShader, "#define LOWP lowp\n");
			vertexShader = a_2.t(vertexShader, "precision mediump float;\n");
		}
		vertexShader = a_2.t(vertexShader, "#else\n");
		{
			vertexShader = a_2.t(vertexShader, "#define LOWP \n");
		}
		vertexShader = a_2.t(vertexShader, "#endif\n");
		
		vertexShader = a_2.t(vertexShader, "attribute vec4 a_position;\n");
		vertexShader = a_2.t(vertexShader, "attribute vec2 a_texCoord0;\n");
		
		vertexShader = a_2.t(vertexShader, "uniform mat4 u_projectionViewMatrix;\n");
		vertexShader = a_2.t(vertexShader, "varying vec2 v_tex0;\n");
		vertexShader = a_2.t(vertexShader, "void main() {\n");
		vertexShader = a_2.t(vertexShader, "   gl_Position = u_projectionViewMatrix * a_position;\n");
		vertexShader = a_2.t(vertexShader, "   v_tex0 = a_texCoord0;\n");
		vertexShader = a_2.t(vertexShader, "}\n");
		
		String fragmentShader = "#ifdef GL_ES\n";
		{
			fragmentShader = a_2.t(fragmentShader, "#define LOWP lowp\n");
			fragmentShader = a_2.t(fragmentShader, "precision mediump float;\n");
		}
		fragmentShader = a_2.t(fragmentShader, "#else\n");
		{
			fragmentShader = a_2.t(fragmentShader, "#define LOWP \n");
		}
		fragmentShader = a_2.t(fragmentShader, "#endif\n");
		
		fragmentShader = a_2.t(fragmentShader, "varying vec2 v_tex0;\n");
		fragmentShader = a_2.t(fragmentShader, "uniform sampler2D u_texture0;\n");
		fragmentShader = a_2.t(fragmentShader, "uniform vec4 u_color;\n");
		fragmentShader = a_2.t(fragmentShader, "uniform int u_texture;\n");
		
		fragmentShader = a_2.t(fragmentShader, "void main() {\n");
		{
			fragmentShader = a_2.t(fragmentShader, " if (u_color.r == 0.0 && u_color.g == 0.0 && u_color.b == 0.0 && u_color.a == 0.0 ) { \n gl_FragColor = vec4(1, 0, 0, 0.5);\n} else { \n gl_FragColor = u_color; \n}");
			fragmentShader = a_2.t(fragmentShader, " gl_FragColor = gl_FragColor * ");
			fragmentShader = a_2.t(fragmentShader, " (u_texture == 1 ? texture2D(u_texture0,  v_tex0) : vec4(1,1,1,1))");
			fragmentShader = a_2.t(fragmentShader, ";\n");
		}
		fragmentShader = a_2.t(fragmentShader, "}");
		
		this.shader = new z1.d_2(vertexShader, fragmentShader);
		// Construction throws IllegalArgumentException when the shader reports b as false.
		if (!this.shader.b)
		{
			String log;
			if (shader.b)
			{
				log = l6.a_2.y0.glGetProgramInfoLog(shader.k);
				shader.a = log;
			} else
			{
				log = shader.a;
			}
			throw new IllegalArgumentException("Couldn't compile shader: " + log);
		}
		setWaveHeight(rippleNum);
		this.texture = texture;
		
		texture.a(1, 1);
		this.offsetX = 0;
		this.offsetY = 0;
		
		this.cols = cols;
		this.rows = rows;
		
		heights = new float[cols + 1][rows + 1];
		velocities = new float[cols + 1][rows + 1];
		
		short[] indices;
		// A 45x80 grid needs 21600 indices and 3726 vertices; indices are shorts, so
		// (cols+1)*(rows+1) must stay below 32768.
		int numIndices = cols * rows * 6;
		int numVertices = (rows + 1) * (cols + 1);
		mesh = new f(numVertices, numIndices, new m_2(1, 3, "a_position"), new m_2(16, 2, "a_texCoord0"));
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
				// col2 + 1 is the vertex directly above col1 in the next row, and col2 + 2 the one
				// above next.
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
		z1.c_2 indexBuffer = mesh.b;
		indexBuffer.d = true;
		ShortBuffer shortBuffer = indexBuffer.a;
		((Buffer) shortBuffer).clear();
		shortBuffer.put(indices, 0, numIndices);
		((Buffer) shortBuffer).flip();
		ByteBuffer byteBuffer = indexBuffer.b;
		((Buffer) byteBuffer).position(0);
		((Buffer) byteBuffer).limit(numIndices << 1);
		if (indexBuffer.e)
		{
			l6.a_2.y0.glBufferData(34963, byteBuffer.limit(), byteBuffer, indexBuffer.f);
			indexBuffer.d = false;
		}
		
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
		mesh.a.e(vertices, vertices.length);
		updateMesh(0);
		// Starts settled so render skips simulation until the first dropRipple.
		settled = true;
	}
	
	public final void dropRipple(y1.g_2 tileSprite, int x, int y)
	{
		float pointX = x;
		float pointY = y;
		e_2 graphics = l6.a_2.u0;
		float screenW = graphics.k;
		float screenH = graphics.l;
		b2.a_2 ray = tileSprite.m;
		h_2 rayStart = ray.j;
		// Unprojecting one point at depth 0 and 1 gives the ray origin and, after subtraction and
		// normalising, its direction.
		rayStart.e(pointX, pointY, 0.0f);
		tileSprite.a(rayStart, screenW, screenH);
		h_2 rayDir = ray.k;
		rayDir.e(pointX, pointY, 1.0f);
		tileSprite.a(rayDir, screenW, screenH);
		rayStart = ray.j;
		rayDir.g(rayStart);
		rayDir.d();
		{
			// intersect the pick ray with the water plane
			d_2 plane = this.plane;
			final float denom = rayDir.c(plane.j);
			h_2 destVector3 = tmpVector;
			h_2 normal = plane.j;
			if (denom != 0)
			{
				final float t = -(rayStart.c(normal) + plane.k) / denom;
				// A negative t puts the plane behind the ray; tmpVector then keeps the previous
				// hit.
				if (!(t < 0) && destVector3 != null)
				{
					destVector3.f(rayStart);
					final h_2 tmp = a2.b_2.a;
					tmp.f(rayDir);
					tmp.e(tmp.j * t, tmp.k * t, tmp.l * t);
					destVector3.a(tmp);
				}
			} else
			{
				// a ray parallel to the plane only hits when its origin lies on it
				float distance = normal.c(rayStart) + plane.k;
				if (distance == 0.0f && destVector3 != null)
				{
					destVector3.f(rayStart);
				}
			}
		}
		hitPoint.j = tmpVector.j;
		hitPoint.k = tmpVector.k;
		inHit = true;
		float px = tmpVector.j - offsetX;
		float py = tmpVector.k - offsetY;
		// push the water down around the hit point, fading out over three cells
		int row = (int) py;
		// Upper bounds are exclusive, so the window runs from row-3 to row+2 and never reaches the
		// last row or column.
		for (int y2 = Math.max(0, row - 3); y2 < Math.min(rows, row + 3); y2++)
		{
			int col = (int) px;
			for (int x2 = Math.max(0, col - 3); x2 < Math.min(cols, col + 3); x2++)
			{
				float dx = x2 - px;
				float dy = y2 - py;
				// Cosine falloff reaches zero at distance 3: distance 0 adds -10, distance 1.5
				// about -7.07.
				float p = Math.max(0.0f, (float) Math.cos(Math.sqrt(dy * dy + dx * dx) * (Math.PI / 2.0) / 3.0));
				float value = p * -10.0f + velocities[x2][y2];
				// Keeps each cell within [-10, 10] even after repeated drops.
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
		// Clearing settled restarts stepping in render.
		settled = false;
	}
	
	public final void updateMesh(float alpha)
	{
		try
		{
			float floatsPerVertex = mesh.a.getAttributes().k / 4.0f;
			boolean mapBuffer = bufferMapped;
			
			// Get the vertex data from the mesh
			z1.g_2 vertexData = mesh.a;
			
			float deltaX = 0;
			float deltaY = 0;
			FloatBuffer vertBuffer = null;
			if (mapBuffer)
			{
				vertexData.c();
				vertBuffer = vertexData.a();
			}
			settled = true;
			int idx = 0;
			for (int y = 0; y <= rows; y++)
			{
				for (int x = 0; x <= cols; x++)
				{
					// Border vertices get no displacement, so the image edges stay fixed.
					if (x > 0 && x < cols && y > 0 && y < rows)
					{
						float c = sample(alpha, x - 1, y);
						float right = sample(alpha, x + 1, y);
						float northZ = sample(alpha, x, y - 1);
						float southZ = sample(alpha, x, y + 1);
						deltaX = c - right;
						deltaY = northZ - southZ;
						// Any gradient beyond 0.05 on either axis keeps the surface unsettled;
						// only when all interior gradients stay within it does render stop
						// stepping.
						if (!(settled && deltaX >= -0.05f && deltaX <= 0.05f && deltaY >= -0.05f && deltaY <= 0.05f))
						{
							settled = false;
						}
					} else
					{
						deltaX = 0;
						deltaY = 0;
					}
					// The mapped path writes in place with absolute puts and steps by
					// floatsPerVertex; the other fills vertices and uploads it at the end.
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
						cellW = (float) texture.g.c() / cols;
						cellH = (float) texture.g.a() / rows;
					} else
					{
						cellW = (float) l6.a_2.u0.k / cols;
						cellH = (float) l6.a_2.u0.l / rows;
					}
					float u = 0, u2 = 0;
					if (texture != null)
					{
						// Both branches reduce to u = x2 / cols and v = 1 - y2 / rows: column 9 of
						// 45 with no slope gives u = 0.2.
						u = (((float) 0 + x2 * cellW) / texture.g.c());
						u2 = 1 - ((((float) 0 + y2 * cellH) / texture.g.a()));
					} else
					{
						u = (((float) 0 + x2 * cellW) / l6.a_2.u0.k);
						u2 = 1 - ((((float) 0 + y2 * cellH) / l6.a_2.u0.l));
					}
					if (this.bufferMapped)
					{
						vertBuffer.put(idx + 3, u);
						vertBuffer.put(idx + 4, u2);
						idx += floatsPerVertex;
					} else
					{
						vertices[idx++] = u;
						vertices[idx++] = u2;
					}
				}
			}
			if (!this.bufferMapped)
			{
				vertexData.e(this.vertices, this.vertices.length);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final float sample(float alpha, int x, int y)
	{
		// alpha 1 returns heights and alpha 0 velocities; render passes the leftover step
		// fraction.
		return heights[x][y] * alpha + velocities[x][y] * (1 - alpha);
	}
	
	public final void setWaveHeight(float waveHeight)
	{
		this.waveHeight = waveHeight;
		// Three points at one z define the horizontal plane z = waveHeight, the height every
		// vertex is drawn at.
		plane = new d_2(new h_2(0, 0, this.waveHeight), new h_2(1, 0, this.waveHeight), new h_2(0, 1, this.waveHeight));
	}
}
