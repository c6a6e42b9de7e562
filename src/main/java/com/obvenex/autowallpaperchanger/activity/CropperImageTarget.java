package com.obvenex.autowallpaperchanger.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

// CropperImageTarget class handles the image target for the cropper image
public final class CropperImageTarget extends b3.c_2<Bitmap> {

    public final CropperActivitiy4kWalls.WallpaperLoadTask owner;

    /**
     * Keeps the task so the callback can reach the cropper activity's crop view.
     */
    public CropperImageTarget(CropperActivitiy4kWalls.WallpaperLoadTask task) {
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
