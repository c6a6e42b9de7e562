/*
 * Lets the user crop a chosen image to a locked 2:3 portrait window and makes the result the image
 * of the app's parallax live wallpaper. onCreate reads the image URI from the intent, sets up the
 * crop overlay and starts ImageLoadTask, whose Glide load fills the crop view through
 * ParallaxImageTarget. Tapping crop writes a JPEG to an app-named folder under Pictures and stores
 * its folder, name and path in preferences. setLiveWallpaper then copies that path to the parallax
 * key and opens the system live wallpaper picker. onActivityResult checks which wallpaper became
 * active and, if it is the parallax service, shows a success dialog that ends the activity.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import locale.LocaleContextWrapper;
import app.helpers.AppUtils;
import app.helpers.StatusBarUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.parallex.ParallexLiveWallpaperService4kWalls;
import com.theartofdev.edmodo.cropper.CropImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// ParallaxCropperActivitiy4kWalls handles image cropping for parallax wallpapers, allowing users
// to crop and save images for use as wallpapers.
public class ParallaxCropperActivitiy4kWalls extends AppCompatActivity {

    /**
     * Tags the live wallpaper picker request so that onActivityResult can recognise its result.
     */
    public final int wallpaperRequestCode = 3001;
    /**
     * Together with aspectWidth, sets both the crop window's 2:3 ratio and its result size.
     */
    public final int aspectHeight = 1920;
    public final int aspectWidth = 1280;
    public AppUtils preferences;
    /**
     * Image source that ImageLoadTask hands to Glide; it stays empty when the activity starts
     * without extras.
     */
    public String imageUri = "";
    public RelativeLayout cropLayout, backLayout;
    public CropImageView cropImageView;
    public CircularProgressBar progressBar;

    /**
     * Writes the bitmap as a quality-100 JPEG into Pictures/<app name>, records the folder, file
     * name and full path in preferences, then hands over to setLiveWallpaper. Names carry a
     * timestamp to the second, so two saves in the same second share a name and the later save
     * replaces the earlier file. On failure an error toast is shown and the stored paths keep
     * their previous values.
     */
    public static void saveCroppedImage(ParallaxCropperActivitiy4kWalls cropperAct, Bitmap bitmap) {
        // Save the cropped image to a file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Create the directory if it doesn't exist
        File imageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + cropperAct.getResources().getString(R.string.app_name));
        Log.e("direct", imageFolder.getAbsolutePath() + "_");
        if (!imageFolder.exists()) {
            // If the folder cannot be made, opening the stream below throws and the error path
            // runs.
            imageFolder.mkdirs();
        }

        // Create the file and save the image
        String outputFileName = "4Kwallpaper-" + timeStamp + ".jpg";

        File file = new File(imageFolder, outputFileName);

        // Delete the file if it already exists
        if (file.exists()) {
            file.delete();
        }

        Log.e("file", file.getAbsolutePath() + "_");

        // Write the image to a file
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

            // The paths are stored once the file is written, so they never name a failed write.
            cropperAct.preferences.putStringPref("STATIC_WALLPAPER_CROP_FOLDER_PATH", imageFolder.getAbsolutePath());
            cropperAct.preferences.putStringPref("STATIC_WALLPAPER_CROP_IMAGE_NAME", outputFileName);
            cropperAct.preferences.putStringPref("STATIC_WALLPAPER_CROP_IMAGE_PATH", file.getAbsolutePath());

            // Must come after the puts above, because setLiveWallpaper reads
            // STATIC_WALLPAPER_CROP_IMAGE_PATH back from preferences.
            cropperAct.setLiveWallpaper();

        } catch (Exception e) {
            e.printStackTrace();
            // Reached when opening, compressing or flushing the file fails, before any path has
            // been stored.
            cropperAct.preferences.showShortToast(cropperAct.getString(R.string.err_set_wall));
        } finally {
            // Closes the stream also when the write failed; closing it twice does nothing.
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new AppUtils(this);
        StatusBarUtil.setStatusBarColor(this, "#505050");

        setContentView(R.layout.activity_imagecropper);

        Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            // Gives null when the extras lack uriImage.
            imageUri = intentExtras.getString("uriImage");
        }

        // An exception here is only logged, and the listener setup below then runs with whatever
        // views were found.
        try {

            progressBar = findViewById(R.id.circularProgressBarSimple);

            cropLayout = findViewById(R.id.relCropImage);
            backLayout = findViewById(R.id.relBack);

            cropImageView = findViewById(R.id.cromImageView);

            cropImageView.setShowCropOverlay(true);

            // Set the overlay's aspect ratio and lock it.
            // X is the width (1280) and Y is the height (1920), so the crop window is locked to
            // 2:3 portrait.
            cropImageView.setAspectRatio(aspectWidth, aspectHeight);

            // Set the crop window's size limits to the same ratio values.
            cropImageView.setMaxCropResultSize(aspectWidth, aspectHeight);
            // With min equal to max, the library is given a single allowed crop result size of
            // 1280 by 1920.
            cropImageView.setMinCropResultSize(aspectWidth, aspectHeight);
            cropImageView.setFixedAspectRatio(true);

            Log.e("Get Aspect Ratio...", cropImageView.getAspectRatio() + "_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started after the views are looked up, because its callbacks use progressBar and
        // cropImageView.
        new ImageLoadTask().execute();

        // Handle the back button click.
        backLayout.setOnClickListener(v -> onBackPressed());

        // Handle the crop button click.
        cropLayout.setOnClickListener(v -> {
            try {
                // A failure while cropping is only logged, and the activity stays open for another
                // try.
                Bitmap bitmap = cropImageView.getCroppedImage();
                Log.e("croppedImage..", bitmap.getWidth() + "_" + bitmap.getHeight() + "_");
                saveCroppedImage(ParallaxCropperActivitiy4kWalls.this, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Shows a dialog that an outside tap or cancel cannot dismiss, and the back key does not close
     * it because ParallaxKeyListener consumes that key. Both buttons dismiss it and finish this
     * activity.
     */
    public final void showSuccessDialog() {
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_success_popup, null);

            alertDialogBuilder.setView(dialogView);

            // show returns the dialog already on screen, and the cancel settings that follow apply
            // from then on.
            AlertDialog alert = alertDialogBuilder.show();
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setOnKeyListener(new ParallaxKeyListener());

            final TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
            final TextView txtContinue = dialogView.findViewById(R.id.txtContinue);

            txtCancel.setOnClickListener(view -> {
                alert.dismiss();
                finish();
            });

            txtContinue.setOnClickListener(view -> {
                alert.dismiss();
                finish();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the saved crop path into SELECTED_PARALLEX_IMAGE_URL, clears a parallax wallpaper,
     * and opens the system picker preset to the parallax service. The outcome arrives in
     * onActivityResult.
     */
    public final void setLiveWallpaper() {
        try {
            // Points the parallax service's image key at the file that saveCroppedImage just
            // wrote.
            preferences.putStringPref("SELECTED_PARALLEX_IMAGE_URL", preferences.getStringPref("STATIC_WALLPAPER_CROP_IMAGE_PATH"));

            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                // When the parallax service is already the live wallpaper, it is cleared before
                // the picker opens.
                if (AppUtils.isLiveWallpaperSet(ParallexLiveWallpaperService4kWalls.class)) {
                    wallpaperManager.clear();
                }

                Intent live = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // The component pairs this package with the service's canonical class name, so the
                // picker opens on that service.
                live.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(), ParallexLiveWallpaperService4kWalls.class.getCanonicalName()));
                startActivityForResult(live, wallpaperRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ActivityNotFoundException e) {
            Log.e("Assss", e.getMessage() + "_");
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            // resultCode is not consulted; success is judged by which wallpaper is active after
            // the picker returns. getWallpaperInfo is null while a static wallpaper is set, so in
            // that case nothing is shown.
            if (wallpaperRequestCode == requestCode) {
                if (wallpaperManager.getWallpaperInfo() != null) {
                    if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                        // Compares the service name, ignoring case, with the
                        // parallex_wallpaper_service string resource.
                        if (wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.parallex_wallpaper_service))) {
                            showSuccessDialog();
                            Log.e("aaaaaa", "showParallexSettingOption");

                            // Reaches into DashboardActivity4kWalls through its static field to
                            // make the parallax settings section visible.
                            DashboardActivity4kWalls.parallaxSettingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does no background work: onPreExecute shows the spinner, and onPostExecute hides it and
     * starts the Glide load. The spinner is therefore gone before the bitmap arrives through
     * ParallaxImageTarget.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, String> {
        // Lets the image target reach this activity's crop view.
        public final ParallaxCropperActivitiy4kWalls cropper = ParallaxCropperActivitiy4kWalls.this;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final String doInBackground(String... strings) {
            return null;
        }

        @Override
        public final void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            try {
                progressBar.setVisibility(View.GONE);
                // Glide.with(activity) ties the request to this activity's lifecycle.
                RequestBuilder<Bitmap> builder = Glide.with(ParallaxCropperActivitiy4kWalls.this)
                        .asBitmap()
                        .load(imageUri);
                builder.into(new ParallaxImageTarget(ImageLoadTask.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
