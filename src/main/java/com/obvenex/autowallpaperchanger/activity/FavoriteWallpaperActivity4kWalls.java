/*
 * Shows the user's saved favorite wallpapers in a three-column grid read from a local SQLite
 * table, and handles the adapter's taps through one listener. A type 1 tap opens a details screen
 * for a still image. For a video it either reuses a cached copy or fetches the video's size and
 * downloads it, then stores the file path in preferences and opens the system live wallpaper
 * chooser. Any other tap type deletes the favorite from the database and the grid. VideoSizeTask
 * runs before VideoDownloadTask, and both share selectedWallpaper, videoSize and videoSizeUrl with
 * the listener; the chooser's outcome comes back in onActivityResult.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import app.adapters.FavoriteAdapter;
import app.wallpaper.db.FavoriteDatabase;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;
import app.helpers.StatusBarUtil;
import locale.LocaleContextWrapper;
import model.WallpaperItem;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.utils.LiveWallpaperService4kWalls;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FavoriteWallpaperActivity4kWalls extends AppCompatActivity {

    /**
     * Kept so that lambdas and inner tasks can pass this activity as a Context.
     */
    private FavoriteWallpaperActivity4kWalls activity;

    private ImageView backButton;
    private TextView noFavText;

    public AppUtils appUtils;
    private CircularProgressBar progressBar;

    /**
     * The progress dialog shown while a video downloads; onActivityResult closes it when the
     * chooser returns.
     */
    private AlertDialog downloadDialog;
    /**
     * First bound to the indicator in the activity layout, then rebound by showDownloadDialog to
     * the one inside the dialog, so that download progress reaches the visible dialog.
     */
    private CircularProgressIndicator downloadProgress;


    /** FavoriteAdapter's listener: type 1 opens or applies the item, any other type removes it. */
    public interface FavoriteActionHandler extends FavoriteAdapter.OnFavoriteClickListener {
        void onItemAction(int position, int type);
    }

    private FavoriteAdapter adapter;
    /**
     * Filled once in onCreate, in the cursor's id order; listener positions index into it.
     */
    private final ArrayList<WallpaperItem> favoriteWallpapers = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * The favorite tapped last. The listener sets it before branching, and both tasks and
     * onActivityResult read it later, so they all act on whichever item was tapped most recently.
     */
    private WallpaperItem selectedWallpaper;

    /**
     * Pairs the startActivityForResult call in setLiveWallpaper with the check in
     * onActivityResult.
     */
    private final int liveWallpaperRequestCode = 4001;
    /**
     * Set by VideoSizeTask from Content-Length. It is 0 before any fetch, and -1 when the server
     * sends no length; a cached file is then never taken as complete.
     */
    private int videoSize;
    /** The video URL that videoSize was fetched for; the size of another video proves nothing. */
    private String videoSizeUrl;
    /**
     * "1" when the video file is ready to use and "0" otherwise; the listener and
     * VideoDownloadTask's result both write it.
     */
    private String videoStatus = "";
    private Cursor cursor;
    private FavoriteDatabase favoriteDatabase;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleContextWrapper.wrap before the activity uses it,
        // so every resource lookup goes through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the opposite direction to the slide_in_right/slide_out_left pair used when the
        // details screen opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            WallpaperManager wallManager = WallpaperManager.getInstance(this);
            // The download dialog may still be showing when the chooser returns, so it is closed
            // whatever the result.
            if ((downloadDialog != null) && downloadDialog.isShowing())
                downloadDialog.dismiss();
            // Success is judged from the current wallpaper, not from resultCode. It counts only if
            // the active live wallpaper belongs to this package and its service name matches the
            // live_wallpaper_service string, ignoring case.
            if (liveWallpaperRequestCode == requestCode) {
                if ((wallManager.getWallpaperInfo() != null) &&
                        wallManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                    if (wallManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(
                            getResources().getString(R.string.live_wallpaper_service))) {
                        // Records which favorite is now applied; selectedWallpaper still holds the
                        // item tapped before the chooser opened.
                        appUtils.putStringPref(AppConstants.SELECTED_WALLPAPER_PREF, selectedWallpaper.imageId);
                        showSuccessDialog();
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appUtils = new AppUtils(this);
        StatusBarUtil.setStatusBarColor(this, "#505050");
        setContentView(R.layout.activity_favorite_wallpaper);
        progressBar = findViewById(R.id.circularProgressBar);

        recyclerView = findViewById(R.id.rvWallpaperList);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        RelativeLayout relativeLayout = findViewById(R.id.relDownloadView);
        downloadProgress = findViewById(R.id.video_download_progress);
        noFavText = findViewById(R.id.txtNoFav);
        backButton = findViewById(R.id.imgBack);
        TextView categoryNameText = findViewById(R.id.txtCategoryName);
        categoryNameText.setText(getResources().getString(R.string.my_fav));
        favoriteDatabase = new FavoriteDatabase(this);


        // Reads every favorite row, with no filter, in ascending id order.
        SQLiteDatabase db = favoriteDatabase.getReadableDatabase();
        String tableName = "user_fav_image_table";
        // The loop below reads by index, so this order matters: index 1 is hd_image_id and index 8
        // is the category name. Index 0, id, is selected but not copied.
        String[] columns = {"id", "hd_image_id", "hd_image_type", "hd_image_title",
                "hd_image_wallpaper_type", "hd_image_small", "hd_image_url",
                "hd_image_video_url", "hd_image_category_name"};
        cursor = db.query(tableName, columns, null,
                null, null, null, "id" + " ASC");
        adapter = new FavoriteAdapter(this, favoriteWallpapers);
        recyclerView.setAdapter(adapter);

        try {
            // An empty table hides the grid and shows the no-favorites text instead.
            if (cursor.getCount() > 0) {
                noFavText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Walks each row from first to after-last and copies columns 1 through 8 into a
                // new WallpaperItem.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    WallpaperItem item = new WallpaperItem();
                    item.imageId = cursor.getString(1);
                    item.type = cursor.getString(2);
                    item.imageTitle = cursor.getString(3);
                    // wallpaperType is the only column read as an int.
                    item.wallpaperType = cursor.getInt(4);
                    item.imageSmall = cursor.getString(5);
                    item.imageUrl = cursor.getString(6);
                    item.videoUrl = cursor.getString(7);
                    item.categoryName = cursor.getString(8);
                    favoriteWallpapers.add(item);
                    cursor.moveToNext();
                }
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                noFavText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list has been copied into memory, so the cursor and database are closed here;
        // removals later go through favoriteDatabase.removeFavorite.
        cursor.close();
        db.close();

        backButton.setOnClickListener(v -> onBackPressed());

        adapter.listener = (FavoriteActionHandler) (position, type) -> {
            // The item is stored before branching so that the later async steps and
            // onActivityResult know which one was tapped.
            selectedWallpaper = favoriteWallpapers.get(position);
            if (type == 1) {
                // An empty videoUrl marks a still wallpaper. videoUrl must be non-null here,
                // because isEmpty is called on it.
                if (selectedWallpaper.videoUrl.isEmpty()) {
                    Intent detailsIntent;
                    detailsIntent = new Intent(activity, StaticWallpaperDetailsActivity4kWalls.class);
                    // The whole item is passed as an extra, so WallpaperItem must be Serializable
                    // or Parcelable for putExtra to accept it.
                    detailsIntent.putExtra("wallpapersClass", selectedWallpaper);
                    startActivity(detailsIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    String strSelectedVideoURL = selectedWallpaper.videoUrl;
                    Log.e("strSelectedVideoURL", strSelectedVideoURL + "_");
                    // With no network nothing is tried and a toast is shown, even if the file is
                    // already cached.
                    if (appUtils.isNetworkAvailable()) {
                        try {
                            // The cache file name comes from the URL alone, so two URLs that yield
                            // the same guessed name share one file.
                            final String strVideoNameFile = URLUtil.guessFileName(strSelectedVideoURL, null, null);
                            final File videoFile = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", strVideoNameFile);
                            // A missing file reads as 0 bytes, and 0 never passes the check below.
                            int fileSizeInBytes = (int) videoFile.length();
                            Log.e("fileSizeInBytes", fileSizeInBytes + "_" + videoFile.getPath());
                            // The cached copy is reused only if it is at least as large as the
                            // last fetched size. A smaller file is treated as a partial download.
                            // That size must be known and be this video's.
                            if (videoSize > 0 && strSelectedVideoURL.equals(videoSizeUrl) && fileSizeInBytes >= videoSize) {
                                videoStatus = "1";
                            } else {
                                videoStatus = "0";
                            }
                            // Example: on the first tap videoSize is 0, so the video downloads. On
                            // a later tap of the same URL, after a fetch set videoSize to 5000000,
                            // a 5000000-byte file gives "1" and a 4200000-byte file gives "0",
                            // which starts a fresh download.
                            if (videoStatus.equalsIgnoreCase("1")) {
                                String strSetVideoPath = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos/" + strVideoNameFile;
                                // Stores the file path under SELECTED_VIDEO_WALLPAPER_PATH before
                                // the chooser opens; VideoDownloadTask writes the same path under
                                // the same key.
                                PrefsHelper.putString(getApplicationContext(), "SELECTED_VIDEO_WALLPAPER_PATH", strSetVideoPath);
                                setLiveWallpaper();
                            } else {
                                // The dialog opens first so that showDownloadDialog rebinds
                                // downloadProgress before VideoDownloadTask publishes any
                                // progress.
                                showDownloadDialog();
                                // Only the size is fetched here; VideoSizeTask starts the download
                                // from its onPostExecute.
                                new VideoSizeTask().execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        appUtils.showShortToast(getResources().getString(R.string.internet_error));
                    }
                }
            } else {
                Log.e("Unlike_222", selectedWallpaper.imageId);
                try {
                    // The row is deleted by imageId before the in-memory list changes, so if
                    // removeFavorite throws, the catch leaves the grid as it was.
                    favoriteDatabase.removeFavorite(selectedWallpaper.imageId);

                    adapter.items.remove(position);
                    // Tell the adapter's observers that the item at this position was removed
                    adapter.notifyItemRemoved(position);
                    adapter.notifyDataSetChanged();
                    // Switches between the grid and the no-favorites text after the removal, as
                    // onCreate does on load.
                    if (favoriteWallpapers.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noFavText.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noFavText.setVisibility(View.VISIBLE);
                    }
                    appUtils.showLongToast(getString(R.string.remove_fav));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Clears this app's video wallpaper if set, then opens the system chooser with that service
     * preselected. An IOException from clear is logged so the chooser still opens. The outcome
     * arrives in onActivityResult under liveWallpaperRequestCode.
     */
    private void setLiveWallpaper() {
        try {
            WallpaperManager wallManager = WallpaperManager.getInstance(activity);
            try {
                if (AppUtils.isLiveWallpaperSet(LiveWallpaperService4kWalls.class)) {
                    wallManager.clear();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // Names LiveWallpaperService4kWalls in this package as the component the chooser
            // preselects.
            ComponentName wallpaperComponent = new ComponentName(getPackageName(), LiveWallpaperService4kWalls.class.getCanonicalName());
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, wallpaperComponent);
            startActivityForResult(intent, liveWallpaperRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the video's Content-Length off the main thread, then starts VideoDownloadTask. It
     * takes no arguments and reads the URL from selectedWallpaper.
     */
    private class VideoSizeTask extends AsyncTask<String, String, String> {

        private File videoFile;

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL videoUrl = new URL(selectedWallpaper.videoUrl);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(videoUrl.openConnection());
                // Asks for an unencoded body, so that a Content-Length, when sent, counts the
                // bytes written to disk, which is what the cached-file check compares against.
                conn.setRequestProperty("Accept-Encoding", "identity");
                // getContentLength returns -1 when the header is absent or too large for an int;
                // that value is stored as it is.
                videoSize = conn.getContentLength();
                conn.disconnect();
                // Set only after the length was read, so a failed fetch leaves the previous URL
                // and size in place.
                videoSizeUrl = selectedWallpaper.videoUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sizeResult) {
            super.onPostExecute(sizeResult);
            // Hides the spinner shown in onPreExecute.
            progressBar.setVisibility(View.GONE);
            try {
                Log.e("strVideoContent_True", videoSize + "_");
                // Starts the download even if the size fetch failed; VideoDownloadTask then
                // decides using whatever videoSize and videoSizeUrl hold.
                new VideoDownloadTask().execute(selectedWallpaper.videoUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
                // Creates the videos folder if absent, and an empty file under the URL's guessed
                // name if absent.
                File downloadFolder = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos");
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdirs();
                }
                String strVideoNameFile = URLUtil.guessFileName(selectedWallpaper.videoUrl, null, null);
                videoFile = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", strVideoNameFile);
                if (!videoFile.exists()) {
                    // An empty placeholder has length 0, so it never counts as a complete
                    // download.
                    videoFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the video at strings[0] into videoFile and publishes percent progress. On success
     * it stores the path and opens the chooser.
     */
    private class VideoDownloadTask extends AsyncTask<String, String, String> {

        private File videoFile;
        /**
         * Written on the background thread and read in onPostExecute; starts as false.
         */
        boolean isSuccess = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A complete earlier download, measured against the size just fetched, is kept.
                if (videoSize > 0 && strings[0].equals(videoSizeUrl) && videoFile.length() >= videoSize) {
                    isSuccess = true;
                    return null;
                }
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                // The body is read through a second stream opened from the URL, separate from the
                // connection above.
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
                // FileOutputStream truncates the file, so a partial earlier copy is overwritten
                // from the start.
                OutputStream output = new FileOutputStream(videoFile);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percent is total*100/videoSize, computed in long: 2500000 of 5000000
                    // bytes publishes "50". If videoSize is 0, the division throws
                    // ArithmeticException, and the catch deletes the file and reports failure.
                    publishProgress("" + (int) ((total * 100) / videoSize));
                    output.write(data, 0, count);
                }
                // isSuccess is set before the streams close, so an exception from close still sets
                // it back to false in the catch.
                isSuccess = true;
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                isSuccess = false;
                // Any failure deletes the file, so no partial download is left behind for the
                // cache check to find.
                videoFile.delete();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            // Shows progress out of a maximum of 100 on the indicator that showDownloadDialog
            // bound.
            downloadProgress.setProgress(Integer.parseInt(values[0]), 100.00);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                File downloadFolder = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos");
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdirs();
                }
                String strVideoNameFile = URLUtil.guessFileName(selectedWallpaper.videoUrl, null, null);
                videoFile = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", strVideoNameFile);
                if (!videoFile.exists()) {
                    videoFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String aVoid) {
            try {
                // On success this stores the same path the listener builds for a cached file, so
                // both routes reach setLiveWallpaper with the same preference value.
                if (isSuccess) {
                    final String strVideoNameFile = URLUtil.guessFileName(selectedWallpaper.videoUrl, null, null);
                    String strSetVideoPath = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos/" + strVideoNameFile;
                    PrefsHelper.putString(getApplicationContext(), "SELECTED_VIDEO_WALLPAPER_PATH", strSetVideoPath);
                    videoStatus = "1";
                    setLiveWallpaper();
                } else {
                    videoStatus = "0";
                    appUtils.showShortToast("Something went wrong, Try again");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a modal confirmation after the chooser sets this app's live wallpaper; both buttons
     * only dismiss it.
     */
    private void showSuccessDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteWallpaperActivity4kWalls.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_success_popup, null);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // Returning true for BACK consumes the key, so together with setCancelable(false) the
            // dialog closes only through its buttons.
            dialog.setOnKeyListener((shownDialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

            TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
            TextView txtContinue = dialogView.findViewById(R.id.txtContinue);

            txtCancel.setOnClickListener(v -> dialog.dismiss());

            txtContinue.setOnClickListener(v -> dialog.dismiss());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the non-cancelable download dialog and points downloadProgress at its indicator,
     * replacing the one in the activity layout.
     */
    private void showDownloadDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteWallpaperActivity4kWalls.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_download_progress, null);
            builder.setView(dialogView);

            downloadDialog = builder.show();
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);

            // BACK is consumed, so the user cannot close this dialog while the download runs.
            downloadDialog.setOnKeyListener((dialog, keyCode, event) -> {
                Log.e("onKey", "onKey");
                return keyCode == KeyEvent.KEYCODE_BACK;
            });

            RelativeLayout relativeLayout;
            relativeLayout = dialogView.findViewById(R.id.relDownloadView);
            downloadProgress = dialogView.findViewById(R.id.video_download_progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
