/*
 * Runs the main screen, which builds category tabs from cached JSON with a WallpaperFragment per
 * tab and lets the user turn the category auto wallpaper changer on or off, pick an interval and
 * apply the live wallpaper through the system chooser. onCreate reads categoryList from the
 * intent, sets the toolbar, then calls initViews, which needs both and starts CategoryLoadTask to
 * fill the pager. The tab listener keeps selectedTabIndex, selectedTabName and selectedCategory
 * current; the status icon and onActivityResult read them and compare against the
 * AWC_CATEGORY_NAME preference, which records the category that is live. A category download runs
 * startCategoryDownload, then WallpaperListTask, then one ImageDownloadTask per picked image, and
 * these share downloadDialog, downloadProgress, selectedWallpapers and downloadedCount. Back
 * presses lead to a warning, a rating-plus-exit dialog or an exit dialog, chosen by download state
 * and a launch counter.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import app.adapters.CategoryAdapter;
import app.listeners.BackKeyListener;
import app.listeners.ClearWallpaperListener;
import app.listeners.DismissAndExitListener;
import app.listeners.DismissAndGoHomeListener;
import app.listeners.DismissDialogListener;
import app.listeners.DismissDialogSafeListener;
import app.listeners.OpenExitAppUrlListener;
import app.listeners.RateFiveStarsListener;
import app.listeners.RateFourStarsListener;
import app.listeners.RateOneStarListener;
import app.listeners.RateThreeStarsListener;
import app.listeners.RateTwoStarsListener;
import app.listeners.SendFeedbackListener;
import app.wallpaper.ui.WallpaperFragment;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;
import app.helpers.StatusBarUtil;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.parallex.ParallexSettingActivity4kWalls;
import com.obvenex.autowallpaperchanger.utils.CategoryAwcWallpaperService4kWalls;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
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
import java.util.Collections;

import locale.LocaleContextWrapper;
import models.CategoryItem;
import model.WallpaperItem;
import common.StarImages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity4kWalls extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Built in initViews over drawerCategoryList; its click listener is assigned at the end of
     * onCreate.
     */
    public CategoryAdapter drawerCategoryAdapter;
    /**
     * Empty when initViews hands it to the adapter; onCreate copies categoryList into it right
     * after initViews returns.
     */
    public final ArrayList<CategoryItem> drawerCategoryList = new ArrayList<>();
    /**
     * Created at the start of initViews and null before that, which is why onResume checks it.
     */
    public AppUtils appPrefs;

    /**
     * Passed to startActivityForResult when applying the live wallpaper; onActivityResult ignores
     * any other request code.
     */
    public final int wallpaperRequestCode = 3001;
    public RelativeLayout awcStatusLayout, downloadSuccessLayout, favoriteLayout, liveWallpaperWarningLayout, drawerToggleLayout;
    public CircularProgressBar progressBar;
    public TextView awcStatusText, appNameView, privacyPolicyView, selectedCategoryNameView, hour24Button, hour12Button, hour6Button, hour3Button, hour1Button, applyButton;
    /**
     * Stays empty until a star is tapped in showRatingDialog, then holds "1" to "5"; the dialog's
     * yes button refuses to go on while it is empty.
     */
    public String feedbackRating = "";
    public ImageView categoryStatusIcon;
    /**
     * Set by startCategoryDownload and dismissed either by WallpaperListTask when no still image
     * was picked or by the ImageDownloadTask that finishes last.
     */
    public androidx.appcompat.app.AlertDialog downloadDialog;
    /**
     * Static, so it is shared by every instance of this activity; initViews assigns it and
     * onCreate sets its click handler.
     */
    public static RelativeLayout parallaxSettingLayout;


    /**
     * All items parsed by WallpaperListTask for one category; both lists are cleared at the start
     * of each run.
     */
    public final ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    /**
     * Up to 20 still images chosen for download; its size is the total the download progress is
     * measured against.
     */
    public final ArrayList<WallpaperItem> selectedWallpapers = new ArrayList<>();
    /**
     * Refers only to the most recently started ImageDownloadTask, since each new task overwrites
     * it; onBackPressed checks its status.
     */
    public ImageDownloadTask downloadTask;
    public CircularProgressIndicator downloadProgress;
    /**
     * downloadedCount rises once per finished download and goes back to 0 when it reaches
     * selectedWallpapers.size(); selectedTabIndex is the current tab position and indexes
     * categoryList.
     */
    public int downloadedCount = 0, selectedTabIndex = 0;
    public RelativeLayout changeDurationLayout;


    /**
     * One of 24, 12, 6, 3 or 1, set by the hour buttons; it is written to preferences only when
     * the apply button is tapped.
     */
    public Integer changeIntervalHours = 24;
    /**
     * categories is rebuilt from the cached JSON while categoryList comes from the launching
     * intent; tab positions index categoryList, so both must list the categories in the same
     * order.
     */
    public ArrayList<CategoryItem> categories;
    public ArrayList<CategoryItem> categoryList = new ArrayList<>();
    public CategoryPagerAdapter categoryPagerAdapter;
    public TabLayout categoryTabs;
    public ViewPager wallpaperPager;

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    /**
     * Name of the selected tab, compared with the stored AWC_CATEGORY_NAME to decide whether the
     * changer shows as on for this tab.
     */
    public String selectedTabName = "";
    public CategoryItem selectedCategory;

    /**
     * Paints the status bar as off: white background, black text, toggle-off icon; it is static
     * and takes the activity whose views it changes.
     */
    public static void setAwcDisabledState(DashboardActivity4kWalls context) {
        context.awcStatusLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_bg_white));
        context.awcStatusText.setTextColor(context.getResources().getColor(R.color.black));

        context.selectedCategoryNameView.setTextColor(context.getResources().getColor(R.color.black));

        context.awcStatusText.setText(context.getString(R.string.disable_awc));
        context.categoryStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_toggle_off_black));
    }

    /**
     * Paints the status bar as on: green background, white text, toggle-on icon; the views must
     * already be found by initViews.
     */
    public final void setAwcEnabledState() {
        awcStatusLayout.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
        awcStatusText.setTextColor(getResources().getColor(R.color.colorWhite));
        awcStatusText.setText(getString(R.string.enable_awc));

        selectedCategoryNameView.setTextColor(getResources().getColor(R.color.colorWhite));

        categoryStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_on_white));
    }


    /**
     * Hands the base context through LocaleContextWrapper before super stores it, so resources are
     * looked up through the wrapped context.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * The result code is not consulted; success is judged by asking WallpaperManager whether the
     * active live wallpaper is this package's category service, so a cancelled chooser that leaves
     * another wallpaper active changes nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            WallpaperManager wpManager = WallpaperManager.getInstance(this);
            if (wallpaperRequestCode == requestCode) {
                // getWallpaperInfo returns null while a static wallpaper is active, so the null
                // test comes first in the chain.
                if (wpManager.getWallpaperInfo() != null && wpManager.getWallpaperInfo().getPackageName().equals(getPackageName())
                        && wpManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.category_awc_service))) {
                    changeDurationLayout.setVisibility(View.VISIBLE);
                    // Records the selected tab as the running category; the tab listener and the
                    // status icon compare against this value.
                    appPrefs.putStringPref("AWC_CATEGORY_NAME", selectedTabName);
                    Log.e("strCurrentedTabName 111", appPrefs.getStringPref("AWC_CATEGORY_NAME") + "_");
                    setAwcEnabledState();
                    showSuccessDialog();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: a toast while the last download task is pending or running, the warning
     * dialog while the download success panel is showing, and otherwise the exit dialog.
     */
    @Override
    public final void onBackPressed() {
        try {
            if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING)) {
                PrefsHelper.showToast(this, getString(R.string.please_wait_download));
            } else {
                if (downloadSuccessLayout.getVisibility() == View.VISIBLE) {
                    showWarningDialog();
                } else {
                    showExitDialog();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the interval panel only while AppUtils reports the live wallpaper active; the null
     * checks cover fields left unset when initViews failed early.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {

            if (appPrefs != null) {
                if (appPrefs.isLiveWallpaperActive()) {
                    if (changeDurationLayout != null) {
                        changeDurationLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (changeDurationLayout != null) {
                        changeDurationLayout.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the drawer first and shows a dialog only if the drawer no longer reports open
     * afterwards.
     */
    public final void showExitDialog() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {

                // A counter of 3 or less shows the rating popup with its no button turned into an
                // exit button; above 3 the plain exit popup is shown. Example: on the third launch
                // onCreate saves 3, so back shows the rating popup; from the fourth launch it
                // saves 4 and back shows the exit popup.
                if (appPrefs.getIntPref("RATING_POPUP_COUNTER") <= 3) {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity4kWalls.this);
                        final View alertView = getLayoutInflater().inflate(R.layout.rating_popup, null);
                        dialogBuilder.setView(alertView);
                        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.show();
                        final TextView txtFirstLine = alertView.findViewById(R.id.txtFirstLine);
                        txtFirstLine.setTypeface(null, Typeface.BOLD);

                        final ImageView img_one = alertView.findViewById(R.id.imgStarOne);
                        final ImageView img_two = alertView.findViewById(R.id.imgStarTwo);
                        final ImageView img_three = alertView.findViewById(R.id.imgStarThree);
                        final ImageView img_four = alertView.findViewById(R.id.imgStarFour);
                        final ImageView img_five = alertView.findViewById(R.id.imgStarFive);

                        final TextView txtYes = alertView.findViewById(R.id.txtExitYes);
                        TextView txtNo = alertView.findViewById(R.id.txtExitNo);
                        // Replaces the layout's text for the no button with a fixed label.
                        txtNo.setText("Exit App");


                        // Each star handler gets this activity, the yes text and all five stars,
                        // so one tap can repaint every star and relabel the yes button.
                        img_one.setOnClickListener(new RateOneStarListener(this, txtYes, img_one, img_two, img_three, img_four, img_five));

                        img_two.setOnClickListener(new RateTwoStarsListener(this, txtYes, img_one, img_two, img_three, img_four, img_five));

                        img_three.setOnClickListener(new RateThreeStarsListener(this, txtYes, img_one, img_two, img_three, img_four, img_five));

                        img_four.setOnClickListener(new RateFourStarsListener(this, txtYes, img_one, img_two, img_three, img_four, img_five));

                        img_five.setOnClickListener(new RateFiveStarsListener(this, txtYes, img_one, img_two, img_three, img_four, img_five));

                        // The yes and no handlers both receive the dialog so they can close it.
                        txtYes.setOnClickListener(new SendFeedbackListener(this, alertDialog));
                        txtNo.setOnClickListener(new DismissAndExitListener(this, alertDialog));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity4kWalls.this);
                        final View alertView = getLayoutInflater().inflate(R.layout.exit_popup, null);
                        dialogBuilder.setView(alertView);
                        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.show();

                        // The exit popup's image, yes and no buttons are wired to handlers from
                        // app.listeners; the no handler receives the dialog.
                        final ImageView image = alertView.findViewById(R.id.imgAdImage);
                        final TextView yesBtn = alertView.findViewById(R.id.txtExitYes);
                        final TextView noBtn = alertView.findViewById(R.id.txtExitNo);
                        image.setOnClickListener(new OpenExitAppUrlListener(this));
                        yesBtn.setOnClickListener(new DismissAndGoHomeListener(this, alertDialog));
                        noBtn.setOnClickListener(new DismissDialogSafeListener(alertDialog));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shown from onCreate once the launch counter passes 3. A star tap stores its rating, relabels
     * the yes button and repaints the stars; yes then opens the store page or an e-mail chooser
     * depending on the rating.
     */
    public final void showRatingDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity4kWalls.this);
            final View alertView = getLayoutInflater().inflate(R.layout.rating_popup, null);
            dialogBuilder.setView(alertView);
            final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.show();
            final TextView txtFirstLine = alertView.findViewById(R.id.txtFirstLine);
            txtFirstLine.setTypeface(null, Typeface.BOLD);

            final ImageView img_one = alertView.findViewById(R.id.imgStarOne);
            final ImageView img_two = alertView.findViewById(R.id.imgStarTwo);
            final ImageView img_three = alertView.findViewById(R.id.imgStarThree);
            final ImageView img_four = alertView.findViewById(R.id.imgStarFour);
            final ImageView img_five = alertView.findViewById(R.id.imgStarFive);

            final TextView txtYes = alertView.findViewById(R.id.txtExitYes);
            TextView txtNo = alertView.findViewById(R.id.txtExitNo);

            // The StarImages calls are chained: each gets the drawable returned by the previous
            // one, and img_five takes the last returned drawable directly. For a rating of n, the
            // resource passed for star k is the filled icon when k is below n and the white icon
            // otherwise.
            img_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedbackRating = "1";
                    // Ratings 1 to 3 label the yes button with feed_back; ratings 4 and 5 use
                    // rate_us instead.
                    String str_txt_ok = getResources().getString(R.string.feed_back);
                    txtYes.setText(str_txt_ok);
                    Drawable icon_selected = getResources().getDrawable(R.drawable.ic_star_icon_fill);
                    Drawable drawable_one = StarImages.setStarImage(img_one, icon_selected, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    Drawable drawable_two = StarImages.setStarImage(img_two, drawable_one, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    Drawable drawable_three = StarImages.setStarImage(img_three, drawable_two, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    Drawable drawable_four = StarImages.setStarImage(img_four, drawable_three, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    img_five.setImageDrawable(drawable_four);
                }
            });

            img_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedbackRating = "2";
                    String str_txt_ok = getResources().getString(R.string.feed_back);
                    txtYes.setText(str_txt_ok);
                    Drawable icon_selected = getResources().getDrawable(R.drawable.ic_star_icon_fill);
                    Drawable drawable_one = StarImages.setStarImage(img_one, icon_selected, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_two = StarImages.setStarImage(img_two, drawable_one, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    Drawable drawable_three = StarImages.setStarImage(img_three, drawable_two, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    Drawable drawable_four = StarImages.setStarImage(img_four, drawable_three, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    img_five.setImageDrawable(drawable_four);
                }
            });

            img_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedbackRating = "3";

                    String str_txt_ok = getResources().getString(R.string.feed_back);
                    txtYes.setText(str_txt_ok);

                    Drawable icon_selected = getResources().getDrawable(R.drawable.ic_star_icon_fill);

                    Drawable drawable_one = StarImages.setStarImage(img_one, icon_selected, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_two = StarImages.setStarImage(img_two, drawable_one, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_three = StarImages.setStarImage(img_three, drawable_two, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    Drawable drawable_four = StarImages.setStarImage(img_four, drawable_three, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    img_five.setImageDrawable(drawable_four);

                }
            });

            img_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedbackRating = "4";
                    String str_txt_ok = getResources().getString(R.string.rate_us);
                    txtYes.setText(str_txt_ok);

                    Drawable icon_selected = getResources().getDrawable(R.drawable.ic_star_icon_fill);

                    Drawable drawable_one = StarImages.setStarImage(img_one, icon_selected, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_two = StarImages.setStarImage(img_two, drawable_one, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_three = StarImages.setStarImage(img_three, drawable_two, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_four = StarImages.setStarImage(img_four, drawable_three, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_white);
                    img_five.setImageDrawable(drawable_four);

                }
            });

            img_five.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedbackRating = "5";
                    String str_txt_ok = getResources().getString(R.string.rate_us);
                    txtYes.setText(str_txt_ok);

                    Drawable icon_selected = getResources().getDrawable(R.drawable.ic_star_icon_fill);

                    Drawable drawable_one = StarImages.setStarImage(img_one, icon_selected, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_two = StarImages.setStarImage(img_two, drawable_one, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_three = StarImages.setStarImage(img_three, drawable_two, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    Drawable drawable_four = StarImages.setStarImage(img_four, drawable_three, DashboardActivity4kWalls.this, R.drawable.ic_star_icon_fill);
                    img_five.setImageDrawable(drawable_four);

                }
            });

            // With no star chosen, a toast appears and the dialog stays open. A rating of 4 or 5
            // opens str_play_store_link with ACTION_VIEW; 1 to 3 opens a chooser for an
            // ACTION_SENDTO e-mail with the app name in the subject. The dialog is dismissed
            // before the new activity starts.
            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!feedbackRating.isEmpty()) {
                            alertDialog.dismiss();
                            Intent intentInfo;
                            if (feedbackRating.equals("4") || feedbackRating.equals("5")) {
                                intentInfo = new Intent(Intent.ACTION_VIEW);
                                intentInfo.setData(Uri.parse(getResources().getString(R.string.str_play_store_link)));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:" + "feedback@mail.example"));
                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "- " + "App Feedback");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                intentInfo = Intent.createChooser(intent, "Chooser Title");
                            }
                            startActivity(intentInfo);
                        } else {
                            appPrefs.showShortToast(getString(R.string.rating_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The no button closes the dialog, with any exception from dismiss printed rather than
            // thrown.
            txtNo.setOnClickListener(new SafeDismissClickListener(alertDialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from a back press while the download success panel is visible. No just closes the
     * dialog; Yes also hides the panel, so the next back press goes to the exit dialog.
     */
    public final void showWarningDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity4kWalls.this);
            final View alertView = getLayoutInflater().inflate(R.layout.dialog_warning_message, null);
            dialogBuilder.setView(alertView);
            final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.show();
            final TextView txtTitle = alertView.findViewById(R.id.txtWarningTitle);
            final TextView txtMessage = alertView.findViewById(R.id.txtWarningMessage);
            final TextView noBtn = alertView.findViewById(R.id.txtCancel);
            final TextView yesBtn = alertView.findViewById(R.id.txtContinue);
            noBtn.setText(getString(R.string.no));
            yesBtn.setText(getString(R.string.yes));
            txtTitle.setText(getString(R.string.auto_wallpaper_changer));
            txtMessage.setText(getString(R.string.awc_desc));
            noBtn.setOnClickListener(new DismissClickListener(dialog));
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    downloadSuccessLayout.setVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run after onCreate has set toolbar and categoryList, because the drawer toggle uses the
     * toolbar and the first category fills the header. Any exception jumps to the catch and skips
     * every step after the failing one.
     */
    public final void initViews() {
        try {
            appPrefs = new AppUtils(this);

            drawerLayout = findViewById(R.id.drawer_layout);
            // The toggle's open/close content descriptions are not known; 0 leaves them unset.
            androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                    DashboardActivity4kWalls.this, drawerLayout, toolbar, 0, 0);


            // With the drawer indicator disabled below, the toggle sends navigation clicks to this
            // listener instead of toggling the drawer itself, so the drawer is opened here.
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });

            toggle.setHomeAsUpIndicator(R.mipmap.nav);

            drawerLayout.addDrawerListener(toggle);
            // syncState runs before the indicator is turned off, so the custom nav icon set above
            // is what the toolbar shows.
            toggle.syncState();
            toggle.setDrawerIndicatorEnabled(false);

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(DashboardActivity4kWalls.this);


            awcStatusLayout = findViewById(R.id.relAWCStatus);
            parallaxSettingLayout = findViewById(R.id.relParallexSetting);
            awcStatusText = findViewById(R.id.txtSelectedCategoryText);

            RelativeLayout borderCategoryStatusLayout = findViewById(R.id.relBorderCategoryStatus);
            TextView borderLightStatusView = findViewById(R.id.txtBorderLightStatus);

            favoriteLayout = findViewById(R.id.relFavorite);
            appNameView = findViewById(R.id.txtAppName);
            privacyPolicyView = findViewById(R.id.txtPrivacyPolicyMenu);
            liveWallpaperWarningLayout = findViewById(R.id.relLiveWallpaperNotWorking);
            drawerToggleLayout = findViewById(R.id.relDrawerToggle);

            // The app name is read through PrefsHelper using the "app_name" key rather than from
            // the string resource.
            appNameView.setText(PrefsHelper.getString(this, "app_name"));
            changeDurationLayout = findViewById(R.id.relAWCChangeDuration);
            progressBar = findViewById(R.id.circularProgressBar);
            downloadSuccessLayout = findViewById(R.id.relDownloadSuccessRoot);
            hour24Button = findViewById(R.id.txtSelect24hour);
            hour12Button = findViewById(R.id.txtSelect12hour);
            hour6Button = findViewById(R.id.txtSelect6hour);
            hour3Button = findViewById(R.id.txtSelect3hour);
            hour1Button = findViewById(R.id.txtSelect1hour);
            applyButton = findViewById(R.id.txtApplyAutoWallpaper);

            // Both are created before CategoryLoadTask starts, because that task clears categories
            // and fills the pager adapter.
            categories = new ArrayList<>();
            categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            categoryTabs = findViewById(R.id.tabLayoutCategory);
            wallpaperPager = findViewById(R.id.viewpagerWallpaper);

            selectedCategoryNameView = findViewById(R.id.txtSelectedCategoryName);
            categoryStatusIcon = findViewById(R.id.imgCategoryAwcStatus);

            // Needs at least one category: an empty list throws here, and the catch skips the
            // category load, the click handlers and the drawer list below.
            selectedCategory = categoryList.get(0);

            selectedTabName = categoryList.get(0).name;

            selectedCategoryNameView.setText(getString(R.string.selected_category) + " : " + selectedCategory.name);

            // Only a showAwcBanner value of 1 shows the status bar; any other value hides it.
            if (selectedCategory.showAwcBanner == 1) {
                awcStatusLayout.setVisibility(View.VISIBLE);
            } else {
                awcStatusLayout.setVisibility(View.GONE);
            }


            // The tabs are built later in this task's onPostExecute on the main thread, after
            // onCreate has finished registering its listeners.
            CategoryLoadTask categoryLoadTask = new CategoryLoadTask();
            categoryLoadTask.execute();


            // These views are handled by this activity's onClick, which branches on the view id.
            favoriteLayout.setOnClickListener(this);
            hour24Button.setOnClickListener(this);
            hour12Button.setOnClickListener(this);
            hour6Button.setOnClickListener(this);
            hour3Button.setOnClickListener(this);
            hour1Button.setOnClickListener(this);
            applyButton.setOnClickListener(this);


            // The adapter shares drawerCategoryList, which is still empty here and gets its items
            // in onCreate once initViews returns.
            drawerCategoryAdapter = new CategoryAdapter(DashboardActivity4kWalls.this, drawerCategoryList);
            RecyclerView recyclerView = navigationView.findViewById(R.id.rvDrawerCategoryList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(drawerCategoryAdapter);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e..", e.getMessage() + "_");

        }
    }

    /**
     * A strIsCategoryExist of "FALSE" (any case) titles the dialog as a request to enable
     * categoryTitle; "TRUE" titles it as a switch from the stored category to categoryTitle; any
     * other value keeps the layout's own title. The static form takes the activity explicitly.
     */
    public static void showCategoryDialog(DashboardActivity4kWalls context, String categoryTitle, String strIsCategoryExist) {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        final View alertView = context.getLayoutInflater().inflate(R.layout.dialog_category_awc, null);
        dialogBuilder.setView(alertView);
        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.show();
        final TextView title = alertView.findViewById(R.id.txtCategoryAwcTitle);
        TextView processBtn = alertView.findViewById(R.id.txtProcessCategoryAwc);
        TextView cancelBtn = alertView.findViewById(R.id.txtCancelCategoryAwc);


        if (strIsCategoryExist.equalsIgnoreCase("FALSE")) {
            String strTitle = context.getString(R.string.cat_awc_line_one) + " " + categoryTitle + " " + context.getString(R.string.cat_awc_line_two);
            title.setText(strTitle);
        } else if (strIsCategoryExist.equalsIgnoreCase("TRUE")) {
            String strTitle = context.getString(R.string.cat_awc_exist_line_one) + " "
                    + context.appPrefs.getStringPref("AWC_CATEGORY_NAME") + " "
                    + context.getString(R.string.cat_awc_exist_line_two) + " "
                    + categoryTitle + " "
                    + context.getString(R.string.cat_awc_exist_line_three);
            title.setText(strTitle);
        }
        // Process goes to ClearWallpaperListener with the activity and the dialog; cancel just
        // closes the dialog.
        processBtn.setOnClickListener(new ClearWallpaperListener(context, dialog));
        cancelBtn.setOnClickListener(new DismissDialogListener(dialog));
    }

    /**
     * Shown after the category live wallpaper is confirmed. Outside taps, cancel and the back key
     * are all blocked, so only its two buttons close it.
     */
    public final void showSuccessDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity4kWalls.this);
            final View alertView = getLayoutInflater().inflate(R.layout.dialog_success_popup, null);
            dialogBuilder.setView(alertView);
            final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new BackKeyBlockListener());
            TextView noBtn = alertView.findViewById(R.id.txtCancel);
            TextView yesBtn = alertView.findViewById(R.id.txtContinue);
            noBtn.setOnClickListener(new CancelDialogClickListener(dialog));
            yesBtn.setOnClickListener(new ContinueDialogClickListener(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hour buttons only store the interval and highlight the chosen one green with the rest
     * blue; nothing is saved until the apply button is tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relFavorite:
                try {
                    Intent intent = new Intent(DashboardActivity4kWalls.this, FavoriteWallpaperActivity4kWalls.class);
                    // Passes categoryList as a serializable extra under "categoryClass", the same
                    // key this activity reads in onCreate.
                    intent.putExtra("categoryClass", categoryList);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;


            // Saves the interval under KEY_DURATION before opening the chooser. The
            // component uses the service's canonical class name. The result comes back through
            // wallpaperRequestCode.
            case R.id.txtApplyAutoWallpaper:

                try {
                    downloadSuccessLayout.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DashboardActivity4kWalls.this).edit();
                    editor.putInt(AppConstants.KEY_DURATION, changeIntervalHours);
                    editor.apply();
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    // Asks the system chooser to preselect this app's
                    // CategoryAwcWallpaperService4kWalls component.
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(), CategoryAwcWallpaperService4kWalls.class.getCanonicalName()));
                    startActivityForResult(intent, wallpaperRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.txtSelect24hour:
                changeIntervalHours = 24;
                hour24Button.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
                hour12Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour6Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour3Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour1Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                break;

            case R.id.txtSelect12hour:
                changeIntervalHours = 12;
                hour24Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour12Button.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
                hour6Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour3Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour1Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));

                break;

            case R.id.txtSelect6hour:
                changeIntervalHours = 6;
                hour24Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour12Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour6Button.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
                hour3Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour1Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));

                break;


            case R.id.txtSelect3hour:
                changeIntervalHours = 3;
                hour24Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour12Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour6Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour3Button.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
                hour1Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));

                break;


            case R.id.txtSelect1hour:
                changeIntervalHours = 1;
                hour24Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour12Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour6Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour3Button.setBackground(getResources().getDrawable(R.drawable.bg_blue_fill));
                hour1Button.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));

                break;
        }
    }

    // The drawer holds its own views and no menu items, so nothing is selected here.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Order matters: the content view, then the intent's category list, then the toolbar, then
     * initViews, then the listeners, which use fields initViews assigns.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Portrait is forced on every API level except 26 (O), where the orientation is left as
        // declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        StatusBarUtil.setStatusBarColor(this, "#505050");

        try {
            if (getIntent().getExtras() != null) {
                // Replaces categoryList whenever the intent carries any extras; if the extras lack
                // "categoryClass", categoryList becomes null and initViews fails at its first
                // lookup.
                categoryList = (ArrayList<CategoryItem>) getIntent().getSerializableExtra("categoryClass");
            }
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar was just called
            // with the toolbar.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            initViews();


            drawerCategoryList.addAll(categoryList);

            // Counts launches: a stored 0 becomes 1, otherwise it goes up by one. Example: a
            // stored 3 becomes 4, which passes the check below, so from the fourth launch on the
            // rating dialog opens every time.
            int rating_popup_count = appPrefs.getIntPref("RATING_POPUP_COUNTER") == 0 ? 1 : appPrefs.getIntPref("RATING_POPUP_COUNTER") + 1;
            appPrefs.saveRatingPopupCounter(rating_popup_count);
            if (appPrefs.getIntPref("RATING_POPUP_COUNTER") > 3) {
                showRatingDialog();
            }


            // On each tab change it updates the selection fields and banner, then sets the on/off
            // look and the parallax panel from the live wallpaper that is active.
            TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        WallpaperManager wpManager = WallpaperManager.getInstance(DashboardActivity4kWalls.this);
                        selectedTabIndex = tab.getPosition();

                        // The tab's content description is the name source; a null description
                        // becomes the text "null" through string concatenation.
                        selectedTabName = tab.getContentDescription() + "";

                        selectedCategoryNameView.setText(getString(R.string.selected_category) + " : " + tab.getContentDescription());

                        // Looked up by tab position, so categoryList must have an entry at every
                        // tab index.
                        selectedCategory = categoryList.get(selectedTabIndex);

                        Log.e("CUrrentt11", selectedTabIndex + "_");


                        if (selectedCategory.showAwcBanner == 1) {
                            awcStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            awcStatusLayout.setVisibility(View.GONE);
                        }


                        // With a static wallpaper the status shows off; when a live wallpaper
                        // other than the category service runs, the on/off look is left as it was.
                        if (wpManager.getWallpaperInfo() != null) {

                            if (wpManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.category_awc_service))) {


                                String strServiceName = wpManager.getWallpaperInfo().getServiceName();

                                String storedTabName = appPrefs.getStringPref("AWC_CATEGORY_NAME");

                                Log.e("Few Details...", strServiceName + "_1_" + storedTabName + "_2_" + selectedTabName);
                                // This match is case-sensitive, while the status icon handler
                                // compares the same names ignoring case.
                                if (appPrefs.getStringPref("AWC_CATEGORY_NAME").equals(selectedTabName)) {
                                    setAwcEnabledState();
                                } else {
                                    setAwcDisabledState(DashboardActivity4kWalls.this);
                                }
                            }


                        } else {
                            setAwcDisabledState(DashboardActivity4kWalls.this);
                        }
                        if (wpManager.getWallpaperInfo() != null) {
                            String serviceName = wpManager.getWallpaperInfo().getServiceName();


                            // The parallax panel changes only while the parallax service is
                            // active: the PARALLAX tab (any case) shows it and hides the status
                            // bar, every other tab hides it. This runs after the banner step, so
                            // it overrides the banner's visibility.
                            if (serviceName.equalsIgnoreCase(getString(R.string.parallex_wallpaper_service))) {
                                if (selectedTabName.equalsIgnoreCase("PARALLAX")) {
                                    parallaxSettingLayout.setVisibility(View.VISIBLE);
                                    awcStatusLayout.setVisibility(View.GONE);
                                } else {
                                    parallaxSettingLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            // Skipped if already registered, so the listener is registered once.
            categoryTabs.addOnTabSelectedListener(tabSelectedListener);


            // If the category service runs for this same category (ignoring case), the wallpaper
            // is cleared and the stored name blanked; if it runs for another category the dialog
            // is opened with "TRUE"; otherwise, including a static wallpaper, with "FALSE".
            categoryStatusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        WallpaperManager wpManager = WallpaperManager.getInstance(DashboardActivity4kWalls.this);
                        selectedCategory = categoryList.get(selectedTabIndex);

                        Log.e("categoryClagetName", selectedCategory.name + "_");
                        Log.e("categoryClass4kWalls", selectedCategory.wallpapers + "_");


                        if (wpManager.getWallpaperInfo() != null) {

                            if (wpManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.category_awc_service))) {
                                try {

                                    if (appPrefs.getStringPref("AWC_CATEGORY_NAME").equalsIgnoreCase(selectedCategory.name)) {
                                        // clear() can throw IOException, caught just below; when
                                        // that happens the toast, the off look and the blanked
                                        // name are skipped.
                                        wpManager.clear();
                                        appPrefs.showShortToast(getString(R.string.awc_disable));
                                        setAwcDisabledState(DashboardActivity4kWalls.this);
                                        appPrefs.putStringPref("AWC_CATEGORY_NAME", "");
                                    } else {
                                        showCategoryDialog(DashboardActivity4kWalls.this, selectedCategory.name, "TRUE");
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showCategoryDialog(DashboardActivity4kWalls.this, selectedCategory.name, "FALSE");
                            }
                        } else {
                            showCategoryDialog(DashboardActivity4kWalls.this, selectedCategory.name, "FALSE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            parallaxSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DashboardActivity4kWalls.this, ParallexSettingActivity4kWalls.class));
                }
            });

            liveWallpaperWarningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DashboardActivity4kWalls.this, InstructionActivity4kWalls.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            privacyPolicyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DashboardActivity4kWalls.this, PrivacyActivity4kWalls.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // Tells the interval screen which service is active: "AWC_TYPE_NORMAL" for
            // awc_service, "AWC_TYPE_CATEGORY" for category_awc_service, and an empty string for a
            // static wallpaper or any other service.
            changeDurationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WallpaperManager wpManager = WallpaperManager.getInstance(DashboardActivity4kWalls.this);
                    String strAwcType = "";

                    if (wpManager.getWallpaperInfo() != null) {
                        if (wpManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.awc_service))) {
                            strAwcType = "AWC_TYPE_NORMAL";
                        } else if (wpManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.category_awc_service))) {
                            strAwcType = "AWC_TYPE_CATEGORY";
                        }
                    }

                    Intent intent = new Intent(DashboardActivity4kWalls.this, AWCDurationActivity4kWalls.class);
                    intent.putExtra("awcType", strAwcType);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });


            // The same button opens or closes the drawer depending on its current state.
            drawerToggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });


            // Installed last, after every other view has its handler; this line fails if initViews
            // stopped before creating the adapter.
            drawerCategoryAdapter.listener = new CategoryItemListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception...", e.getMessage() + "_");
        }


    }

    /**
     * Does no background work. onPostExecute builds the pages on the main thread from the JSON
     * cached under KEY_JSON.
     */
    public final class CategoryLoadTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the main thread when execute() is called, before onPostExecute can add the new
         * pages.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            categories.clear();
        }

        @Override
        public final String doInBackground(String... strings) {

            return null;
        }

        /**
         * Reads the "wallpaper_categories" array from the cached JSON. Each entry needs "Name" and
         * an int "show_awcbanner", or getInt/getString throws and stops the loop; the pager is
         * attached only after the loop, so a failure leaves it without pages.
         */
        @Override
        public final void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            try {


                String strResponse = appPrefs.getStringPref(AppConstants.KEY_JSON);


                JSONArray categoryArray = new JSONObject(strResponse).optJSONArray("wallpaper_categories");

                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject categoryObj = categoryArray.optJSONObject(i);
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.name = categoryObj.getString("Name");
                    categoryItem.showAwcBanner = categoryObj.getInt("show_awcbanner");
                    categoryItem.wallpapers = categoryObj.optString("wallpapers");



                    // Each page gets the category's raw wallpapers JSON under "data" and its name
                    // under "catName".
                    Fragment fragment = new WallpaperFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", categoryItem.wallpapers);
                    bundle.putString("catName", categoryItem.name);

                    fragment.setArguments(bundle);
                    // Fragment and title are appended together, keeping the two adapter lists the
                    // same length and order.
                    categoryPagerAdapter.fragments.add(fragment);
                    categoryPagerAdapter.fragmentTitles.add(categoryItem.name);

                    categories.add(categoryItem);
                }

                wallpaperPager.setAdapter(categoryPagerAdapter);
                // Builds one tab per page, using each page title as the tab text.
                categoryTabs.setupWithViewPager(wallpaperPager);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one category's wallpaper JSON array on a background thread, then on the main thread
     * shuffles the items, picks up to 20 still images and starts an ImageDownloadTask for each.
     */
    public final class WallpaperListTask extends AsyncTask<String, String, String> {
        public String jsonData = "";

        public WallpaperListTask(String jsonData) {
            this.jsonData = jsonData;
            Log.e("wallpaperList", jsonData + "_");
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            wallpapers.clear();
            selectedWallpapers.clear();
        }

        @Override
        public final String doInBackground(String... strings) {
            try {
                // A parse error ends the loop; items added before it stay in the list and still go
                // on to selection.
                JSONArray wallpaperArray = new JSONArray(jsonData);
                for (int i = 0; i < wallpaperArray.length(); i++) {
                    JSONObject wallpaperObj = wallpaperArray.optJSONObject(i);
                    WallpaperItem wallpaperItem = new WallpaperItem();

                    // A missing key leaves that field at WallpaperItem's default value.
                    if (wallpaperObj.has("image_id")) {
                        wallpaperItem.imageId = wallpaperObj.getString("image_id");
                    }
                    if (wallpaperObj.has("type")) {
                        wallpaperItem.type = wallpaperObj.getString("type");
                    }
                    if (wallpaperObj.has("image_title")) {
                        wallpaperItem.imageTitle = wallpaperObj.getString("image_title");
                    }
                    if (wallpaperObj.has("wallpaper_type")) {
                        wallpaperItem.wallpaperType = wallpaperObj.getInt("wallpaper_type");
                    }
                    if (wallpaperObj.has("image_small")) {
                        wallpaperItem.imageSmall = wallpaperObj.getString("image_small");
                    }
                    if (wallpaperObj.has("image_url")) {
                        wallpaperItem.imageUrl = wallpaperObj.getString("image_url");
                    }
                    if (wallpaperObj.has("video_url")) {
                        wallpaperItem.videoUrl = wallpaperObj.getString("video_url");
                    }
                    wallpapers.add(wallpaperItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The shuffle makes the pick random. Example: 50 items with 30 still images end
                // with 20 still images; the loop keeps walking but adds nothing once 20 are held.
                Collections.shuffle(wallpapers);
                for (int i = 0; i < wallpapers.size(); i++) {

                    // At most 20 still images are picked
                    if (selectedWallpapers.size() < 20) {
                        // Copies every field except videoUrl; the copy is discarded when
                        // wallpaperType is not 0.
                        WallpaperItem wallpaperItem = new WallpaperItem();
                        wallpaperItem.imageId = wallpapers.get(i).imageId;
                        wallpaperItem.type = wallpapers.get(i).type;
                        wallpaperItem.imageTitle = wallpapers.get(i).imageTitle;
                        wallpaperItem.wallpaperType = wallpapers.get(i).wallpaperType;
                        wallpaperItem.imageSmall = wallpapers.get(i).imageSmall;
                        wallpaperItem.imageUrl = wallpapers.get(i).imageUrl;

                        if (wallpapers.get(i).wallpaperType == 0) {
                            selectedWallpapers.add(wallpaperItem);
                        }
                    }

                }

                // AsyncTask.execute runs tasks one after another on a shared background thread, so
                // the downloads happen in sequence, though every onPreExecute runs in this loop
                // first.
                for (int i = 0; i < selectedWallpapers.size(); i++) {
                    String imageId = selectedWallpapers.get(i).imageId;
                    String imageUrl = selectedWallpapers.get(i).imageUrl;

                    downloadTask = new ImageDownloadTask(imageId, imageUrl);
                    downloadTask.execute();
                }
                // With no still images, the download dialog is closed here instead.
                if (selectedWallpapers.isEmpty()) {
                    downloadDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads one image URL into a jpg named after the image id in the wallpaper folder; each
     * finished task, whether or not it succeeded, moves the shared dialog progress forward.
     */
    public final class ImageDownloadTask extends AsyncTask<String, String, String> {

        public File outputFile;
        public String imageUrl = "", fileName = "";

        public ImageDownloadTask(String fileName, String imageUrl) {
            this.imageUrl = imageUrl;
            this.fileName = fileName;
        }

        /**
         * Runs on the main thread when execute() is called: it makes the folder if needed and
         * creates an empty target file ahead of the download.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            try {
                String strPath = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer";
                File dir = new File(strPath);
                if (!dir.exists()) dir.mkdirs();
                File dest = dir.getAbsoluteFile();
                outputFile = new File(dest, fileName + ".jpg");
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final String doInBackground(String... strings) {
            try {

                // The connection is opened only to read the content length; the bytes are read
                // through a separate stream opened on the same URL.
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of bytes read so far: 512 of 1024 bytes publishes "50".
                    publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure deletes the file, so no empty or partial image stays in the folder.
                outputFile.delete();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onProgressUpdate(String... progress) {
            int progressCurrent = Integer.parseInt(progress[0]);

        }

        /**
         * Runs on the main thread for every task, so the shared counter is only ever changed here.
         */
        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Success and failure both count, each as an equal share: 10 of 20 show 50 of 100.
            downloadedCount += 1;
            double progress = downloadedCount * 100.0 / selectedWallpapers.size();
            downloadProgress.setProgress(progress, 100);
            // The last task resets the counter and ring for the next run, closes the dialog and
            // shows the success panel, which makes a back press open the warning dialog.
            if (downloadedCount == selectedWallpapers.size()) {
                Log.e("Totalll", "Its Done Man-" + downloadedCount);
                downloadedCount = 0;
                downloadProgress.setProgress(0, 100);
                downloadDialog.dismiss();
                downloadSuccessLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * First deletes every file in the wallpaper directory. It then builds a download dialog that
     * cannot be cancelled. Offline it closes it again with a toast, and the directory has already been
     * emptied.
     */
    public static void startCategoryDownload(DashboardActivity4kWalls context, String jsonData) {
        // Clear previously downloaded images
        String dirPath = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer";
        // Only entries directly inside the folder are deleted; File.delete fails on a subfolder
        // that still holds files.
        File wallpaperDir = new File(dirPath);
        if (wallpaperDir.exists() && wallpaperDir.isDirectory()) {
            Log.e("Here 11", "Here 22");
            String[] children = wallpaperDir.list();
            File[] dirFiles = wallpaperDir.listFiles();
            if (dirFiles != null && dirFiles.length > 0) {
                Log.e("Here 22", dirFiles.length + "_");
                if (children != null) {
                    for (String child : children) {
                        Log.e("Here 33", child + "_" + wallpaperDir);
                        new File(wallpaperDir, child).delete();
                    }
                }
            }
        }

        try {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            View alertView = context.getLayoutInflater().inflate(R.layout.display_download_cat_awc, null);
            dialogBuilder.setView(alertView);
            // Stored on the activity before any task starts, because WallpaperListTask and the
            // last ImageDownloadTask dismiss it.
            context.downloadDialog = dialogBuilder.show();

            context.downloadDialog.setCanceledOnTouchOutside(false);
            context.downloadDialog.setCancelable(false);
            // Back-key handling comes from app.listeners' BackKeyListener; outside taps and cancel
            // are blocked on the two lines above.
            context.downloadDialog.setOnKeyListener(new BackKeyListener());
            // Found inside the dialog's view; each ImageDownloadTask updates this ring when it
            // finishes.
            context.downloadProgress = context.downloadDialog.findViewById(R.id.circular_progress);

            if (context.appPrefs.isNetworkAvailable()) {
                // The method is static, so the inner task is created on the given activity with
                // context.new.
                WallpaperListTask wallpaperListTask = context.new WallpaperListTask(jsonData);
                wallpaperListTask.execute();
            } else {
                context.downloadDialog.dismiss();
                context.appPrefs.showShortToast(context.getString(R.string.internet_error));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fragments and fragmentTitles must stay the same length and order. getCount() returns the
     * fragment count, and getItem() and getPageTitle() look up by the same position.
     */
    public final class CategoryPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> fragmentTitles = new ArrayList<>();

        public CategoryPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Returns the prebuilt fragment; FragmentPagerAdapter calls this only for a position whose
         * fragment the manager does not already hold.
         */
        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
    }
}
