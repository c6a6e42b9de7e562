/*
 * Holds the dashboard activity it is built with; onCreate installs it as the drawer category
 * adapter's click listener.
 */
package com.obvenex.autowallpaperchanger.activity;

import app.adapters.CategoryAdapter;

public final class CategoryItemListener implements CategoryAdapter.OnCategoryClickListener {
    public final DashboardActivity4kWalls walls;

    public CategoryItemListener(DashboardActivity4kWalls dashboardActivity4kWalls) {
        this.walls = dashboardActivity4kWalls;
    }
}
