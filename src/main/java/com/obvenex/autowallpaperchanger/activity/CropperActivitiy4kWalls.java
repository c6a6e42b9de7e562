/*
 * Lets the user crop an image, named by a URI extra, to a frame sized from the display's width and
 * its height plus 220 pixels, then saves the crop as a JPEG and opens a details screen. onCreate
 * reads the extra, measures the display, sets up the crop view and runs WallpaperLoadTask, whose
 * onPostExecute starts a Glide bitmap load into a CropperImageTarget. Tapping the crop layout
 * calls saveCroppedImage, which writes the file and records its folder, name and path in
 * preferences before starting StaticWallpaperDetailsCropActivity4kWalls.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obvenex.autowallpaperchanger.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.helpers.AppUtils;
import app.helpers.StatusBarUtil;
import locale.LocaleContextWrapper;

public class CropperActivitiy4kWalls extends AppCompatActivity {

    public CropperActivitiy4kWalls activity;
    public AppUtils prefs;
    public RelativeLayout cropLayout, backButton;
    public CropImageView cropImageView;
    /**
     * Stays empty when the intent has no extras, and is passed to Glide as it is.
     */
    public String imageUri = "";
    /**
     * targetHeight is the display height plus 220; a 1080×2340 display gives a 1080×2560 frame.
     */
    public int screenWidth, targetHeight;
    public CircularProgressBar progressBar;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        prefs = new AppUtils(activity);

        StatusBarUtil.setStatusBarColor(activity, "#505050");

        setContentView(R.layout.activity_imagecropper);

        //Get intent data
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Bundle.getString returns null when the key is absent, so imageUri can end up null
            // here.
            imageUri = extras.getString("uriImage");
        }

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        targetHeight = metrics.heightPixels + 220;

        Log.e("Device Size...", screenWidth + "_" + targetHeight + "_");

        try {
            progressBar = findViewById(R.id.circularProgressBarSimple);
            cropLayout = findViewById(R.id.relCropImage);
            backButton = findViewById(R.id.relBack);
            cropImageView = findViewById(R.id.cromImageView);

            cropImageView.setShowCropOverlay(true);
            // The aspect ratio, maximum size and minimum size all use the same pair, so the
            // cropped bitmap comes out at exactly screenWidth×targetHeight.
            cropImageView.setAspectRatio(screenWidth, targetHeight);
            // set fixed size on crop image View
            cropImageView.setMaxCropResultSize(screenWidth, targetHeight);
            cropImageView.setMinCropResultSize(screenWidth, targetHeight);
            cropImageView.setFixedAspectRatio(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // doInBackground does no work, so the task only runs onPreExecute and then onPostExecute
        // on the main thread.
        new WallpaperLoadTask().execute();


        backButton.setOnClickListener(view -> {
            CropperActivitiy4kWalls.this.onBackPressed();
        });


        cropLayout.setOnClickListener(v -> {
            try {
                // Any failure while cropping or saving is caught and printed, and the screen stays
                // as it is.
                Bitmap croppedImg = cropImageView.getCroppedImage();
                Log.e("croppedImage..", croppedImg.getWidth() + "_" + croppedImg.getHeight() + "_");
                saveCroppedImage(CropperActivitiy4kWalls.this, croppedImg);

            } catch (Exception e) {
                e.printStackTrace();
            }

        });


    }

    public static void saveCroppedImage(CropperActivitiy4kWalls cropper, Bitmap croppedImage) {
        // The name has one-second resolution, so two saves within the same second share a file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File imageFolder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString() + "/"
                        + cropper.getResources().getString(R.string.app_name)
        );

        Log.e("direct", imageFolder.getAbsolutePath() + "_");

        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        String imageName = "4Kwallpaper-" + timeStamp + ".jpg";
        File finalImageFile = new File(imageFolder, imageName);
        // An existing file with that name is deleted, so the newer crop replaces it.
        if (finalImageFile.exists()) {
            finalImageFile.delete();
        }
        Log.e("file", finalImageFile.getAbsolutePath() + "_");

        try {

            // If opening, compressing or closing the stream throws, both the preference writes and
            // the navigation are skipped.
            FileOutputStream fileOutputStream = new FileOutputStream(finalImageFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The preferences are written once the file is, so they never name a failed write.
            AppUtils.putStringPref("STATIC_WALLPAPER_CROP_FOLDER_PATH", imageFolder.getAbsolutePath());
            AppUtils.putStringPref("STATIC_WALLPAPER_CROP_IMAGE_NAME", imageName);
            AppUtils.putStringPref("STATIC_WALLPAPER_CROP_IMAGE_PATH", finalImageFile.getAbsolutePath());


            // cropper.activity is the instance assigned in onCreate, so this method relies on
            // onCreate having run first.
            Intent intent = new Intent(cropper.activity, StaticWallpaperDetailsCropActivity4kWalls.class);
            cropper.startActivity(intent);
            cropper.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class WallpaperLoadTask extends AsyncTask<String, String, String> {
        public final CropperActivitiy4kWalls cropper = CropperActivitiy4kWalls.this;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null, which onPostExecute receives as its unused result.
         */
        @Override
        public final String doInBackground(String... strings) {
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The load is asynchronous; the bitmap reaches the CropperImageTarget later, after
                // this method returns.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(imageUri);

                requestBuilder.into(new CropperImageTarget(this));

                // Hidden as soon as the request is started, not when the bitmap arrives.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // This slide runs the reverse direction of the transition used when opening the details
        // screen.
        CropperActivitiy4kWalls.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }


}
