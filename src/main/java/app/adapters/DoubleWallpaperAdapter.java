/*
 * Shows WallpaperItem previews loaded by Glide from imageDisp, each row holding one image. A tap
 * reaches the WallpaperFragment through the listener, cast to
 * WallpaperFragment.WallpaperClickHandler. It stores the tapped entry as the fragment's
 * doubleWallObject and starts the fragment's LoadLockBitmapTask with that entry's imageLock. Every
 * holder is marked non-recyclable when bound.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;

import java.util.ArrayList;
import java.util.List;

import model.WallpaperItem;
import app.wallpaper.ui.WallpaperFragment;

/**
 * List of double wallpapers (a lock and a home image each). Taps go to the owning
 * WallpaperFragment through the listener.
 */
public final class DoubleWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Null until assigned from outside, and while it is null, taps are ignored.
     */
    public OnWallpaperClickListener listener;
    public List<WallpaperItem> items = new ArrayList();

    public interface OnWallpaperClickListener {
    }

    public final class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ImageHolder(View view) {
            super(view);
            // The image view that receives the Glide load and the click listener on each bind.
            this.image = (ImageView) view.findViewById(R.id.imgWallpaper);
            RelativeLayout relImageLayout = (RelativeLayout) view.findViewById(R.id.relImageLayout);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Ids equal positions, so row 0 has id 0.
        return i;
    }

    public DoubleWallpaperAdapter(FragmentActivity fragmentActivity, ArrayList arrayList) {
        this.context = fragmentActivity;
        // Stores the list given, not a copy.
        this.items = arrayList;
    }

    @Override
    public final int getItemViewType(int i) {
        // Returns a single view type, so every row is inflated from row_double_wallpaper.
        return 1;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // A non-recyclable holder is not reused for another position, so each Glide load and
            // click listener stays with the row it was bound for, and scrolling creates new
            // holders instead.
            holder.setIsRecyclable(false);
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageView imageview = imageHolder.image;
            WallpaperItem wallpaperItem = this.items.get(holder.getAdapterPosition());
            // Glide is tied to the adapter's context and loads the display image, imageDisp, into
            // the row's view.
            Glide.with(this.context).load(wallpaperItem.imageDisp).into(imageview);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (DoubleWallpaperAdapter.this.listener != null) {
                        // This cast runs before the inner try, so a listener of another type
                        // throws from the click itself.
                        WallpaperFragment wallpaperFragment = ((WallpaperFragment.WallpaperClickHandler) DoubleWallpaperAdapter.this.listener).fragment;
                        // The position indexes the fragment's doubleWallItemList (the list this
                        // adapter was built with). An index out of range is caught and only printed.
                        try {
                            // Selects the tapped wallpaper and runs the fragment's task for it
                            wallpaperFragment.doubleWallObject = wallpaperFragment.doubleWallItemList.get(position);
                            // LoadLockBitmapTask is an inner class of the fragment, so it is
                            // created through that instance, and execute receives the item's
                            // imageLock.
                            wallpaperFragment.new LoadLockBitmapTask().execute(wallpaperFragment.doubleWallObject.imageLock);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Bind failures, including a holder of another class, are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_double_wallpaper, parent, false));
    }
}
