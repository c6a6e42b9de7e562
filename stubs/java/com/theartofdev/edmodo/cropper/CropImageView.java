// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served
// here): shows the image with a crop window centred on it - the largest window of the aspect ratio
// when the ratio is fixed, else the whole image - kept within the min / max crop result sizes (in
// image pixels); getCroppedImage() cuts that window out of the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final Paint borderPaint = new Paint();
    private Bitmap bitmap;
    private boolean showCropOverlay = true;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private int minCropResultWidth;
    private int minCropResultHeight;
    private int maxCropResultWidth = Integer.MAX_VALUE;
    private int maxCropResultHeight = Integer.MAX_VALUE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    // Sets the ratio and fixes it, as the library does.
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        setFixedAspectRatio(true);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        invalidate();
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        this.minCropResultWidth = minCropResultWidth;
        this.minCropResultHeight = minCropResultHeight;
        invalidate();
    }

    public void setMaxCropResultSize(int maxCropResultWidth, int maxCropResultHeight) {
        this.maxCropResultWidth = maxCropResultWidth;
        this.maxCropResultHeight = maxCropResultHeight;
        invalidate();
    }

    // The pixels of the bitmap inside the crop window; null while no bitmap is set.
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect window = getCropWindow();
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    // The crop window in bitmap pixels: the ratio scaled to fit the image, then to the result
    // limits, never beyond the image.
    private Rect getCropWindow() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double rx = fixAspectRatio ? aspectRatioX : width;
        double ry = fixAspectRatio ? aspectRatioY : height;
        double largest = Math.min(width / rx, height / ry);
        double scale = Math.min(largest, Math.min(maxCropResultWidth / rx, maxCropResultHeight / ry));
        scale = Math.min(largest, Math.max(scale, Math.max(minCropResultWidth / rx, minCropResultHeight / ry)));
        int cropWidth = (int) Math.max(1, Math.min(width, Math.round(rx * scale)));
        int cropHeight = (int) Math.max(1, Math.min(height, Math.round(ry * scale)));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showCropOverlay || bitmap == null || getDrawable() == null) {
            return;
        }
        // bitmap pixels -> drawable bounds -> view
        Matrix toView = new Matrix();
        toView.setScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(), getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        toView.postConcat(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF window = new RectF(getCropWindow());
        toView.mapRect(window);
        canvas.save();
        canvas.clipOutRect(window);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(window, borderPaint);
    }
}
