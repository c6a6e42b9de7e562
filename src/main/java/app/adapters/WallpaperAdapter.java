/*
 * Lists wallpapers with Glide thumbnails from imageSmall, a badge for wallpaperType 1, and a like
 * button set from a FavoriteDatabase. Image taps report action 1, like attempts report 2 and
 * unlikes report 3. Each goes, with the position passed to that bind, to the listener cast to
 * WallpaperFragment.WallpaperActionHandler. The public likeButton field is written by every holder
 * constructor and by each like callback, so it points at whichever button was created or touched
 * last.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.like.LikeButton;
import com.like.OnLikeListener;

import app.wallpaper.db.FavoriteDatabase;

import java.util.ArrayList;
import java.util.List;

import model.WallpaperItem;
import app.wallpaper.ui.WallpaperFragment;

public final class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Opened per adapter from the constructor's context and queried with each item's imageId
     * during binds.
     */
    public final FavoriteDatabase favorites;
    /**
     * Not tied to any one position, it only tracks the button last written by a holder constructor
     * or a like callback.
     */
    public LikeButton likeButton;
    public final Context context;
    /**
     * Null until assigned, and while it is null, taps and like changes report nothing.
     */
    public OnWallpaperActionListener listener;
    public List<WallpaperItem> items = new ArrayList();

    public interface OnWallpaperActionListener {
    }

    public final class WallpaperHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView typeIcon;
        public final LikeButton favButton;

        public WallpaperHolder(View view) {
            super(view);
            this.typeIcon = (ImageView) view.findViewById(R.id.imgWallpaerType);
            this.image = (ImageView) view.findViewById(R.id.imgWallpaper);
            ImageView view2 = (ImageView) view.findViewById(R.id.ivWallpaper);
            this.favButton = (LikeButton) view.findViewById(R.id.button_home_fav);
            // Each new holder overwrites this, so once the first screen fills, it holds the button
            // of the last row created.
            WallpaperAdapter.this.likeButton = this.favButton;
            RelativeLayout relImageLayout = (RelativeLayout) view.findViewById(R.id.relImageLayout);
            RelativeLayout relBorderCategoryRoot = (RelativeLayout) view.findViewById(R.id.relBorderCategoryRoot);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Ids equal positions, so row 4 has id 4.
        return i;
    }

    public WallpaperAdapter(FragmentActivity context, ArrayList arrayList) {
        this.context = context;
        this.items = arrayList;
        this.favorites = new FavoriteDatabase(context);
    }

    @Override
    public final int getItemViewType(int i) {
        // A single view type, so every row is inflated from row_wallpaper.
        return 1;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // A non-recyclable holder is never reused for another position, which keeps each
            // thumbnail load and set of listeners with its own row.
            holder.setIsRecyclable(false);
            WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;
            ImageView imageview = wallpaperHolder.image;
            WallpaperItem wallpaperItem = this.items.get(holder.getAdapterPosition());
            // Loads the small image, imageSmall, rather than a full-size one into the row.
            Glide.with(this.context).load(wallpaperItem.imageSmall).into(imageview);
            ImageView typeIcon = wallpaperHolder.typeIcon;
            // Each row binds its own like button
            LikeButton favButton = wallpaperHolder.favButton;
            try {
                // Type 1 shows the badge and other values hide it with INVISIBLE, which keeps its
                // space in the layout.
                if (wallpaperItem.wallpaperType == 1) {
                    typeIcon.setVisibility(View.VISIBLE);
                } else {
                    typeIcon.setVisibility(View.INVISIBLE);
                }
                // Each bind sets the liked state from the database by imageId, so a row shows
                // liked only if that id is stored.
                favButton.setLiked(this.favorites.isFavorite(this.items.get(position).imageId));
                // An image tap reports action 1 with the position captured at this bind.
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (WallpaperAdapter.this.listener != null) {
                            ((WallpaperFragment.WallpaperActionHandler) WallpaperAdapter.this.listener).onItemAction(position, 1);
                        }
                    }
                });
                // Both callbacks first record the touched button in likeButton. unLiked() reports code 3
                // and logs the item id. liked() sets the button back to not liked before reporting
                // code 2.
                favButton.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public final void unLiked(LikeButton likeButton) {
                        try {
                            WallpaperAdapter.this.likeButton = likeButton;
                            if (WallpaperAdapter.this.listener != null) {
                                ((WallpaperFragment.WallpaperActionHandler) WallpaperAdapter.this.listener).onItemAction(position, 3);
                            }
                            // getAdapterPosition returns -1 when the holder is no longer bound, so
                            // get throws and the catch below only prints it.
                            Log.e("Unlike", WallpaperAdapter.this.items.get(holder.getAdapterPosition()).imageId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void liked(LikeButton likeButton) {
                        try {
                            WallpaperAdapter.this.likeButton = likeButton;
                            // Because the like is undone here, a tapped empty heart shows filled
                            // again only when a later bind finds the imageId in the database or
                            // other code sets it.
                            likeButton.setLiked(Boolean.FALSE);
                            if (WallpaperAdapter.this.listener != null) {
                                ((WallpaperFragment.WallpaperActionHandler) WallpaperAdapter.this.listener).onItemAction(position, 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            // Covers a holder that fails the cast to WallpaperHolder; the row is then left
            // unbound.
            e2.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates row_wallpaper without attaching it, because RecyclerView adds the row to the
        // parent itself.
        return new WallpaperHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wallpaper, parent, false));
    }
}
