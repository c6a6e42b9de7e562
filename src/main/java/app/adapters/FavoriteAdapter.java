/*
 * Shows favorited wallpapers: a Glide image from imageUrl, a type badge for wallpaperType 1, and a
 * like button set from a FavoriteDatabase opened in the constructor. An image tap reports action 1
 * and an unlike reports action 2, both with the position passed to that bind, to the listener cast
 * to FavoriteWallpaperActivity4kWalls.FavoriteActionHandler. Three nested try blocks print and
 * swallow errors, so a failure partway through leaves the rest of the row as it was last bound.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.FavoriteWallpaperActivity4kWalls;
import com.like.LikeButton;
import com.like.OnLikeListener;

import app.wallpaper.db.FavoriteDatabase;

import java.util.ArrayList;
import java.util.List;

import model.WallpaperItem;

public final class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Opened per adapter and queried on every bind with the item's imageId.
     */
    public final FavoriteDatabase favorites;
    public final Context context;
    /**
     * Null until assigned, and while it is null, both image taps and unlikes are ignored.
     */
    public OnFavoriteClickListener listener;
    public List<WallpaperItem> items = new ArrayList();

    public interface OnFavoriteClickListener {
    }

    /**
     * Caches the badge, image, like button and image layout from row_favorite.
     */
    public final class FavoriteHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final LikeButton likeButton;
        public final RelativeLayout relImageLayout;
        public final ImageView typeIcon;

        public FavoriteHolder(View view) {
            super(view);
            this.typeIcon = (ImageView) view.findViewById(R.id.imgWallpaerType);
            this.image = (ImageView) view.findViewById(R.id.imgWallpaper);
            this.likeButton = (LikeButton) view.findViewById(R.id.button_home_fav);
            this.relImageLayout = (RelativeLayout) view.findViewById(R.id.relImageLayout);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Ids equal positions, so an id changes when an item moves.
        return i;
    }

    public FavoriteAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.items = arrayList;
        // The database is built from the same context that is later used for Glide.
        this.favorites = new FavoriteDatabase(context);
    }

    @Override
    public final int getItemViewType(int i) {
        // A single view type, so every row uses row_favorite.
        return 1;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            FavoriteHolder favoriteHolder = (FavoriteHolder) holder;
            final WallpaperItem wallpaperItem = this.items.get(holder.getAdapterPosition());
            RelativeLayout imageLayout = favoriteHolder.relImageLayout;
            final LikeButton likeButton = favoriteHolder.likeButton;
            final ImageView imageview = favoriteHolder.image;
            try {
                // The layout is shown again on every bind.
                imageLayout.setVisibility(View.VISIBLE);
                // Logs the category name with an underscore appended, so a null name logs as
                // "null_".
                Log.e("Cat_Name33", wallpaperItem.categoryName + "_");
                final ImageView typeIcon = favoriteHolder.typeIcon;
                try {
                    // Type 1 shows the badge and any other value hides it with INVISIBLE, which
                    // keeps the badge's space in the layout.
                    if (wallpaperItem.wallpaperType == 1) {
                        typeIcon.setVisibility(View.VISIBLE);
                    } else {
                        typeIcon.setVisibility(View.INVISIBLE);
                    }
                    Glide.with(this.context).load(wallpaperItem.imageUrl).into(imageview);
                    // The heart is set from the database on every bind, so a reused holder never
                    // keeps another item's liked state.
                    likeButton.setLiked(this.favorites.isFavorite(this.items.get(position).imageId));
                    // A tap on the image reports action 1 with the position captured at this bind.
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (FavoriteAdapter.this.listener != null) {
                                ((FavoriteWallpaperActivity4kWalls.FavoriteActionHandler) FavoriteAdapter.this.listener).onItemAction(position, 1);
                            }
                        }
                    });
                    // Only unLiked() reports, with action code 2, and liked() does nothing. The listener
                    // must be FavoriteWallpaperActivity4kWalls.FavoriteActionHandler, or the cast
                    // throws inside the callback.
                    likeButton.setOnLikeListener(new OnLikeListener() {
                        @Override
                        public final void unLiked(LikeButton clickedButton) {
                            if (FavoriteAdapter.this.listener != null) {
                                ((FavoriteWallpaperActivity4kWalls.FavoriteActionHandler) FavoriteAdapter.this.listener).onItemAction(position, 2);
                            }
                        }

                        @Override
                        public final void liked(LikeButton clickedButton) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            // The outermost catch also covers a holder that fails the cast to FavoriteHolder.
            e3.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates row_favorite without attaching it, leaving that to RecyclerView.
        return new FavoriteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite, parent, false));
    }
}
