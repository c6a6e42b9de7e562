/*
 * Holds the border settings activity so that the adapter's thumbnail click handler, after casting
 * to this type, can update it.
 */
package com.obvenex.autowallpaperchanger.borderlight;

public final class BorderSettingsClickListener implements BorderWallpaperAdapter.ItemClickListener {
    public final BorderSettingsActivity4kWalls activity;

    public BorderSettingsClickListener(BorderSettingsActivity4kWalls activity) {
        this.activity = activity;
    }
}
