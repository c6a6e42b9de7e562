/*
 * Glide target that takes a decoded bitmap, logs its width and height, and shows it in the crop
 * view reached through the owning WallpaperLoadTask's cropper. It does nothing when the load is
 * cleared.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

// CropperImageTarget class handles the image target for the cropper image
public final class CropperImageTarget extends CustomTarget<Bitmap> {

    /**
     * Used only to reach cropper.cropImageView when the bitmap arrives.
     */
    public final CropperActivitiy4kWalls.WallpaperLoadTask owner;

    public CropperImageTarget(CropperActivitiy4kWalls.WallpaperLoadTask task) {
        owner = task;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        Log.e("onResourceReady", bitmap.getWidth() + "_" + bitmap.getHeight() + "_");

        owner.cropper.cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {

    }
}
