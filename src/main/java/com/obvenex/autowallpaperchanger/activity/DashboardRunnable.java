/*
 * Runnable that, when run, selects the tab at the stored position in listener.walls.categoryTabs.
 */
package com.obvenex.autowallpaperchanger.activity;

// DashboardRunnable class selects the dashboard tab at the given position
public final class DashboardRunnable implements Runnable {

    public final CategoryItemListener listener;
    public final int position;

    public DashboardRunnable(CategoryItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            // An out-of-range position makes getTabAt return null, and the resulting exception is
            // only logged.
            listener.walls.categoryTabs.getTabAt(position).select();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
