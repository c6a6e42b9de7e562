// Stand-in for CircularProgressIndicator (antonkozyriatskyi, not served here): a ring whose arc
// shows current / max, with the current value written in the middle.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private double progress;
    private double maxProgress = 100;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(double current, double max) {
        maxProgress = max;
        progress = Math.max(0, Math.min(current, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        arcBounds.set(0, 0, size, size);
        arcBounds.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        arcBounds.inset(stroke / 2f, stroke / 2f);
        // The ring is always light grey and the arc always blue, because the constructor reads no
        // styling from attrs; the library instead takes its colours from the view's XML
        // attributes.
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawOval(arcBounds, ringPaint);
        ringPaint.setColor(Color.BLUE);
        canvas.drawArc(arcBounds, -90, maxProgress > 0 ? (float) (360 * progress / maxProgress) : 0, false, ringPaint);
        textPaint.setTextSize(size / 4f);
        canvas.drawText(String.valueOf(Math.round(progress)), getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
