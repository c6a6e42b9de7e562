package com.obvenex.autowallpaperchanger.parallex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a fixed wireframe cube centred in the view. An edge that touches any rear vertex lying
 * inside the projected front face is drawn faint and dashed; every other edge is solid.
 */
public class Cube4kWalls extends View{
    public final Paint visiblePaint;
    public final Paint hiddenPaint;

    public final Vertex[] vertices;
    public final Edge[] edges;

    public final Path visiblePath;
    public final Path hiddenPath;

    public Cube4kWalls(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Cube4kWalls(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        visiblePaint = new Paint();
        visiblePaint.setColor(0xB3FFFFFF);
        visiblePaint.setAntiAlias(true);
        visiblePaint.setStrokeWidth(3f);
        visiblePaint.setStrokeCap(Paint.Cap.ROUND);
        visiblePaint.setStyle(Paint.Style.STROKE);

        hiddenPaint = new Paint();
        hiddenPaint.setColor(0x65FFFFFF);
        hiddenPaint.setAntiAlias(true);
        hiddenPaint.setStrokeWidth(2f);
        hiddenPaint.setStrokeCap(Paint.Cap.ROUND);
        hiddenPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 5 px on and 10 px off, starting at phase 0.
        final PathEffect dashEffect = new DashPathEffect(new float[]{5f, 10f}, 0f);
        hiddenPaint.setPathEffect(dashEffect);

        visiblePath = new Path();
        hiddenPath  = new Path();
        // Create the points of the cube
        vertices = new Vertex[8];
        // Rear vertices
        vertices[0] = new Vertex(-1f,-1f, 1f);
        vertices[1] = new Vertex(-1f, 1f, 1f);
        vertices[2] = new Vertex( 1f, 1f, 1f);
        vertices[3] = new Vertex( 1f,-1f, 1f);
        // Front vertices
        vertices[4] = new Vertex(-1f,-1f,-1f);
        // Front vertices have z = -1, so they divide by 9 instead of 11 and project larger than
        // the rear ones.
        vertices[5] = new Vertex(-1f, 1f,-1f);
        vertices[6] = new Vertex( 1f, 1f,-1f);
        vertices[7] = new Vertex( 1f,-1f,-1f);
        // Create the edges of the cube
        edges = new Edge[12];
        // Rear edges
        edges[0]  = new Edge(vertices[0], vertices[1]);
        edges[1]  = new Edge(vertices[1], vertices[2]);
        edges[2]  = new Edge(vertices[2], vertices[3]);
        edges[3]  = new Edge(vertices[3], vertices[0]);
        // Connecting edges
        edges[4]  = new Edge(vertices[0], vertices[4]);
        edges[5]  = new Edge(vertices[1], vertices[5]);
        edges[6]  = new Edge(vertices[2], vertices[6]);
        edges[7]  = new Edge(vertices[3], vertices[7]);
        // Front edges
        edges[8]  = new Edge(vertices[4], vertices[5]);
        // onDraw treats edges 8 to 11 as the front face's x = -1, y = 1, x = 1 and y = -1 sides;
        // reordering them breaks the hidden test.
        edges[9]  = new Edge(vertices[5], vertices[6]);
        edges[10] = new Edge(vertices[6], vertices[7]);
        edges[11] = new Edge(vertices[7], vertices[4]);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Keep the original canvas to avoid stacking transformations
        canvas.save();
        // Assume the origin to be the center of the view
        final int xCentre = getWidth() / 2;
        final int yCentre = getHeight() / 2;
        final Vertex[] vertices = this.vertices;
        final Edge[] edges = this.edges;
        canvas.translate(xCentre, yCentre);
        // Resize the edges of the cube
        final int size = getSmallerSide();
        // Example: a 1080 x 1920 view gives size 1080 and factor 3240, so a front corner lands
        // 3240 / 9 = 360 px from the centre and a rear corner 3240 / 11 ≈ 294.5 px.
        final int factor = size * 3;
        // Calculate the vertices on the y-depth plane
        for (Vertex v : vertices) {
            // Must run before the scaling: it resets screenX, screenY and depth from x, y, z, so
            // each frame does not compound the previous scale.
            v.rotateToScreen(0f);
            v.scaleScreenCoordinatesAround(Vertex.PROJECTION_CENTER_X, Vertex.PROJECTION_CENTER_Y, factor);
        }
        // Mark the rear vertices that lie inside the projected front face as hidden
        for (int i = 0; i < 4; i++) {
            // Only rear vertices are tested, so front vertices keep hidden false. On a zero-sized
            // view every point sits at the centre, the line formulas divide 0 by 0 and give NaN,
            // and every comparison is false, so nothing is hidden.
            vertices[i].hidden = vertices[i].screenX >= edges[8].getFunctionY(vertices[i].screenY)
                    && vertices[i].screenX <= edges[10].getFunctionY(vertices[i].screenY)
                    && vertices[i].screenY >= edges[11].getFunctionX(vertices[i].screenX)
                    && vertices[i].screenY <= edges[9].getFunctionX(vertices[i].screenX);
        }
        // Calculate if the edge is visible and paint accordingly
        visiblePath.reset();
        hiddenPath.reset();
        // Each edge is its own subpath, so corners are not joined.
        for (Edge e : edges) {
            if (e.start.hidden || e.end.hidden) {
                hiddenPath.moveTo(e.start.screenX, e.start.screenY);
                hiddenPath.lineTo(e.end.screenX, e.end.screenY);
            } else {
                visiblePath.moveTo(e.start.screenX, e.start.screenY);
                visiblePath.lineTo(e.end.screenX, e.end.screenY);
            }
        }
        // Draw a wireframe of the cube
        canvas.drawPath(hiddenPath, hiddenPaint);
        // Drawn after the dashed path, so solid strokes cover it where they overlap.
        canvas.drawPath(visiblePath, visiblePaint);
        // Retrieve the original canvas to continue drawing into it
        canvas.restore();
    }

    private int getSmallerSide() {
        return Math.min(getWidth(), getHeight());
    }

    public final class Vertex {
        private static final float VIEW_DISTANCE = 10f;
        private static final float PROJECTION_CENTER_X = 0f;
        private static final float PROJECTION_CENTER_Y = 0f;

        public final float x, y, z;
        public float screenX, screenY;
        public boolean hidden;

        public float depth;

        public Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private void scaleScreenCoordinatesAround(float centreX, float centreY, float coefficient) {
            // Reads screenX and screenY as left by rotateToScreen, so a second call scales again.
            // Depth stays within ±√3 here, keeping denom between about 8.27 and 11.73.
            final float denom = VIEW_DISTANCE + depth;
            screenX = centreX + (coefficient * screenX) / denom;
            screenY = centreY + (coefficient * screenY) / denom;
        }

        /**
         * Rotates the point by a radians about the x axis, then the y axis, writing the rotated x
         * and y to screenX and screenY and the rotated z to depth. With a = 0 the result is (x, y)
         * and depth z.
         */
        private void rotateToScreen(float a) {
            final double sinA = Math.sin(a);
            final double cosA = Math.cos(a);
            final double yPrime = (y * cosA) + (z * sinA) ;
            final double zPrime = (z * cosA) - (y * sinA);
            final double xPrime = (x * cosA) + (zPrime * sinA);
            depth = (float) ((zPrime * cosA) - (x * sinA));
            screenX = (float) xPrime;
            screenY = (float) yPrime;
        }
    }

    public final class Edge {
        public final Vertex start;
        public final Vertex end;

        public Edge(Vertex start, Vertex end) {
            this.start = start;
            this.end = end;
        }

        // x of the line through this edge at the given y
        private float getFunctionY(float y) {
            // Undefined when both ends have equal screenY. Example: from (0,0) to (2,4), y = 2
            // gives (0 + 0 - 4 - 0) / (0 - 4) = 1.
            return (end.screenX * start.screenY + (start.screenX * y - y * end.screenX) - start.screenX * end.screenY)
                    / (start.screenY - end.screenY);
        }

        // y of the line through this edge at the given x
        private float getFunctionX(float x) {
            // Needs the ends' screenX to differ, which holds for front edges 9 and 11.
            return (end.screenY * start.screenX + (start.screenY * x - x * end.screenY) - start.screenY * end.screenX)
                    / (start.screenX - end.screenX);
        }
    }

}
