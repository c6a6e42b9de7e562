/*
 * Shows a cropped image and lets the user share it, copy it into an app folder on external
 * storage, open a store link, or set it as the home, lock or both wallpapers, first offering a
 * touch-ripple live wallpaper. onCreate decodes the crop into wallpaperBitmap, and
 * SetWallpaperTask scales and centre-crops it through createCroppedBitmap to displayWidth by
 * displayHeight. With no decoded bitmap, the set and share actions go through
 * PrepareWallpaperTask, which dispatches on its action string. The flags rippleEnabled and
 * optionsVisible, shared by click handlers and tasks, pick between the ripple dialog and the
 * options sheet and track whether the floating buttons are shown.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.db.FavoriteDatabase;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;
import locale.LocaleContextWrapper;

import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.ripple.RippleEffectWallpaperService4kWalls;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity itself is the click listener for the six option layouts, while the floating buttons
 * and the dialog buttons get their own anonymous listeners.
 */
public class StaticWallpaperDetailsCropActivity4kWalls extends AppCompatActivity implements View.OnClickListener {

    /**
     * Supplies the preference reads, the network check and the short toasts used throughout the
     * activity.
     */
    public AppUtils helper;
    public ImageView imageView;
    public RelativeLayout backLayout, editLayout, shareLayout, downloadLayout, setImageLayout, setWallpaperLayout;

    public CircularProgressBar progressBar;
    /**
     * Holds the decoded crop. It stays null when decoding fails in onCreate, and that null sends
     * the share and set actions down the PrepareWallpaperTask path.
     */
    public Bitmap wallpaperBitmap;
    /**
     * Starts true on each creation and is not read back from the ENABLE_RIPPLE_EFFECT preference
     * here. Only the Not Now button sets it false, after which the ripple buttons and the
     * set-wallpaper layout open the options sheet directly.
     */
    public Boolean rippleEnabled = true;
    /**
     * Tracks whether the ripple button and its label are shown. hideOptions does not change it, so
     * every caller of hideOptions sets it false itself.
     */
    public Boolean optionsVisible = true;


    public Animation open, close, rotateClock, rotateAntiClock;
    public FloatingActionButton rippleFab, optionsFab;
    public TextView rippleText;

    /**
     * Holds the target wallpaper size, filled by computeDisplaySize. Both values stay 0 if that
     * call fails, and a zero size makes the scaling in createCroppedBitmap throw, which
     * SetWallpaperTask reports as a failure.
     */
    public int displayWidth, displayHeight;

    /**
     * Tags the live-wallpaper picker launch so that onActivityResult reacts only to that return.
     */
    public final int requestCode = 1001;


    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setContentView(R.layout.activity_staticcropdetails);
        this.helper = new AppUtils(this);
        final FavoriteDatabase favDb = new FavoriteDatabase(this);

