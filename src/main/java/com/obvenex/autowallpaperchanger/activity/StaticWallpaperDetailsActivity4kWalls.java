/*
 * Shows one wallpaper full-screen and lets the user set it on the home screen, the lock screen or
 * both, save it with the system download manager, share it, mark it as a favorite, or apply it as
 * a ripple live wallpaper. Actions that need the full image first run LoadBitmapTask. That task
 * fills the shared bitmap and contentLength fields, checks for an earlier ripple copy, and then
 * runs the pending action by its string. SetWallpaperTask crops bitmap to the screenWidth and
 * screenHeight set by measureScreen. RippleImageDownloadTask writes a local copy, records
 * downloadState and calls applyRippleWallpaper, whose outcome comes back through onActivityResult.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.app.DownloadManager;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.db.FavoriteDatabase;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;

import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.ripple.RippleEffectWallpaperService4kWalls;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import locale.LocaleContextWrapper;
import model.WallpaperItem;

/**
 * The activity itself handles clicks on the six action layouts through onClick. The floating
 * buttons and their labels get their own listeners in onCreate.
 */
public class StaticWallpaperDetailsActivity4kWalls extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the intent's "wallpapersClass" extra. Every action reads its imageUrl, imageSmall
     * or imageId. A launch without that extra leaves it null, and onCreate throws at the Glide
     * load.
     */
    public WallpaperItem wallpaper;
    public ImageView wallpaperView;
    public RelativeLayout backLayout, editLayout, shareLayout, downloadLayout, setImageLayout, setWallpaperLayout;
    /**
     * Full-size image decoded by LoadBitmapTask, null until then. Each set, share and ripple path
     * checks it to decide whether to load first, and scaleToScreen reads it.
     */
    public Bitmap bitmap;
    public AppUtils appUtils;
    /**
     * Request code for the live-wallpaper chooser. onActivityResult reacts only to results
     * carrying this value.
     */
    public final int requestCode = 1001;
    /**
     * Whether the ripple copy of the image is complete on disk: "1" means yes, "0" means no, and
     * it is empty before any check. LoadBitmapTask.onPostExecute and RippleImageDownloadTask set
     * it, and the ripple dialog's enable button reads it to skip the download.
     */
    public String downloadState = "";
    /**
     * Byte length the server reports for imageUrl, filled by LoadBitmapTask. It serves as the
     * completeness threshold for the ripple copy and as the divisor for download progress.
     */
    public int contentLength;
    public CircularProgressBar progressBar;
    public FloatingActionButton rippleFab, favFab, rootFab;
    public TextView favLabel, rippleLabel;
    public Animation openAnim, closeAnim, rotateClockAnim, rotateAntiClockAnim;
    /**
     * Target size for scaleToScreen, set once in onCreate by measureScreen. Both stay 0 if that
     * call throws.
     */
    public int screenWidth, screenHeight;
    /**
     * While rippleEnabled is true, the ripple button and the set-wallpaper action go to the ripple
     * dialog; choosing "not now" there sets it false for the rest of this activity. controlsShown
     * tracks whether the floating buttons are expanded.
     */
    public Boolean rippleEnabled = true, controlsShown = true;
    /**
     * Kept so onBackPressed can tell whether a ripple download is still pending or running.
     */
    public RippleImageDownloadTask downloadTask;
    /**
     * Opened once in onCreate. Looked up by imageId when the screen opens and on each
     * toggleFavorite.
     */
    public FavoriteDatabase favorites;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleContextWrapper before the activity uses it, so
        // resources and strings resolve through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staticwallpaperdetails);
        appUtils = new AppUtils(this);
        favorites = new FavoriteDatabase(this);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            this.wallpaper = (WallpaperItem) mBundle.getSerializable("wallpapersClass");
        }

        // Loaded once here and reused by showControls and hideControls on every toggle.
        closeAnim = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        openAnim = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        rotateClockAnim = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_clock);
        rotateAntiClockAnim = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_anticlock);

        wallpaperView = findViewById(R.id.imgFullWallpaper);
        backLayout = findViewById(R.id.relBack);
        editLayout = findViewById(R.id.relEditImage);
        shareLayout = findViewById(R.id.relShareImage);
        downloadLayout = findViewById(R.id.relDownloadImage);
        setImageLayout = findViewById(R.id.relSetImage);
        setWallpaperLayout = findViewById(R.id.relSetWallpaper);

        RelativeLayout fabOptionLayout = findViewById(R.id.relStaticWallpaperFabOption);

        backLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        setImageLayout.setOnClickListener(this);
        setWallpaperLayout.setOnClickListener(this);

        progressBar = findViewById(R.id.circularProgressBarSimple);
        rippleFab = findViewById(R.id.favEnableTouchRipple);
        favFab = findViewById(R.id.favAddToFavStatic);
        rootFab = findViewById(R.id.fabRootStatic);
        favLabel = findViewById(R.id.txtAddToFavStatic);
        rippleLabel = findViewById(R.id.txtEnableTouchRipple);

        // Only the small preview is shown here. The full image at imageUrl is fetched later by
        // LoadBitmapTask when an action needs it.
        Glide.with(this).load(wallpaper.imageSmall).into(wallpaperView);

        // The screen starts expanded, which matches controlsShown starting as true.
        showControls();
        // A failure in measureScreen is only logged, leaving screenWidth and screenHeight at 0 for
        // scaleToScreen.
        try {
            measureScreen(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon and label start from the database's stored state, so the first toggle goes the
        // right way.
        if (favorites.isFavorite(wallpaper.imageId)) {
            favFab.setImageResource(R.drawable.nav_like_black);
            favLabel.setText(getString(R.string.added_fav));
        } else {
            favLabel.setText(getString(R.string.add_fav));
            favFab.setImageResource(R.drawable.nav_dislike_black);
        }

        // The button and its label make the same choice: the ripple dialog while rippleEnabled is
        // true, otherwise the plain wallpaper options sheet.
        rippleFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (rippleEnabled) {
                    showRippleDialog();
                } else {
                    showWallpaperOptions();
                }
            }
        });

        rippleLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (rippleEnabled) {
                    showRippleDialog();
                } else {
                    showWallpaperOptions();
                }
            }
        });

        // The button and its label both toggle the favorite through the same static helper.
        favFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleFavorite(StaticWallpaperDetailsActivity4kWalls.this);
            }
        });

        favLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleFavorite(StaticWallpaperDetailsActivity4kWalls.this);
            }
        });

        // Each tap flips between expanded and collapsed, keeping controlsShown in step with the
        // animation that last ran.
        rootFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (controlsShown) {
                    hideControls();
                    controlsShown = false;
                } else {
                    showControls();
                    controlsShown = true;
                }
            }
        });
        // Lets the window lay out beyond the screen decor limits, so the full-screen image can
        // extend under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * The database, not the icon, decides the direction: an imageId already stored is removed,
     * otherwise the whole item is added. Either way the controls then collapse. Any exception is
     * only logged, possibly after the database has already changed.
     */
    public static void toggleFavorite(StaticWallpaperDetailsActivity4kWalls activity) {
        try {
            if (activity.favorites.isFavorite(activity.wallpaper.imageId)) {
                activity.favorites.removeFavorite(activity.wallpaper.imageId);
                activity.favFab.setImageResource(R.drawable.nav_dislike_black);
                activity.appUtils.showLongToast(activity.getString(R.string.remove_fav));
                activity.favLabel.setText(activity.getString(R.string.add_to_fav));
            } else {
                activity.favorites.addFavorite(activity.wallpaper);
                activity.favFab.setImageResource(R.drawable.nav_like_black);
                activity.appUtils.showLongToast(activity.getString(R.string.add_to_fav));
                activity.favLabel.setText(activity.getString(R.string.added_fav));
            }
            activity.hideControls();
            activity.controlsShown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows both labels, plays the open animation on the two child buttons and rotates the root
     * one, and makes the children clickable again. Callers update controlsShown themselves.
     */
    public final void showControls() {
        rippleLabel.setVisibility(View.VISIBLE);
        favLabel.setVisibility(View.VISIBLE);
        rippleFab.startAnimation(openAnim);
        favFab.startAnimation(openAnim);
        rootFab.startAnimation(rotateClockAnim);
        rippleFab.setClickable(true);
        favFab.setClickable(true);
    }

    /**
     * Labels become INVISIBLE rather than GONE, so the layout keeps their space. The child buttons
     * stop taking clicks while collapsed.
     */
    public final void hideControls() {
        rippleLabel.setVisibility(View.INVISIBLE);
        favLabel.setVisibility(View.INVISIBLE);
        rippleFab.startAnimation(closeAnim);
        favFab.startAnimation(closeAnim);
        rootFab.startAnimation(rotateAntiClockAnim);
        rippleFab.setClickable(false);
        favFab.setClickable(false);
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed runs first, so the activity finishes whatever the download state.
        // The branch below only chooses between a wait toast and the slide-out transition.
        super.onBackPressed();
        try {
            // PENDING or RUNNING means the ripple task has not finished. A null task means no
            // ripple download was started in this activity.
            if (downloadTask != null &&
                    (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING)) {
                appUtils.showLongToast(getString(R.string.please_wait_download));
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relBack:
                onBackPressed();
                return;
            case R.id.relDownloadImage:
                // Saving needs the network. DownloadImageTask hands the URL to the system
                // DownloadManager and does not use bitmap.
                if (appUtils.isNetworkAvailable()) {
                    try {
                        new DownloadImageTask().execute();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                appUtils.showShortToast(getString(R.string.internet_error));
                return;
            // With no return when rippleEnabled is false, this case falls through into relSetImage
            // and shows the wallpaper options sheet.
            case R.id.relSetWallpaper:
                if (rippleEnabled) {
                    showRippleDialog();
                    return;
                }
            case R.id.relSetImage:
                showWallpaperOptions();
                return;
            case R.id.relShareImage:
                // With no bitmap yet, LoadBitmapTask runs with the share action and calls
                // shareImage once it finishes. Otherwise sharing starts at once.
                if (bitmap == null) {
                    if (appUtils.isNetworkAvailable()) {
                        try {
                            new LoadBitmapTask(getString(R.string.share)).execute(wallpaper.imageUrl);
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    appUtils.showShortToast(getString(R.string.internet_error));
                    return;
                }
                shareImage();
                return;
            // The edit action only opens the store link from the string resources in whatever app
            // handles ACTION_VIEW.
            case R.id.relEditImage:
                Intent intent =new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.str_play_store_link)));
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Builds a bottom sheet with home, lock, both and save entries. Each set entry dismisses the
     * sheet, then either runs SetWallpaperTask on the loaded bitmap or, without one, runs
     * LoadBitmapTask with the same action string so the set happens after loading.
     */
    public final void showWallpaperOptions() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_wallpaper_options, null);
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        TextView homeTxt = dialogView.findViewById(R.id.txtSetHomeScreen);
        TextView lockTxt = dialogView.findViewById(R.id.txtSetLockScreen);
        TextView bothTxt = dialogView.findViewById(R.id.txtSetBoth);
        TextView saveTxt = dialogView.findViewById(R.id.txtSaveToGallery);

        homeTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sheet.dismiss();
                // With no bitmap and no network, the user gets only a toast and nothing is queued.
                if (bitmap == null) {
                    if (appUtils.isNetworkAvailable()) {
                        try {
                            new LoadBitmapTask(getString(R.string.home)).execute(wallpaper.imageUrl);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    appUtils.showShortToast(getString(R.string.internet_error));
                    return;
                }
                // The action string must be one of the literal cases that SetWallpaperTask
                // switches on; here it comes from the home resource.
                new SetWallpaperTask().execute(getString(R.string.home));
            }
        });

        lockTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sheet.dismiss();
                if (bitmap == null) {
                    if (appUtils.isNetworkAvailable()) {
                        try {
                            new LoadBitmapTask(getString(R.string.lock)).execute(wallpaper.imageUrl);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    appUtils.showShortToast(getString(R.string.internet_error));
                    return;
                }
                new SetWallpaperTask().execute(getString(R.string.lock));
            }
        });

        bothTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sheet.dismiss();
                if (bitmap == null) {
                    if (appUtils.isNetworkAvailable()) {
                        try {
                            new LoadBitmapTask(getString(R.string.all)).execute(wallpaper.imageUrl);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    appUtils.showShortToast(getString(R.string.internet_error));
                    return;
                }
                new SetWallpaperTask().execute(getString(R.string.all));
            }
        });

        // Saving goes through DownloadManager, so unlike the other entries it does not wait for a
        // bitmap.
        saveTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sheet.dismiss();
                if (appUtils.isNetworkAvailable()) {
                    try {
                        new DownloadImageTask().execute();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                appUtils.showShortToast(getString(R.string.internet_error));
            }
        });

        sheet.setContentView(dialogView);
        sheet.show();
    }

    /**
     * Asks whether to use the ripple live wallpaper. "Not now" turns rippleEnabled off, stores
     * "NO" and falls back to the options sheet. "Enable" stores "YES" and the expected local file
     * path, then applies at once if downloadState is "1" or downloads first.
     */
    public final void showRippleDialog() {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_ripple_information, null);
                builder.setView(dialogView);
                // builder.show() creates and shows the dialog in one step, returning the instance
                // the listeners below dismiss.
                final AlertDialog dialog = builder.show();
                ImageView closeImg = dialogView.findViewById(R.id.imgCloseSetting);
                TextView notNowTxt = dialogView.findViewById(R.id.txtNotNow);
                TextView enableTxt = dialogView.findViewById(R.id.txtEnable);
                notNowTxt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        rippleEnabled = false;
                        PrefsHelper.putString(StaticWallpaperDetailsActivity4kWalls.this, "ENABLE_RIPPLE_EFFECT", "NO");
                        showWallpaperOptions();
                    }
                });

                enableTxt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        PrefsHelper.putString(StaticWallpaperDetailsActivity4kWalls.this, "ENABLE_RIPPLE_EFFECT", "YES");
                        // The path must match the file that RippleImageDownloadTask writes: the same
                        // folder plus guessFileName of the same URL.
                        AppConstants.imageUrl = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos/" + URLUtil.guessFileName(wallpaper.imageUrl, null, null);
                        // The underscore-suffixed log only traces the path, and nothing reads the
                        // builder afterwards.
                        StringBuilder sb = new StringBuilder();
                        sb.append(AppConstants.imageUrl);
                        sb.append("_");
                        Log.e("Constants.imageUrl..", sb.toString());
                        // The same path is also saved in preferences under
                        // "ripple_image_url_default", so it outlives this activity.
                        PrefsHelper.putString(StaticWallpaperDetailsActivity4kWalls.this, "ripple_image_url_default", AppConstants.imageUrl);
                        // "1" means a complete copy was already found or downloaded, so the
                        // chooser opens without downloading again.
                        if (downloadState.equalsIgnoreCase("1")) {
                            sb = new StringBuilder();
                            sb.append(AppConstants.imageUrl);
                            sb.append("_");
                            Log.e("Image_Url", sb.toString());
                            applyRippleWallpaper();
                            return;
                        } else if (PrefsHelper.isConnected(StaticWallpaperDetailsActivity4kWalls.this)) {
                            // Without a bitmap, LoadBitmapTask runs first. It fills contentLength,
                            // which RippleImageDownloadTask later divides by, before starting that
                            // download.
                            if (bitmap == null) {
                                // PrefsHelper.isConnected was checked above and
                                // appUtils.isNetworkAvailable is checked here; either one failing
                                // shows the internet error.
                                if (appUtils.isNetworkAvailable()) {
                                    try {
                                        new LoadBitmapTask(getString(R.string.ripple)).execute( wallpaper.imageUrl);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                appUtils.showShortToast(getString(R.string.internet_error));
                                return;
                            } else {
                                // A loaded bitmap means LoadBitmapTask already ran, so the
                                // download starts directly. The task is kept for onBackPressed.
                                downloadTask =  new RippleImageDownloadTask();
                                downloadTask.execute( wallpaper.imageUrl);
                                return;
                            }
                        } else {
                            PrefsHelper.showToast(StaticWallpaperDetailsActivity4kWalls.this, getString(R.string.internet_error));
                            return;
                        }
                    }
                });

                // The close icon dismisses the dialog without storing any preference or changing
                // rippleEnabled.
                closeImg.setOnClickListener(new CloseDialogClickListener(dialog));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Shares what the image view currently draws, not the downloaded file. bitmap keeps the
     * full image for the set actions.
     */
    public final void shareImage() {
        try {
            // The drawing cache is built in LoadBitmapTask.onPostExecute. insertImage writes it to
            // the media store and returns a content URI string; a failed insert ends in the catch
            // without sharing.
            Bitmap drawing = wallpaperView.getDrawingCache();
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), drawing, "Image Description", null));
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
            intent.putExtra("android.intent.extra.TEXT", getString(R.string.share_description));
            intent.putExtra("android.intent.extra.TITLE", getString(R.string.app_name));
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The chooser's result code is ignored. Success is judged by asking WallpaperManager
            // whether the current live wallpaper comes from this package and has the
            // magic_touch_service service name, so a cancelled chooser shows no dialog.
            if (this.requestCode == requestCode) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                if (wallpaperManager.getWallpaperInfo() != null && wallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                    if (wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.magic_touch_service))) {
                        showSuccessDialog();
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the controls, clears the ripple wallpaper if set, then opens the system live-wallpaper
     * chooser preset to the ripple service. The outcome arrives in onActivityResult.
     */
    public final void applyRippleWallpaper() {
        try {
            hideControls();
            controlsShown = false;
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            // A failed clear is only logged, and the chooser still opens.
            try {
                if (AppUtils.isLiveWallpaperSet(RippleEffectWallpaperService4kWalls.class)) {
                    wallpaperManager.clear();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            // The extra names the ripple service by this package and the class's canonical name,
            // so the chooser opens with that component already chosen.
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(getPackageName(), RippleEffectWallpaperService4kWalls.class.getCanonicalName()));
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full image off the main thread. Back on the main thread it stores the image in
     * bitmap, logs contentLength, works out downloadState, and runs the action it was built with.
     * The action must equal the home, lock, all, share or ripple string for anything to run after
     * loading.
     */
    public final class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        public String action = "";

        public LoadBitmapTask(String action) {
            this.action = action;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // decodeStream returns null for data it cannot decode, which leaves the result
                // null without an exception.
                InputStream imageStream = FirebasePerfUrlConnection.openStream(new URL(urls[0]));
                bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // A second connection to the same URL every caller passes is opened only to read
                // its length. Identity encoding makes the header report uncompressed bytes.
                // getContentLength gives -1 when the server sends no length.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(wallpaper.imageUrl).openConnection());
                conn.setRequestProperty("Accept-Encoding", "identity");
                contentLength = conn.getContentLength();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            progressBar.setVisibility(View.GONE);
            // This assigns the outer field; the local of the same name in doInBackground shadows
            // it there.
            bitmap = result;
            // Captures what the image view draws now, so shareImage has a cache to read.
            wallpaperView.buildDrawingCache();
            StringBuilder sb = new StringBuilder();
            sb.append(contentLength);
            sb.append("_");
            Log.e("Image Actual Size", sb.toString());
            // Looks for a copy left by an earlier RippleImageDownloadTask of this image, using the
            // same name derived from the URL.
            File wallpaperFile = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", URLUtil.guessFileName(wallpaper.imageUrl, null, null));
            if (wallpaperFile.exists()) {
                int actualSize = (int) wallpaperFile.length();
                // For example, a file of 2,048,000 bytes against a reported 2,048,000 gives "1",
                // while a partial 1,000,000 gives "0".
                // An unknown length (0 or -1) gives "0", as any file, even an empty one, would pass.
                downloadState = contentLength > 0 && actualSize >= contentLength ? "1" : "0";
                StringBuilder sb2 = new StringBuilder();
                sb2.append(actualSize);
                sb2.append("_");
                sb2.append(wallpaperFile.getAbsoluteFile());
                sb2.append("_");
                sb2.append(downloadState);
                Log.e("Image Actual Size 22", sb2.toString());
            } else {
                downloadState = "0";
            }

            // Dispatches on the action given at construction. A string matching none of these does
            // nothing more after loading.
            if (action.equals(getString(R.string.home))) {
                new SetWallpaperTask().execute(getString(R.string.home));
            } else if (action.equals(getString(R.string.lock))) {
                new SetWallpaperTask().execute(getString(R.string.lock));
            } else if (action.equals(getString(R.string.all))) {
                new SetWallpaperTask().execute(getString(R.string.all));
            } else if (action.equals(getString(R.string.share))) {
                shareImage();
            } else if (action.equals(getString(R.string.ripple))) {
                downloadTask = new RippleImageDownloadTask();
                downloadTask.execute(wallpaper.imageUrl);
            }
        }
    }

    /**
     * Applies the loaded bitmap, cropped to the screen by scaleToScreen, off the main thread. It
     * returns "1" when no call threw and "0" on any exception, and onPostExecute turns these into
     * a dialog or an error toast.
     */
    public final class SetWallpaperTask extends AsyncTask<String, Void, String> {
        public SetWallpaperTask() {
        }

        @Override
        public final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(String... action) {
            String result;
            WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
            try {
                manager.setWallpaperOffsetSteps(0.0f, 0.0f);
                // API 24 and later can target the home and lock screens separately with flags.
                // Older versions set a single wallpaper whatever the action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The cases are literal strings, so the action must be exactly "home", "lock"
                    // or "all" to match. For "all", scaleToScreen runs once for each screen.
                    switch(action[0]) {
                        case "home":
                            manager.setBitmap(scaleToScreen(StaticWallpaperDetailsActivity4kWalls.this, screenWidth, screenHeight), null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                        case "lock":
                            manager.setBitmap(scaleToScreen(StaticWallpaperDetailsActivity4kWalls.this, screenWidth, screenHeight), null, true, WallpaperManager.FLAG_LOCK);
                            break;
                        case "all":
                            manager.setBitmap(scaleToScreen(StaticWallpaperDetailsActivity4kWalls.this, screenWidth, screenHeight), null, true, WallpaperManager.FLAG_SYSTEM);
                            manager.setBitmap(scaleToScreen(StaticWallpaperDetailsActivity4kWalls.this, screenWidth, screenHeight), null, true, WallpaperManager.FLAG_LOCK);
                            break;
                        default:
                            break;
                    }
                } else {
                    manager.setBitmap(scaleToScreen(StaticWallpaperDetailsActivity4kWalls.this, screenWidth, screenHeight));
                }
                result = "1";
            } catch (Exception e) {
                e.printStackTrace();
                result = "0";
            }
            return result;
        }

        @Override
        public final void onPostExecute(String result) {
            // On success the controls collapse if they are open, then the success dialog shows.
            if (result.equals("1")) {
                if (controlsShown) {
                    hideControls();
                    controlsShown = false;
                }
                showSuccessDialog();
            } else {
                appUtils.showShortToast(getString(R.string.err_set_wall));
            }
            // Hidden after the branch, so both outcomes clear the spinner.
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }


    /**
     * Builds a dialog that outside taps and cancel cannot close, and hands its key presses to
     * BackKeyListener. The cancel and continue buttons get listeners built with this dialog. It is
     * reached after a static set or a confirmed ripple wallpaper.
     */
    public final void showSuccessDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_success_popup, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new BackKeyListener());
            TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
            TextView txtContinue = dialogView.findViewById(R.id.txtContinue);
            txtCancel.setOnClickListener(new CancelDialogClickListener(dialog));
            txtContinue.setOnClickListener(new ContinueDialogClickListener(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Scales the loaded bitmap to cover the screen and crops the centre to the screen size. */
    public static Bitmap scaleToScreen(StaticWallpaperDetailsActivity4kWalls detailsActivity, int screenWidth, int screenHeight) {
        // bitmap must already be loaded; if it is null, this throws, and SetWallpaperTask reports
        // failure.
        int width = detailsActivity.bitmap.getWidth();
        int height = detailsActivity.bitmap.getHeight();
        // The image is scaled to the screen width first. A 2000x3000 image on a 1080x2400 target
        // gives newHeight 1620, too short, so the else branch scales to the height: newWidth 1600,
        // cropped from x 260. A 1000x4000 image gives newHeight 4320, cropped from y 960. Integer
        // division truncates.
        int newHeight = (screenWidth * height) / width;
        Bitmap scaled;
        if (newHeight >= screenHeight) {
            // The outer createBitmap cuts the centre band, removing equal amounts from the top and
            // bottom of the scaled image.
            scaled = Bitmap.createBitmap(Bitmap.createScaledBitmap(detailsActivity.bitmap, screenWidth, newHeight, false), 0, (newHeight - screenHeight) / 2, screenWidth, screenHeight);
        }  else {
            int newWidth = (width * screenHeight) / height;
            scaled = Bitmap.createBitmap(Bitmap.createScaledBitmap(detailsActivity.bitmap, newWidth, screenHeight, false), (newWidth - screenWidth) / 2, 0, screenWidth, screenHeight);
        }
        return scaled;
    }

    /**
     * Writes the image at the given URL into the fixed app folder under its guessed file name. If
     * every byte is read, it then calls applyRippleWallpaper. completed is the only signal passed
     * from the background half to the main-thread half.
     */
    public final class RippleImageDownloadTask extends AsyncTask<String, String, String> {
        public File wallpaperFile;
        public boolean completed = false;


        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
                // Creates the folder and an empty target file up front. A failure here is only
                // logged.
                File file = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos");
                if (!file.exists()) {
                    file.mkdirs();
                }
                this.wallpaperFile = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", URLUtil.guessFileName(wallpaper.imageUrl, null, null));
                if (!this.wallpaperFile.exists()) {
                    this.wallpaperFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(params[0]).openConnection());
                c.connect();
                // The bytes are read from the connection opened just above.
                InputStream is = new BufferedInputStream(c.getInputStream());
                OutputStream output = new FileOutputStream(this.wallpaperFile);
                // Reads 1 KiB at a time until read returns -1 at the end of the stream.
                byte[] bytes = new byte[1024];
                long total = 0;
                while (true) {
                    int count = is.read(bytes);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // 100L makes the product long, so large files do not overflow int: 512,000 of
                    // 2,048,000 bytes gives 25. A contentLength of 0 throws ArithmeticException
                    // into the catch.
                    publishProgress(new String[]{"" + ((int) ((100L * total) / contentLength))});
                    output.write(bytes, 0, count);
                }
                // completed is set before flush and close. An exception from those still reaches
                // the catch, which resets the flag and deletes the file.
                this.completed = true;
                output.flush();
                output.close();
                is.close();
                return null;
            } catch (Exception e) {
                this.completed = false;
                // Deleting the partial file means a later LoadBitmapTask finds no copy and sets
                // downloadState to "0".
                this.wallpaperFile.delete();
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public final void onPostExecute(String response) {
            try {
                progressBar.setVisibility(View.GONE);
                // On success downloadState becomes "1", so a later enable skips the download, and
                // the chooser opens. Otherwise a network error toast appears.
                if (this.completed) {
                    downloadState = "1";
                    applyRippleWallpaper();
                    return;
                }
                downloadState = "0";
                appUtils.showLongToast(getString(R.string.network_err));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the full image with the system DownloadManager, which downloads it apart from this
     * activity. The success toast only means the request was enqueued.
     */
    public final class DownloadImageTask extends AsyncTask<Void, Void, String> {
        public String fileTimestamp = "";

        public DownloadImageTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Taken on the main thread before the background step. It names the saved file as
            // "HWP-" followed by year, month and day, an underscore, then hour, minute and second.
            this.fileTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        }

        @Override
        public final String doInBackground(Void... sUrl) {
            // Makes Pictures/<app_name> under public external storage, so the destination folder
            // exists before the request.
            File imageFolder = new File(new StringBuilder(Environment.getExternalStoragePublicDirectory("Pictures").toString()).append("/").append(getResources().getString(R.string.app_name)).toString());
            if (!imageFolder.exists()) {
                imageFolder.mkdirs();
            }
            // "download" is the value Context.DOWNLOAD_SERVICE holds.
            DownloadManager mgr = (DownloadManager) getSystemService("download");
            Uri downloadUri = Uri.parse(wallpaper.imageUrl);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Both mobile and Wi-Fi networks are allowed. Roaming is excluded. The public folder must
            // be a standard one (API 29+), so the file goes into the Pictures/<app_name> made above.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(false)
                    .setTitle(getString(R.string.app_name))
                    .setDescription("Downloading Images")
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, getString(R.string.app_name) + "/HWP-" + fileTimestamp);
            // enqueue returns at once, and the file arrives later whether or not this activity is
            // still open.
            mgr.enqueue(request);
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            appUtils.showShortToast(getResources().getString(R.string.wall_download_success));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the default display's pixel size. screenHeight adds 220 pixels to the reported height,
     * so scaleToScreen targets a bitmap taller than the metrics give.
     */
    public final void measureScreen(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels+220;
        Log.e("Display", this.screenWidth + "_" + this.screenHeight+"_");
    }
}
