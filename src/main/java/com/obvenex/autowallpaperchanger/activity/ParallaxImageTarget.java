package com.obvenex.autowallpaperchanger.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

// ParallaxImageTarget class handles the image target for the parallax image
public final class ParallaxImageTarget extends b3.c_2<Bitmap> {
    public final ParallaxCropperActivitiy4kWalls.ImageLoadTask owner;

    /**
     * Keeps the task so the callback can reach the parallax cropper's crop view.
     */
    public ParallaxImageTarget(ParallaxCropperActivitiy4kWalls.ImageLoadTask task) {
        owner = task;
    }

    @Override
    public final void j(Object resource) {
        Bitmap bitmap = (Bitmap) resource;
        Log.e("onResourceReady", bitmap.getWidth() + "_" + bitmap.getHeight() + "_");

        owner.cropper.cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public final void h(Drawable placeholder) {

    }
}
