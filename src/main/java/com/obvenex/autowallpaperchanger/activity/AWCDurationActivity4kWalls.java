/*
 * Lets the user pick how often the wallpaper changes (every 24, 12, 6, 3 or 1 hours), then saves
 * that choice and opens the system live-wallpaper chooser preset to one of two wallpaper services
 * in this package. onCreate loads the stored duration into durationHours and calls the matching
 * select method, which marks that row with a tick image. Tapping a row calls its select method.
 * Tapping the change text writes durationHours to default shared preferences and starts the
 * chooser with requestCode. When the chooser returns, onActivityResult checks whether the active
 * live wallpaper is one of this package's two services and, if so, shows a success dialog that the
 * user cannot cancel.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;
import app.helpers.StatusBarUtil;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.utils.CategoryAwcWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.utils.MyWallpaperService4kWalls;

import locale.LocaleContextWrapper;

public class AWCDurationActivity4kWalls extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout select24hourLayout, select12hourLayout, select6hourLayout,
            select3hourLayout, select1hourLayout;

    public ImageView backImage, everyDay24hourImage, everyDay12hourImage,
            everyDay6hourImage, everyDay3hourImage, everyDay1hourImage;
    public TextView changeDurationText;
    /**
     * Starts at 24, but onCreate overwrites it with the stored duration; the select methods then
     * change it, and its value is what gets saved.
     */
    public Integer durationHours = 24;
    /**
     * Stays empty when the intent has no extras, and then the change action picks the category
     * service.
     */
    public String awcType = "";
    /**
     * Tag for the chooser launch; onActivityResult reacts only when the returned code equals it.
     */
    public final int requestCode = 1001;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppUtils(AWCDurationActivity4kWalls.this);
        StatusBarUtil.setUp(this);
        setContentView(R.layout.activity_awc_duration);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            awcType = bundle.getString("awcType");
        }

        // If the stored value is none of 24, 12, 6, 3 or 1 (say 8), the final branch below hides
        // every tick, yet durationHours stays 8, so saving writes 8 back unchanged.
        durationHours = PrefsHelper.getInteger(AWCDurationActivity4kWalls.this,
                AppConstants.KEY_DURATION);

        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        TextView categoryDesc = findViewById(R.id.txtCategoryDesc);
        changeDurationText = findViewById(R.id.txtChangeDuration);
        TextView categoryName = findViewById(R.id.txtCategoryName);

        select24hourLayout = findViewById(R.id.relSelect24hour);
        select12hourLayout = findViewById(R.id.relSelect12hour);
        select6hourLayout = findViewById(R.id.relSelect6hour);
        select3hourLayout = findViewById(R.id.relSelect3hour);
        select1hourLayout = findViewById(R.id.relSelect1hour);

        everyDay24hourImage = findViewById(R.id.imgEvey24hour);
        everyDay12hourImage = findViewById(R.id.imgEvey12hour);
        everyDay6hourImage = findViewById(R.id.imgEvey6hour);
        everyDay3hourImage = findViewById(R.id.imgEvey3hour);
        everyDay1hourImage = findViewById(R.id.imgEvey1hour);

        select24hourLayout.setOnClickListener(this);
        select12hourLayout.setOnClickListener(this);
        select6hourLayout.setOnClickListener(this);
        select3hourLayout.setOnClickListener(this);
        select1hourLayout.setOnClickListener(this);
        changeDurationText.setOnClickListener(this);

            // Replaces the listener set on backImage above, so its taps come here instead of to
            // onClick; both paths end in onBackPressed.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        // Each branch re-reads the stored duration and calls the matching select method to mark
        // its row.
        if (PrefsHelper.getInteger(AWCDurationActivity4kWalls.this,
                AppConstants.KEY_DURATION) == 24) {
            select24Hour();
        } else if (PrefsHelper.getInteger(AWCDurationActivity4kWalls.this,
                AppConstants.KEY_DURATION) == 12) {
            select12Hour();
        } else if (PrefsHelper.getInteger(AWCDurationActivity4kWalls.this,
                AppConstants.KEY_DURATION) == 6) {
            select6Hour();
        } else if (PrefsHelper.getInteger(AWCDurationActivity4kWalls.this,
                AppConstants.KEY_DURATION) == 3) {
            select3Hour();
        } else if (PrefsHelper.getInteger(AWCDurationActivity4kWalls.this,
                AppConstants.KEY_DURATION) == 1) {
            select1Hour();
        } else {
            everyDay24hourImage.setVisibility(View.GONE);
            everyDay12hourImage.setVisibility(View.GONE);
            everyDay6hourImage.setVisibility(View.GONE);
            everyDay3hourImage.setVisibility(View.GONE);
            everyDay1hourImage.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Slide animations replace the default exit transition, and finish() is called explicitly
        // after super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.txtChangeDuration:
                // The chosen hours are written to default shared preferences before the chooser
                // opens; apply() updates the in-memory values at once and writes to disk in the
                // background.
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                editor = preferences.edit();
                editor.putInt(AppConstants.KEY_DURATION, durationHours);
                editor.apply();
                // Opens the system live-wallpaper preview for one of this app's two services.
                Intent intent = new Intent(
                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // Matched ignoring case; any other value, including the empty default, picks
                // CategoryAwcWallpaperService4kWalls.
                if (awcType.equalsIgnoreCase("AWC_TYPE_NORMAL")) {
                    intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(
                                    getPackageName(),
                                    MyWallpaperService4kWalls.class
                                            .getCanonicalName()));
                } else {
                    intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(
                                    getPackageName(),
                                    CategoryAwcWallpaperService4kWalls.class
                                            .getCanonicalName()));
                }
                // The chooser's return arrives in onActivityResult with this code.
                startActivityForResult(intent, requestCode);
                break;
            case R.id.relSelect24hour:
                select24Hour();
                break;
            case R.id.relSelect12hour:
                select12Hour();
                break;
            case R.id.relSelect6hour:
                select6Hour();
                break;
            case R.id.relSelect3hour:
                select3Hour();
                break;
            case R.id.relSelect1hour:
                select1Hour();
                break;
            default:
                break;
        }
    }


    /**
     * Each select method stores its hours in durationHours and shows exactly one of the five tick
     * images, hiding the other four. After any select call, the visible tick therefore matches the
     * value that would be saved.
     */
    public final void select24Hour() {
        durationHours = 24;
        everyDay24hourImage.setVisibility(View.VISIBLE);
        everyDay12hourImage.setVisibility(View.GONE);
        everyDay6hourImage.setVisibility(View.GONE);
        everyDay3hourImage.setVisibility(View.GONE);
        everyDay1hourImage.setVisibility(View.GONE);

    }

    public final void select12Hour() {
        durationHours = 12;
        everyDay24hourImage.setVisibility(View.GONE);
        everyDay12hourImage.setVisibility(View.VISIBLE);
        everyDay6hourImage.setVisibility(View.GONE);
        everyDay3hourImage.setVisibility(View.GONE);
        everyDay1hourImage.setVisibility(View.GONE);

    }

    public final void select6Hour() {
        durationHours = 6;
        everyDay24hourImage.setVisibility(View.GONE);
        everyDay12hourImage.setVisibility(View.GONE);
        everyDay6hourImage.setVisibility(View.VISIBLE);
        everyDay3hourImage.setVisibility(View.GONE);
        everyDay1hourImage.setVisibility(View.GONE);
    }

    public final void select3Hour() {
        durationHours = 3;
        everyDay24hourImage.setVisibility(View.GONE);
        everyDay12hourImage.setVisibility(View.GONE);
        everyDay6hourImage.setVisibility(View.GONE);
        everyDay3hourImage.setVisibility(View.VISIBLE);
        everyDay1hourImage.setVisibility(View.GONE);
    }

    public final void select1Hour() {
        durationHours = 1;
        everyDay24hourImage.setVisibility(View.GONE);
        everyDay12hourImage.setVisibility(View.GONE);
        everyDay6hourImage.setVisibility(View.GONE);
        everyDay3hourImage.setVisibility(View.GONE);
        everyDay1hourImage.setVisibility(View.VISIBLE);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The field is qualified with this because the parameter of the same name shadows it.
            // resultCode is not checked; the check is on the wallpaper actually in place.
            if (this.requestCode == requestCode) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                // getWallpaperInfo returns null when a static image rather than a live wallpaper
                // is active, so no popup appears then.
                if (wallpaperManager.getWallpaperInfo() != null) {
                    // Success needs this app's package and a service name that equals, ignoring
                    // case, either the awc_service or the category_awc_service string.
                    if ((wallpaperManager.getWallpaperInfo().getPackageName()
                            .equals(getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName()
                            .equalsIgnoreCase(getResources()
                                    .getString(R.string.awc_service)))
                            || (wallpaperManager.getWallpaperInfo().getPackageName()
                            .equals(getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName()
                            .equalsIgnoreCase(getResources()
                                    .getString(R.string.category_awc_service)))) {
                        showSuccessPopup();
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that outside taps and Back cannot dismiss; the user closes it through its
     * Cancel or Continue text, and both of these just dismiss it.
     */
    public final void showSuccessPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AWCDurationActivity4kWalls.this);

            View view = getLayoutInflater().inflate(R.layout.dialog_success_popup, null);
            builder.setView(view);
            // show() builds and displays the dialog in one call, so the flags below are set on a
            // dialog that is already visible.
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // BackKeyListener consumes the Back key, in addition to setCancelable(false).
            dialog.setOnKeyListener(new BackKeyListener());

            TextView txtCancel = view.findViewById(R.id.txtCancel);
            TextView txtContinue = view.findViewById(R.id.txtContinue);
            TextView txtWarning = view.findViewById(R.id.txtWarningMessage);
            txtWarning.setText(getString(R.string.change_durations));

            txtCancel.setOnClickListener(new CancelClickListener(dialog));
            txtContinue.setOnClickListener(new ContinueClickListener(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
