/*
 * Glide target for the parallax cropper. Once Glide decodes the bitmap, it logs the width and
 * height and places the bitmap in the cropper activity's crop view, reached through the owning
 * ImageLoadTask's cropper field. It does nothing when the load is cleared.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

// ParallaxImageTarget class handles the image target for the parallax image
public final class ParallaxImageTarget extends CustomTarget<Bitmap> {
    public final ParallaxCropperActivitiy4kWalls.ImageLoadTask owner;

    public ParallaxImageTarget(ParallaxCropperActivitiy4kWalls.ImageLoadTask task) {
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