        try {
            // The folder and the file name come from two separate preferences, while the Glide
            // preview below reads a third key, STATIC_WALLPAPER_CROP_IMAGE_PATH.
            String folder = helper.getStringPref("STATIC_WALLPAPER_CROP_FOLDER_PATH");
            String image = helper.getStringPref("STATIC_WALLPAPER_CROP_IMAGE_NAME");
            File file = new File(folder, image);
            // decodeFile returns null for a missing or undecodable file. The log line then throws
            // on getWidth, the catch swallows the exception, and wallpaperBitmap stays null.
            wallpaperBitmap = BitmapFactory.decodeFile(file.getPath());
            Log.e("2nd.....", wallpaperBitmap.getWidth() + "_" + wallpaperBitmap.getHeight() + "_");


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the show and hide animations for the ripple button and the two rotations for the
        // root button; hideOptions and the root button toggle reuse them.
        close = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        open = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        rotateClock = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_clock);
        rotateAntiClock = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_anticlock);

        imageView = (ImageView) this.findViewById(R.id.imgFullWallpaper);
        backLayout = (RelativeLayout) this.findViewById(R.id.relBack);
        editLayout = (RelativeLayout) this.findViewById(R.id.relEditImage);
        shareLayout = (RelativeLayout) this.findViewById(R.id.relShareImage);
        downloadLayout = (RelativeLayout) this.findViewById(R.id.relDownloadImage);
        setImageLayout = (RelativeLayout) this.findViewById(R.id.relSetImage);
        setWallpaperLayout = (RelativeLayout) this.findViewById(R.id.relSetWallpaper);
        RelativeLayout fabOptions = (RelativeLayout) this.findViewById(R.id.relStaticWallpaperFabOption);


        // One listener, this activity, serves all six layouts and tells them apart by view id in
        // onClick.
        backLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        setImageLayout.setOnClickListener(this);
        setWallpaperLayout.setOnClickListener(this);

        progressBar = (CircularProgressBar) this.findViewById(R.id.circularProgressBarSimple);
        rippleFab = (FloatingActionButton) this.findViewById(R.id.favEnableTouchRipple);
        optionsFab = (FloatingActionButton) this.findViewById(R.id.fabRootStatic);
        rippleText = (TextView) this.findViewById(R.id.txtEnableTouchRipple);

        // Glide loads the preview from the path preference on its own, independent of
        // wallpaperBitmap, so the image can appear even when decoding failed.
        Glide.with(this).load(helper.getStringPref("STATIC_WALLPAPER_CROP_IMAGE_PATH")).into(imageView);

        // The screen starts with the ripple option revealed, which matches the initial
        // optionsVisible value of true.
        rippleText.setVisibility(View.VISIBLE);
        rippleFab.startAnimation(open);
        optionsFab.startAnimation(rotateClock);
        rippleFab.setClickable(true);

        // Must run before any set action, because SetWallpaperTask crops to the size stored here.
        try {
            computeDisplaySize(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The button and its label share the same branch: the ripple dialog while rippleEnabled is
        // true, otherwise the wallpaper options sheet.
        rippleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rippleEnabled) {
                    showRippleDialog();

                } else {
                    showWallpaperOptions();
                }
            }
        });
        rippleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rippleEnabled) {
                    showRippleDialog();
                } else {
                    showWallpaperOptions();
                }
            }
        });
        // Toggles the ripple button: it hides the button when shown, otherwise it replays the
        // reveal from onCreate, keeping optionsVisible in step either way.
        optionsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsVisible) {
                    hideOptions();
                    optionsVisible = false;
                } else {
                    rippleText.setVisibility(View.VISIBLE);
                    rippleFab.startAnimation(open);
                    optionsFab.startAnimation(rotateClock);
                    rippleFab.setClickable(true);
                    optionsVisible = true;
                }
            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    @Override
    public void onClick(View view) {

        Intent market;

        switch (view.getId()) {
            case R.id.relBack:
                this.onBackPressed();
                break;
            // With rippleEnabled false, the break is skipped and control falls through into the
            // relSetImage case, which opens the options sheet.
            case R.id.relSetWallpaper:
                if (rippleEnabled) {
                    showRippleDialog();
                    break;
                }
            case R.id.relSetImage:
                showWallpaperOptions();
                break;
            case R.id.relDownloadImage:

                // The copy starts only when a network connection is reported; otherwise the user
                // sees only a toast.
                if (helper.isNetworkAvailable()) {
                    try {
                        new DownloadWallpaperTask().execute();
                    } catch (Exception startError) {
                        startError.printStackTrace();
                    }
                } else {
                    helper.showShortToast(getString(R.string.internet_error));
                }
                break;
            case R.id.relEditImage:
                // Opens the link from str_play_store_link with ACTION_VIEW. Nothing here catches
                // the exception startActivity throws when no app can handle the link.
                market = new Intent(Intent.ACTION_VIEW);
                market.setData(Uri.parse(getResources().getString(R.string.str_play_store_link)));
                startActivity(market);

                break;
            case R.id.relShareImage:
                // A decoded bitmap is shared at once. Without one, a PrepareWallpaperTask built
                // with the share string calls shareImage when it finishes.
                if (wallpaperBitmap == null) {
                    if (helper.isNetworkAvailable()) {
                        try {

                            PrepareWallpaperTask wallpaperTask = new PrepareWallpaperTask(getString(R.string.share));
                            wallpaperTask.execute();
                        } catch (Exception startError) {
                            startError.printStackTrace();
                        }
                    } else {
                        helper.showShortToast(getString(R.string.internet_error));
                    }
                } else {
                    shareImage();
                }
                break;
        }

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        try {
            // Replaces the default exit animation with a slide to the right. It must come after
            // super.onBackPressed, which by default finishes the activity.
            this.overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * Reads the default display's pixel size. The width is kept as is and 220 is added to the
     * height, so a 1080 by 1920 display gives 1080 by 2140.
     */
    public final void computeDisplaySize(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        displayWidth = (metrics.widthPixels);
        displayHeight = (metrics.heightPixels + (220));
        Log.e("Display", displayWidth + "_" + displayHeight + "_");
    }

    /**
     * Shares the view's drawing cache; wallpaperBitmap keeps the crop for the set actions.
     * Any failure, including a null insert result, is only logged and no chooser
     * appears.
     */
    public final void shareImage() {

        try {
            // Built here too: with a decoded bitmap no PrepareWallpaperTask has built it.
            imageView.buildDrawingCache();
            Bitmap drawing = imageView.getDrawingCache();
            // insertImage stores the drawing in the MediaStore images collection and returns its
            // URI as a string, which becomes the shared stream.
            Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), drawing, "Image Description", null));

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description));
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
            // Lets the receiving app read the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.app_name)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Offers the ripple live wallpaper in a dialog. Not Now falls back to the options sheet, and
     * Enable hands over to the system live-wallpaper picker; rippleEnabled stays true on the
     * Enable path.
     */
    public final void showRippleDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View view1 = inflater.inflate(R.layout.dialog_ripple_information, null);
            builder.setView(view1);
            // builder.show() both creates and displays the dialog, and the instance it returns is
            // the one the buttons dismiss.
            final AlertDialog dialog = builder.show();
            ImageView imgCloseSetting = (ImageView) view1.findViewById(R.id.imgCloseSetting);
            TextView txtNotNow = (TextView) view1.findViewById(R.id.txtNotNow);
            TextView txtEnable = (TextView) view1.findViewById(R.id.txtEnable);

            txtNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Once rippleEnabled is false, later ripple and set-wallpaper clicks skip this
                    // dialog for as long as the activity lives, in addition to the NO value being
                    // saved.
                    rippleEnabled = false;
                    PrefsHelper.putString(StaticWallpaperDetailsCropActivity4kWalls.this, "ENABLE_RIPPLE_EFFECT", "NO");
                    showWallpaperOptions();
                }
            });
            txtEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Saves the choice and copies the crop path into ripple_image_url_default
                    // before the picker opens.
                    PrefsHelper.putString(StaticWallpaperDetailsCropActivity4kWalls.this, "ENABLE_RIPPLE_EFFECT", "YES");

                    PrefsHelper.putString(StaticWallpaperDetailsCropActivity4kWalls.this, "ripple_image_url_default", helper.getStringPref("STATIC_WALLPAPER_CROP_IMAGE_PATH"));

                    try {
                        hideOptions();
                        optionsVisible = false;

                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(StaticWallpaperDetailsCropActivity4kWalls.this);
                        try {
                            // When the ripple service is already the live wallpaper, the current
                            // wallpaper is cleared first. An IOException from clear is only
                            // logged, and the picker still launches.
                            if (AppUtils.isLiveWallpaperSet(RippleEffectWallpaperService4kWalls.class)) {
                                wallpaperManager.clear();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Asks the system picker to preview the ripple service by its component
                        // name; the outcome is checked in onActivityResult under requestCode.
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(getPackageName(),
                                        RippleEffectWallpaperService4kWalls.class.getCanonicalName()));

                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The close icon dismisses the dialog without touching the preferences or
            // rippleEnabled, so the dialog appears again on the next click.
            imgCloseSetting.setOnClickListener(new CloseImageClickListener(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // resultCode is not read: success is judged from the wallpaper actually installed,
            // which must belong to this package and have a service name equal, ignoring case, to
            // the magic_touch_service string. Only Resources.NotFoundException is caught here.
            if (this.requestCode == requestCode) {

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                if (wallpaperManager.getWallpaperInfo() != null &&
                        wallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName()) &&
                        wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.magic_touch_service))) {
                    showSuccessDialog();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that outside touches and the cancel action cannot dismiss. Key events go to
     * BackKeyListener, and both buttons get listeners that hold the dialog.
     */
    public final void showSuccessDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View view1 = inflater.inflate(R.layout.dialog_success_popup, null);
            builder.setView(view1);
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new BackKeyListener());
            TextView txtCancel = (TextView) view1.findViewById(R.id.txtCancel);
            TextView txtContinue = (TextView) view1.findViewById(R.id.txtContinue);
            txtCancel.setOnClickListener(new CancelDialogClickListener(dialog));
            txtContinue.setOnClickListener(new ContinueDialogClickListener(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a new bottom sheet on each call with four actions, each of which dismisses the sheet
     * first.
     */
    public final void showWallpaperOptions() {
        View sheetView = this.getLayoutInflater().inflate(R.layout.dialog_wallpaper_options, null);
        BottomSheetDialog optionsSheet = new BottomSheetDialog(this);
        TextView txtSetHomeScreen = (TextView) sheetView.findViewById(R.id.txtSetHomeScreen);
        TextView txtSetLockScreen = (TextView) sheetView.findViewById(R.id.txtSetLockScreen);
        TextView txtSetBoth = (TextView) sheetView.findViewById(R.id.txtSetBoth);
        TextView txtSaveToGallery = (TextView) sheetView.findViewById(R.id.txtSaveToGallery);

        txtSetHomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsSheet.dismiss();

                // Without a decoded bitmap, a network check gates a PrepareWallpaperTask carrying
                // the home string; with one, SetWallpaperTask gets that string directly. The lock
                // and both handlers below repeat this pattern with their own strings.
                if (wallpaperBitmap == null) {
                    if (helper.isNetworkAvailable()) {
                        try {

                            PrepareWallpaperTask wallpaperTask = new PrepareWallpaperTask(getString(R.string.home));
                            wallpaperTask.execute();
                        } catch (Exception startError) {
                            startError.printStackTrace();
                        }
                    } else {
                        helper.showShortToast(getString(R.string.internet_error));
                    }
                } else {
                    SetWallpaperTask wallpaperTask = new SetWallpaperTask();
                    wallpaperTask.execute(getString(R.string.home));
                }
            }
        });
        txtSetLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsSheet.dismiss();

                if (wallpaperBitmap == null) {
                    if (helper.isNetworkAvailable()) {
                        try {

                            PrepareWallpaperTask wallpaperTask = new PrepareWallpaperTask(getString(R.string.lock));
                            wallpaperTask.execute();
                        } catch (Exception startError) {
                            startError.printStackTrace();
                        }
                    } else {
                        helper.showShortToast(getString(R.string.internet_error));
                    }
                } else {
                    SetWallpaperTask wallpaperTask = new SetWallpaperTask();
                    wallpaperTask.execute(getString(R.string.lock));
                }
            }
        });
        txtSetBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsSheet.dismiss();

                if (wallpaperBitmap == null) {
                    if (helper.isNetworkAvailable()) {
                        try {

                            PrepareWallpaperTask wallpaperTask = new PrepareWallpaperTask(getString(R.string.all));
                            wallpaperTask.execute();
                        } catch (Exception startError) {
                            startError.printStackTrace();
                        }
                    } else {
                        helper.showShortToast(getString(R.string.internet_error));
                    }
                } else {
                    SetWallpaperTask wallpaperTask = new SetWallpaperTask();
                    wallpaperTask.execute(getString(R.string.all));
                }
            }
        });
        // Unlike the set actions, saving does not depend on wallpaperBitmap; it only needs a
        // reported network connection before DownloadWallpaperTask starts.
        txtSaveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsSheet.dismiss();
                if (helper.isNetworkAvailable()) {
                    try {
                        DownloadWallpaperTask downloadWallpaperTask = new DownloadWallpaperTask();
                        downloadWallpaperTask.execute();
                    } catch (Exception startError) {
                        startError.printStackTrace();
                    }
                } else {
                    helper.showShortToast(getString(R.string.internet_error));
                }
            }

        });
        optionsSheet.setContentView(sheetView);
        optionsSheet.show();


    }


    /**
     * Copies the crop file into a folder named after the app at the external storage root, under a
     * timestamped name.
     */
    public final class DownloadWallpaperTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in onPreExecute on the main thread, which AsyncTask runs before doInBackground, so
         * the copy always sees the timestamp.
         */
        public String timestamp = "";

        /**
         * Runs on the main thread after the copy and hides the progress bar that onPreExecute
         * showed.
         */
        @Override
        public final void onPostExecute(String taskStatus) {
            super.onPostExecute(taskStatus);
            helper.showShortToast(getResources().getString(R.string.wall_download_success));
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The pattern yyyyMMdd_HHmmss gives a 15-character stamp, and the file is named HWP-
            // plus that stamp with no extension. Two saves within the same second get the same
            // name, and the second overwrites the first.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            timestamp = simpleDateFormat.format(new Date());
        }

        @Override
        public final String doInBackground(Void... noArgs) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            // mkdirs creates any missing parent folders. Its result is not checked, so a failure
            // shows up as the FileOutputStream error below.
            if (!file.exists()) {
                file.mkdirs();
            }
            // The crop is a local file, which DownloadManager cannot fetch (it takes HTTP/HTTPS URIs
            // only), so it is copied into the folder under the download's name.
            try {
                InputStream input = new FileInputStream(helper.getStringPref("STATIC_WALLPAPER_CROP_IMAGE_PATH"));
                OutputStream output = new FileOutputStream(new File(file, "HWP-" + timestamp));
                // Copies in 1024-byte chunks until read returns -1 at end of file. Only count
                // bytes of each chunk are written, so the last partial chunk is not padded.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Applies the cropped wallpaper off the main thread. Its single argument picks home, lock or
     * both, and the result is "1" when no call threw and "0" when anything threw.
     */
    public final class SetWallpaperTask extends AsyncTask<String, Void, String> {

        @Override
        public final void onPostExecute(String taskStatus) {
            // On "1" the ripple button is hidden if it is shown and the success dialog opens;
            // otherwise an error toast appears. The progress bar is hidden in both cases.
            if (taskStatus.equals("1")) {
                if (optionsVisible) {
                    hideOptions();
                    optionsVisible = false;
                }
                showSuccessDialog();

            } else {
                helper.showShortToast(getString(R.string.err_set_wall));
            }
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(taskStatus);
        }

        @Override
        public final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(String... strings) {


            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            String result = "";
            try {
                wallpaperManager.setWallpaperOffsetSteps(0.0F, 0.0F);
                // Per-screen flags need API 24 (N) or later; older versions get a single setBitmap
                // call with no choice of target.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The switch matches the literals home, lock and all, while callers pass
                    // getString(R.string.home), lock or all. A case runs only when the resource
                    // text equals its literal; any other text sets nothing and still yields "1".
                    switch (strings[0]) {
                        case "home":
                            wallpaperManager.setBitmap(createCroppedBitmap(StaticWallpaperDetailsCropActivity4kWalls.this, displayWidth, displayHeight),
                                    null,
                                    false,
                                    WallpaperManager.FLAG_SYSTEM);

                            break;
                        case "lock":
                            wallpaperManager.setBitmap(createCroppedBitmap(StaticWallpaperDetailsCropActivity4kWalls.this, displayWidth, displayHeight),
                                    null,
                                    false,
                                    WallpaperManager.FLAG_LOCK);

                            break;
                        // Both screens take two calls, one per flag, each with its own crop. If
                        // the lock call throws, the home wallpaper stays set and the result is
                        // "0".
                        case "all":
                            wallpaperManager.setBitmap(createCroppedBitmap(StaticWallpaperDetailsCropActivity4kWalls.this, displayWidth, displayHeight),
                                    null,
                                    false,
                                    WallpaperManager.FLAG_SYSTEM);
                            wallpaperManager.setBitmap(createCroppedBitmap(StaticWallpaperDetailsCropActivity4kWalls.this, displayWidth, displayHeight),
                                    null,
                                    false,
                                    WallpaperManager.FLAG_LOCK);

                            break;
                    }
                } else {

                    wallpaperManager.setBitmap(createCroppedBitmap(StaticWallpaperDetailsCropActivity4kWalls.this, displayWidth, displayHeight));
                }
                result = "1";

            } catch (Exception setError) {
                setError.printStackTrace();
                result = "0";
            }
            return result;
        }
    }

    // Scales the bitmap so it covers the screen, then crops the centred part of screen size.
    public static Bitmap createCroppedBitmap(StaticWallpaperDetailsCropActivity4kWalls cropActivity, int screenWidth, int screenHeight) {
        // Requires a non-null wallpaperBitmap; a null throws here, and SetWallpaperTask catches
        // it.
        int width = cropActivity.wallpaperBitmap.getWidth();
        int height = cropActivity.wallpaperBitmap.getHeight();
        // Compares the image height, scaled to the screen width, with the screen height, using int
        // products. For example, a 1000 by 3000 image on a 1080 by 2140 target gives
        // 3000*1080/1000 = 3240, which is at least 2140. The image is therefore scaled to 1080 by
        // 3240, and with top = (3240-2140)/2 = 550, rows 550 to 2689 are kept.
        if (height * screenWidth / width >= screenHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(cropActivity.wallpaperBitmap, screenWidth, height * screenWidth / width, false);
            int top = (height * screenWidth / width - screenHeight) / 2;
            return Bitmap.createBitmap(scaled, 0, top, screenWidth, screenHeight);

        } else {
            // Otherwise the image is scaled to the screen height. For example, 2000 by 3000 on
            // 1080 by 2140 gives 3000*1080/2000 = 1620, which is under 2140. The width then
            // becomes 2000*2140/3000 = 1426 after truncation, and left = (1426-1080)/2 = 173.
            // Because the first test failed, this width is at least screenWidth, so the crop
            // rectangle fits.
            Bitmap bitmap = Bitmap.createScaledBitmap(cropActivity.wallpaperBitmap, width * screenHeight / height, screenHeight, false);
            int left = (width * screenHeight / height - screenWidth) / 2;
            return Bitmap.createBitmap(bitmap, left, 0, screenWidth, screenHeight);

        }
    }

    /**
     * Carries a pending action string and, once its empty background step finishes, routes it.
     * home, lock or all start SetWallpaperTask with that string, share calls shareImage, and
     * ripple or any other value does nothing.
     */
    public final class PrepareWallpaperTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Compared against string resources in onPostExecute, so it must be built from the same
         * getString values.
         */
        public String pendingAction = "";

        public PrepareWallpaperTask(String action) {
            this.pendingAction = action;
        }

        @Override
        public final void onPostExecute(Bitmap preparedBitmap) {
            progressBar.setVisibility(View.GONE);
            imageView.buildDrawingCache();
            if (pendingAction.equals(getString(R.string.home))) {

                SetWallpaperTask wallpaperTask = new StaticWallpaperDetailsCropActivity4kWalls.SetWallpaperTask();
                wallpaperTask.execute(getString(R.string.home));
            } else if (pendingAction.equals(getString(R.string.lock))) {
                SetWallpaperTask wallpaperTask = new SetWallpaperTask();
                wallpaperTask.execute(getString(R.string.lock));
            } else if (pendingAction.equals(getString(R.string.all))) {
                SetWallpaperTask wallpaperTask = new SetWallpaperTask();
                wallpaperTask.execute(getString(R.string.all));
            } else if (pendingAction.equals(getString(R.string.share))) {
                shareImage();
            } else if (pendingAction.equals(getString(R.string.ripple))) {

            }


        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Does no work and returns null; onPostExecute does not read its argument.
         */
        @Override
        public final Bitmap doInBackground(String... strings) {
            return null;
        }
    }

    /**
     * Reverses the reveal done in onCreate and by the root button toggle. Making the button
     * unclickable keeps it from opening the ripple dialog while it is hidden.
     */
    public final void hideOptions() {

        rippleText.setVisibility(View.INVISIBLE);
        rippleFab.startAnimation(close);
        optionsFab.startAnimation(rotateAntiClock);
        rippleFab.setClickable(false);
    }

    /**
     * Wraps the base context with LocaleContextWrapper.wrap before attaching it, so resource and
     * getString lookups in this activity go through the wrapped context.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

}
