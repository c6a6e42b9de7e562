/*
 * Builds a settings screen that previews the saved image and lets the user edit four values kept
 * in the default SharedPreferences. onCreate sets the layout, loads the image URL stored under
 * SELECTED_PARALLEX_IMAGE_URL (read through AppUtils) into the preview with Glide, and makes the
 * back arrow close the activity. It then wires two checkboxes and two seek bars in the same way:
 * each first shows its stored value or a default, then writes every user change back through one
 * shared editor.
 */
package com.obvenex.autowallpaperchanger.parallex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obvenex.autowallpaperchanger.R;

import app.helpers.AppUtils;
import app.helpers.StatusBarUtil;

public class ParallexSettingActivity4kWalls extends AppCompatActivity {

    public ImageView backButton;
    public ImageView parallexImage;
    public AppUtils settingsHelper;
    /**
     * Created once in onCreate, before any listener is attached, and reused by all four listeners;
     * each change is applied at once, not batched.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_parallex_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.wallpaper_settings));
        }
        StatusBarUtil.setStatusBarColor(this, "#000000");

        settingsHelper = new AppUtils(this);

        backButton = (ImageView) findViewById(R.id.imgBack);
        parallexImage = (ImageView) findViewById(R.id.imgParallex);

        // Runs after findViewById, since the preview view must exist before Glide can load into
        // it.
        com.bumptech.glide.Glide.with(this)
                .load(settingsHelper.getStringPref("SELECTED_PARALLEX_IMAGE_URL")).into(parallexImage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        final CheckBox checkBoxPowerSaver = (CheckBox) findViewById(R.id.checkBoxPower);

        checkBoxPowerSaver.setVisibility(View.VISIBLE);
        // Defaults to true when the key was never written, so a fresh install shows the box
        // checked.
        checkBoxPowerSaver.setChecked(prefs.getBoolean("power_saver", true));

        checkBoxPowerSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefsEditor.putBoolean("power_saver", isChecked);
                prefsEditor.apply();
            }
        });

        final SeekBar seekBarRange = (SeekBar) findViewById(R.id.seekBarRange);

        // The stored value, or 40, is set before the listener exists, so restoring it writes
        // nothing back.
        seekBarRange.setProgress(prefs.getInt("range", 40));

        seekBarRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are saved; programmatic progress changes arrive with fromUser
                // false and are skipped.
                if(fromUser) {
                    Log.e("Range progress 11", progress + "_");

                    // Each step of a drag is written, e.g. moving from 40 to 43 stores 41, 42 and
                    // 43 in turn.
                    prefsEditor.putInt("range", progress);
                    prefsEditor.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar seekBarDelay = (SeekBar) findViewById(R.id.seekBarDelay);

        // Same pattern as range, with a default of 20.
        seekBarDelay.setProgress(prefs.getInt("delay", 20));

        seekBarDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                if(fromUser) {
                    Log.e("Delay progress 11", progress + "_");
                    prefsEditor.putInt("delay", progress);
                    prefsEditor.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        CheckBox checkBoxScroll = (CheckBox) findViewById(R.id.checkBoxScroll);
        // Defaults to true; unlike the power-saver box, its visibility is left as the layout sets
        // it.
        checkBoxScroll.setChecked(prefs.getBoolean("scroll", true));
        checkBoxScroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefsEditor.putBoolean("scroll", isChecked);
                prefsEditor.apply();
            }
        });
    }
}
