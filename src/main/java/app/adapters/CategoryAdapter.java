/*
 * Binds a list of CategoryItem names into drawer rows, one TextView per row. A tap reads the
 * listener as a CategoryItemListener and reaches the dashboard through its walls field. It closes
 * that dashboard's start drawer if it is open, then posts a DashboardRunnable holding the handler
 * and the row position to the main looper. The listener must be assigned after construction, since
 * the constructor never sets it.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.CategoryItemListener;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.DashboardRunnable;

import java.util.ArrayList;
import java.util.List;

import models.CategoryItem;

/**
 * Drawer list of category names. A tap goes to DashboardActivity4kWalls through its
 * CategoryItemListener.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Null until a caller assigns it, and while it is null, taps on rows do nothing.
     */
    public OnCategoryClickListener listener;
    public List<CategoryItem> items = new ArrayList();

    /**
     * Declares no methods, so the adapter learns nothing from this type and reaches the real
     * handler by casting.
     */
    public interface OnCategoryClickListener {
    }

    /**
     * Caches the name TextView from row_drawer_category so that each bind skips the findViewById
     * lookup.
     */
    public final class CategoryHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public CategoryHolder(View view) {
            super(view);
            this.text = (TextView) view.findViewById(R.id.txtDrawerCategoryName);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Uses the position as the id, so the third row has id 2, and an item's id changes if it
        // moves.
        return i;
    }

    public CategoryAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        // Keeps the caller's list itself, not a copy, so items the caller adds are seen after a
        // notify call.
        this.items = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            TextView textview = categoryHolder.text;
            textview.setText(this.items.get(holder.getAdapterPosition()).name);
            // Each bind sets a new click listener, which replaces the one a recycled row had for
            // an earlier item.
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (CategoryAdapter.this.listener != null) {
                        // The listener must be a CategoryItemListener. Any
                        // other type throws ClassCastException here, outside the inner try.
                        CategoryItemListener clickHandler = (CategoryItemListener) CategoryAdapter.this.listener;
                        DashboardActivity4kWalls dashboardActivity4kWalls = clickHandler.walls;
                        try {
                            // The post that follows runs 100 ms later on the main thread, after
                            // any close has been requested here.
                            if (dashboardActivity4kWalls.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                dashboardActivity4kWalls.drawerLayout.closeDrawer(GravityCompat.START);
                            }
                            // Handles the selection after a short delay
                            new Handler(Looper.getMainLooper()).postDelayed(new DashboardRunnable(clickHandler, position), 100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding, such as a holder of another class failing the cast, is
            // printed and the row is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, and the parent only
        // supplies layout parameters.
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer_category, parent, false));
    }
}
