/*
 * Binds wallpaper items to thumbnail rows. Each row loads its image URL with Glide and marks the
 * item whose title matches the stored selected title. A tap hands the choice to the border
 * settings activity. That activity then applies a copy already saved in its private folder, or
 * starts a download when the device is online.
 */
package com.obvenex.autowallpaperchanger.borderlight;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;

import com.obvenex.autowallpaperchanger.R;

import java.io.File;
import java.util.ArrayList;

import model.WallpaperItem;

public final class BorderWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so later changes to it reach the rows
     * only after a notify call.
     */
    public final ArrayList<WallpaperItem> items;

    public final Context context;
    /**
     * This field is left null by the constructor, and until it is set, taps do nothing. Any value
     * set here must be a BorderSettingsClickListener, because the click handler casts to that
     * type.
     */
    public ItemClickListener listener;
    public final AppUtils storage;

    /**
     * Implemented by the object that handles clicks on the thumbnails.
     */
    public interface ItemClickListener {
    }

    public BorderWallpaperAdapter(Context context, ArrayList<WallpaperItem> items) {
        this.items = items;
        this.context = context;
        storage = new AppUtils(context);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, AppUtils.context.getResources().getDisplayMetrics());
        Display display = ((WindowManager) AppUtils.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_border_wallpaper, viewGroup, false);
        return new BorderWallpaperViewHolder(itemView);
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row reports the same type, so all rows share one pool of row_border_wallpaper
        // holders.
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The check mark shows only when a stored title exists and it matches this item's title
        // ignoring case. An empty stored title hides the mark on every row. Any exception during
        // binding is printed, and the row is left partly bound.
        try {
            // Mark the wallpaper that is currently selected
            if (storage.getStringPref(AppConstants.SELECTED_TITLE_KEY).isEmpty()) {
                ((BorderWallpaperViewHolder) viewHolder).selectedStatus.setVisibility(View.GONE);
            } else if (storage.getStringPref(AppConstants.SELECTED_TITLE_KEY).equalsIgnoreCase(items.get(position).imageTitle)) {
                ((BorderWallpaperViewHolder) viewHolder).selectedStatus.setVisibility(View.VISIBLE);
            } else {
                ((BorderWallpaperViewHolder) viewHolder).selectedStatus.setVisibility(View.GONE);
            }
            // Show a thumbnail preview of the image
            com.bumptech.glide.Glide.with(context)
                    .load(items.get(position).imageUrl)
                    .into(((BorderWallpaperViewHolder) viewHolder).thumbnail);
            ((BorderWallpaperViewHolder) viewHolder).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The item is read from the activity's wallpapers list at the position
                    // captured when this row was bound. That list must therefore hold the same
                    // entries, in the same order, as this adapter's items.
                    if (listener != null) {
                        BorderSettingsActivity4kWalls wallpaperSettingsActivity = ((BorderSettingsClickListener) listener).activity;
                        WallpaperItem wallpaperItem = wallpaperSettingsActivity.wallpapers.get(position);
                        // Both fields now describe the tapped item, whichever branch runs below.
                        wallpaperSettingsActivity.imageUrl = wallpaperItem.imageUrl;
                        wallpaperSettingsActivity.selectedTitle = wallpaperItem.imageTitle;

                        // The saved copy is looked up in the app-private directory under the file
                        // name guessed from the URL. A downloaded file must use that same
                        // directory and name for a later tap to find it.
                        String videoFolder = wallpaperSettingsActivity.getDir("Wallpaper Changer Videos", Context.MODE_PRIVATE).getPath();
                        File localImage = new File(videoFolder,
                                URLUtil.guessFileName(wallpaperSettingsActivity.imageUrl, null, null));
                        if (localImage.exists()) {
                            wallpaperSettingsActivity.localPath = localImage.getAbsolutePath();
                            Log.e("File Exists", "Yes...");
                            wallpaperSettingsActivity.applySelectedImage(wallpaperSettingsActivity.localPath);
                        } else {
                            Log.e("File Exists", "Not...");
                            // With no saved copy, a download starts only when the device is
                            // online. Otherwise only the error toast is shown and nothing is
                            // applied.
                            if (PrefsHelper.isConnected(wallpaperSettingsActivity)) {
                                wallpaperSettingsActivity.new DownloadImageTask().execute();
                            } else {
                                PrefsHelper.showToast(wallpaperSettingsActivity, wallpaperSettingsActivity.getString(R.string.internet_error));
                            }
                        }

                        ((Switch) wallpaperSettingsActivity.findViewById(R.id.switchImage)).setChecked(wallpaperSettingsActivity.prefs.getBoolean("com.obvenex.autowallpaperchanger.enableimage", true));
                        ((Switch) wallpaperSettingsActivity.findViewById(R.id.switchImage)).setChecked(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final class BorderWallpaperViewHolder extends RecyclerView.ViewHolder {
        public final ImageView selectedStatus;
        public final ImageView thumbnail;

        public BorderWallpaperViewHolder(View view) {
            super(view);

            // thumbnail receives both the Glide image and the tap, while selectedStatus is the
            // check mark toggled during binding.
            thumbnail = (ImageView) view.findViewById(R.id.imgWallpaper);
            selectedStatus = (ImageView) view.findViewById(R.id.imgSelectedImageStatus);
            TextView textView = (TextView) view.findViewById(R.id.txtRandomNumber);
            ImageView imageView = (ImageView) view.findViewById(R.id.ivNewIcon);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relBottomLayout);
        }
    }
}
