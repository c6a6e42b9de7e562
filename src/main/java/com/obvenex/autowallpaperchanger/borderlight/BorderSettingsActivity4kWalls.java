/*
 * Settings screen for a border-light live wallpaper. It keeps switches and sliders in step with
 * SharedPreferences keys, shows a horizontal list built from a JSON string cached in preferences,
 * and applies a background image picked from the device or downloaded from a URL. onCreate wires
 * every control, and each bindSeekBar call writes a slider's progress under its own key.
 * LoadWallpapersTask parses the cache off the UI thread and hands the items to the wallpapers list
 * that the adapter shares. DownloadImageTask saves the file named by imageUrl and passes its path
 * to applySelectedImage, while picker results come back through onActivityResult with request code
 * 1.
 */
package com.obvenex.autowallpaperchanger.borderlight;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.obvenex.autowallpaperchanger.activity.CancelClickListener;
import com.obvenex.autowallpaperchanger.activity.ContinueClickListener;
import com.obvenex.autowallpaperchanger.activity.DialogKeyListener;
import helper.WallpaperApplier;

import locale.LocaleContextWrapper;

import model.WallpaperItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorderSettingsActivity4kWalls extends AppCompatActivity {
    /**
     * Set by DownloadImageTask.onPostExecute and again by applySelectedImage, which decodes the
     * same file a second time.
     */
    public Bitmap selectedBitmap = null;
    public AppUtils appUtils;
    public CircularProgressBar progressBar;
    /**
     * Read by DownloadImageTask both to build the local file name and to download, so it must hold
     * the target URL before that task runs.
     */
    public String imageUrl = "";
    /**
     * Absolute path of the most recently downloaded image, set just before applySelectedImage is
     * called with it.
     */
    public String localPath = "";
    public TextView backText;
    /**
     * Optional "type" intent extra; when it is "NEW_BORDER" in any letter case, a success dialog
     * opens first.
     */
    public String type;
    public SharedPreferences prefs;
    public BorderWallpaperAdapter adapter;
    /**
     * Stored under SELECTED_TITLE_KEY once an image is applied; a gallery pick stores a blank
     * title in its place.
     */
    public String selectedTitle = "";
    /**
     * One list instance shared with the adapter: it is cleared in LoadWallpapersTask.onPreExecute
     * and refilled in onPostExecute, so it only changes on the UI thread.
     */
    public final ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    public RecyclerView categoryList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bordersettings);
        prefs = getSharedPreferences("com.obvenex.autowallpaperchanger", MODE_PRIVATE);
        appUtils = new AppUtils(this);
        progressBar = findViewById(R.id.circularProgressBar);
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            type = intentExtras.getString("type");
        }
        // Calling equalsIgnoreCase on the literal keeps this false, with no exception, when no
        // extras or no "type" were passed.
        if ("NEW_BORDER".equalsIgnoreCase(type)) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = this.getLayoutInflater();
                @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_success_popup, null);

                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                // Touches outside the dialog and the back key both leave it open, so it closes
                // only through its buttons or the key listener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogKeyListener());

                TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
                TextView txtContinue = dialogView.findViewById(R.id.txtContinue);
                TextView txtWarningMessage = dialogView.findViewById(R.id.txtWarningMessage);
                txtWarningMessage.setText(getString(R.string.border_success_msg));

                txtCancel.setOnClickListener(new CancelClickListener(dialog));
                txtContinue.setOnClickListener(new ContinueClickListener(dialog));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        backText = findViewById(R.id.txtBack);

        categoryList = findViewById(R.id.rvCategoryFirst);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryList.setNestedScrollingEnabled(false);
        // The adapter gets the same wallpapers list, so later clear, addAll or shuffle calls show
        // up after notifyDataSetChanged.
        adapter = new BorderWallpaperAdapter(this, wallpapers);
        categoryList.setAdapter(adapter);
        adapter.listener = new BorderSettingsClickListener(this);

        Switch switchBgImage = findViewById(R.id.switchImage);
        switchBgImage.setChecked(prefs.getBoolean("com.obvenex.autowallpaperchanger.enableimage", false));
        switchBgImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The presence of this fixed file in internal storage is the test for whether a
                // background image is already stored.
                String imagePath = getFilesDir() + File.separator + "autowallpaperchanger.png";
                Log.e("Selected_Image", imagePath + "_");
                File file = new File(imagePath);
                // Without a stored image, ask the user to pick one instead of enabling it
                if (!file.exists()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    Intent chooser = Intent.createChooser(intent, "Select image");
                    // Request code 1 matches the check in onActivityResult. The return below skips
                    // the preference write, so enableimage stays unchanged until a pick succeeds.
                    startActivityForResult(chooser, 1);
                    appUtils.showShortToast("Please select an image first.");
                    return;
                }
            }
            prefs.edit().putBoolean("com.obvenex.autowallpaperchanger.enableimage", isChecked).apply();
        });

        // Both values are rewritten on every onCreate, so visibility always starts at 100 and
        // desaturation at 0.
        prefs.edit().putInt("com.obvenex.autowallpaperchanger.imagevisibilityunlocked", 100).apply();
        prefs.edit().putInt("com.obvenex.autowallpaperchanger.imagedesaturationunlocked", 0).apply();

        findViewById(R.id.setBgImage).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Intent chooser = Intent.createChooser(intent, "Select image");
            startActivityForResult(chooser, 1);
        });

        Switch switchNotch = findViewById(R.id.switchNotch);
        // A stored false is replaced with true, so the switch always starts checked. For example,
        // false becomes true here, and the next read gives true.
        if (!(prefs.getBoolean("com.obvenex.autowallpaperchanger.enablenotch", true))) {
            prefs.edit().putBoolean("com.obvenex.autowallpaperchanger.enablenotch", true).apply();
            switchNotch.setChecked(true);
        }
        switchNotch.setChecked(prefs.getBoolean("com.obvenex.autowallpaperchanger.enablenotch", false));
        switchNotch.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.edit().putBoolean("com.obvenex.autowallpaperchanger.enablenotch", isChecked).apply());

        // Each slider starts at its stored value, or 0 if nothing is stored, and writes back on
        // every change.
        bindSeekBar(R.id.seekBarSpeed, "com.obvenex.autowallpaperchanger.cyclespeed");
        bindSeekBar(R.id.seekBarBorderSize, "com.obvenex.autowallpaperchanger.bordersize");
        bindSeekBar(R.id.seekBarBorderSizeLockscreen, "com.obvenex.autowallpaperchanger.bordersizelockscreen");
        bindSeekBar(R.id.seekBarRadiusBottom, "com.obvenex.autowallpaperchanger.radiusbottom");
        bindSeekBar(R.id.seekBarRadiusTop, "com.obvenex.autowallpaperchanger.radiustop");
        bindSeekBar(R.id.seekBarNotchWidth, "com.obvenex.autowallpaperchanger.notchwidth");
        bindSeekBar(R.id.seekBarNotchHeight, "com.obvenex.autowallpaperchanger.notchheight");
        bindSeekBar(R.id.seekBarNotchRadiusTop, "com.obvenex.autowallpaperchanger.notchradiustop");
        bindSeekBar(R.id.seekBarNotchRadiusBottom, "com.obvenex.autowallpaperchanger.notchradiusbottom");
        bindSeekBar(R.id.seekBarNotchFullness, "com.obvenex.autowallpaperchanger.notchfullnessbottom");

        // The list is only filled when a connection is present; offline, a toast appears and the
        // list stays empty.
        if (PrefsHelper.isConnected(this)) {
            new LoadWallpapersTask().execute();
        } else {
            appUtils.showShortToast(getResources().getString(R.string.internet_error));
        }

        backText.setOnClickListener(view1 -> finish());
        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen edges and system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }


    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is wrapped so that resources and strings resolve through
        // LocaleContextWrapper's locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    try {
                        Log.e("Dtaaaaa", intent.getData() + "_");
                        // The picker path passes a null bitmap plus the chosen Uri;
                        // applySelectedImage does the reverse, passing a bitmap and a null Uri.
                        WallpaperApplier.applyImage(this, null, intent.getData());
                        prefs.edit().putBoolean("com.obvenex.autowallpaperchanger.enableimage", true).apply();
                        // The title is cleared because a gallery image matches no entry in the
                        // list.
                        appUtils.putStringPref(AppConstants.SELECTED_TITLE_KEY, "");
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        appUtils.showShortToast(getString(R.string.err_set_wall));
                    }
                }
            }
            // A cancelled or failed pick leaves the switch showing the stored setting again.
            ((Switch) findViewById(R.id.switchImage)).setChecked(prefs.getBoolean("com.obvenex.autowallpaperchanger.enableimage", false));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Return to the dashboard when this app's live wallpaper is not the active one
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // getWallpaperInfo returns null when a static wallpaper is active, so both that case and
        // another package's live wallpaper send the user to the dashboard. This check runs on
        // every resume, including the return from the image picker.
        if (wallpaperManager.getWallpaperInfo() == null || !wallpaperManager.getWallpaperInfo().getPackageName().equals(this.getPackageName())) {
            startActivity(new Intent(this, DashboardActivity4kWalls.class));
            finish();
        }
    }

    /**
     * Needs prefs to be assigned first. Progress is set before the listener is attached, so
     * loading the stored value does not write it back. Later changes are saved whether or not
     * fromUser is true.
     */
    public final void bindSeekBar(int layoutId, String prefKey) {
        SeekBar seekBar = findViewById(layoutId);
        seekBar.setProgress(prefs.getInt(prefKey, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(prefKey, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public final class LoadWallpapersTask extends AsyncTask<String, Void, String> {
        /** Filled in the background; the adapter's list takes it on the UI thread. */
        public final ArrayList<WallpaperItem> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The shared list is emptied before loading so that a repeated run does not add
            // duplicate items.
            wallpapers.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Parses the JSON already cached in preferences and makes no network call.
                // Malformed JSON ends in the catch below, leaving loaded with whatever items were
                // parsed before the error.
                String jsonResponse = appUtils.getStringPref(AppConstants.KEY_EDGE_LIGHT);
                JSONArray jArray = new JSONArray(jsonResponse);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject r = jArray.optJSONObject(i);
                    WallpaperItem wallpaper = new WallpaperItem();
                    // A field is copied only when its key is present; a missing key leaves the
                    // WallpaperItem default in place.
                    if (r.has("image_id")) {
                        String imageId = r.getString("image_id");
                        wallpaper.imageId = imageId;
                    }
                    if (r.has("type")) {
                        String type = r.getString("type");
                        wallpaper.type = type;
                    }
                    if (r.has("image_title")) {
                        String imageTitle = r.getString("image_title");
                        wallpaper.imageTitle = imageTitle;
                    }
                    if (r.has("wallpaper_type")) {
                        // getInt throws JSONException for a non-numeric value, which stops the
                        // loop at that item while keeping the earlier ones.
                        int wallpaperType = r.getInt("wallpaper_type");
                        wallpaper.wallpaperType = wallpaperType;
                    }
                    if (r.has("image_small")) {
                        String smallImage = r.getString("image_small");
                        wallpaper.imageSmall = smallImage;
                    }
                    if (r.has("image_url")) {
                        String url = r.getString("image_url");
                        wallpaper.imageUrl = url;
                    }
                    if (r.has("video_url")) {
                        String videoUrl = r.getString("video_url");
                        wallpaper.videoUrl = videoUrl;
                    }
                    wallpaper.downloadStatus = "";
                    loaded.add(wallpaper);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The String result is not used; onPostExecute works only from the loaded list.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            wallpapers.addAll(loaded);
            // Shuffling after addAll gives a different order on each load, before the adapter is
            // refreshed.
            Collections.shuffle(wallpapers);
            adapter.notifyDataSetChanged();
        }

    }

    @SuppressLint("StaticFieldLeak")
    public final class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * This flag, not the bitmap, decides in onPostExecute whether to apply the image or show a
         * network error.
         */
        public boolean downloaded = false;
        public File tempFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            try {
                String dirPath = getDir("Wallpaper Changer Videos", MODE_PRIVATE).getPath();
                File homeDir = new File(dirPath);
                if (!homeDir.exists()) {
                    homeDir.mkdirs();
                }
                // guessFileName builds the name from the URL's last path segment, for example
                // ".../x/abc.jpg" gives "abc.jpg". A URL giving the same name reuses and
                // overwrites the same file.
                String fileName = URLUtil.guessFileName(imageUrl, null, null);
                tempFile = new File(dirPath, fileName);
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... strings) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                // The connection is wrapped by Firebase Performance monitoring, and the data
                // itself is read through the separate instrumented stream below.
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
                OutputStream output = new FileOutputStream(tempFile);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                downloaded = true;
                output.flush();
                output.close();
                input.close();
                // decodeFile returns null for data that is not an image, even though downloaded is
                // already true at this point.
                bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            } catch (Exception e) {
                downloaded = false;
                // On any failure the partly written file is deleted and downloaded is reset, so
                // onPostExecute shows the network error.
                tempFile.delete();
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressBar.setVisibility(View.GONE);
            try {
                if (downloaded) {
                    selectedBitmap = bitmap;
                    // Throws if decoding gave null; the catch below then reports that no
                    // wallpaper was applied.
                    Log.e("Bitmap Details-?", selectedBitmap.getHeight() + "_" + selectedBitmap.getWidth() + "_");
                    // Rebuilds the same path as tempFile from imageUrl, so applySelectedImage
                    // reads the file just written.
                    String dirPath = getDir("Wallpaper Changer Videos", MODE_PRIVATE).getPath();
                    String fileName = URLUtil.guessFileName(imageUrl, null, null);
                    File localFile = new File(dirPath, fileName);
                    localPath = localFile.getAbsolutePath();
                    applySelectedImage(localPath);
                } else {
                    appUtils.showShortToast(getString(R.string.network_err));
                }
            } catch (Exception e) {
                e.printStackTrace();
                appUtils.showShortToast(getString(R.string.err_set_wall));
            }
        }
    }

    /**
     * Applies the image stored at the given path, turns on the image option, and stores
     * selectedTitle so the list reflects the choice after the refresh below.
     */
    public final void applySelectedImage(String strSelectedImagePath) {
        try {
            Log.e("strSelectedImagePath", strSelectedImagePath + "_");
            // Decodes the file again and hands the bitmap to WallpaperApplier with a null Uri. Any
            // exception, including from the applier, gives the error toast and skips the
            // preference and title updates.
            selectedBitmap = BitmapFactory.decodeFile(strSelectedImagePath);
            WallpaperApplier.applyImage(this, selectedBitmap, null);
            prefs.edit().putBoolean("com.obvenex.autowallpaperchanger.enableimage", true).apply();
            appUtils.showShortToast(getResources().getString(R.string.wallpaper_successfully_set));
            // Saves the title before notifyDataSetChanged so the list can show which item is
            // selected.
            appUtils.putStringPref(AppConstants.SELECTED_TITLE_KEY, selectedTitle);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            appUtils.showShortToast(getString(R.string.err_set_wall));
        }
    }

}
