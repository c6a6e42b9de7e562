/*
 * Shows the splash screen while settings come from Firebase Remote Config and a remote JSON
 * catalogue, then opens DashboardActivity4kWalls. onCreate starts a config fetch, and each
 * onResume with network starts a ConfigLoadTask unless one is still running. The task stores three
 * config values, downloads the JSON at the stored URL, saves parts of it and fills the shared
 * categories list. It then opens the dashboard with that list, or starts again if no JSON URL was
 * stored.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.SplashSuccessCallback;
import models.CategoryItem;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.HttpRequest;
import app.helpers.PrefsHelper;
import app.helpers.StatusBarUtil;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obvenex.autowallpaperchanger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

// SplashActivity4kWalls class displays a splash screen, loads configs remotely, and navigates to the
// main dashboard.
public class SplashActivity4kWalls extends AppCompatActivity {

    public AppUtils preferences;
    /**
     * Cleared when each load starts, filled on the task's worker thread, and handed to the
     * dashboard as the categoryClass extra.
     */
    public final ArrayList<CategoryItem> categories = new ArrayList<>();
    public FirebaseRemoteConfig remoteConfig;
    /** The config load started last; onResume starts no other while it runs. */
    public ConfigLoadTask configLoadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppUtils(this);
        StatusBarUtil.setTransparentStatusBar(this);
        setContentView(R.layout.activity_splash);

        // Lock the screen orientation to portrait mode if the SDK version is not 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // fetch(0) sets no minimum interval since the last fetch. The listener is bound to this
        // activity, so it is removed when the activity stops.
        remoteConfig.fetch(0).addOnSuccessListener(this, new SplashSuccessCallback(SplashActivity4kWalls.this));
    }

    /**
     * Shows an occasional toast, then starts the dashboard and finishes the splash so that back
     * does not return to it. The toast appears only when a previous time is stored and at least
     * TOAST_HOURS have passed; the first call only records the current time. An error in the toast
     * step is logged, and the dashboard still opens.
     */
    public final void openDashboard() {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String nowText = formatter.format(date);
            if (!preferences.getStringPref("TOAST_MESSAGE_LAST_TIME").isEmpty()) {
                // Check if enough hours have passed since the last toast message.
                if (preferences.getHoursSinceLastToast() >= AppConstants.TOAST_HOURS) {
                    int min = 20;
                    int max = 90;
                    Random random = new Random();
                    // nextInt(71) gives 0 to 70, so the number shown is 20 to 90 inclusive.
                    int showRandomValue = random.nextInt(max - min + 1) + min;
                    // Display the toast message.
                    preferences.showLongToast(getString(R.string.random_wallpaper_one) + " " + showRandomValue + " " + getString(R.string.random_wallpaper_two));
                    // Save the current time as the last toast message time.
                    preferences.putStringPref("TOAST_MESSAGE_LAST_TIME", nowText);
                }
            } else {
                // Save the current time as the last toast message time.
                preferences.putStringPref("TOAST_MESSAGE_LAST_TIME", nowText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i = new Intent(SplashActivity4kWalls.this, DashboardActivity4kWalls.class);
        // The list goes as a Serializable extra. If the load failed, it may be empty or hold only
        // the entries parsed before the failure.
        i.putExtra("categoryClass", categories);
        startActivity(i);
        //Slide Right To Left
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (preferences.isNetworkAvailable()) {
            // A load still running from an earlier resume goes on and opens the dashboard itself.
            if (configLoadTask == null || configLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                new ConfigLoadTask().execute();
            }
        } else {
            // Without network nothing is loaded, and the next resume tries again.
            preferences.showShortToast(getString(R.string.internet_error));
        }
    }

    // ConfigLoadTask class loads configs from remote config firebase and directs to dashboard
    public final class ConfigLoadTask extends AsyncTask<String, Void, String> {
        public JSONObject json;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Set here, when execute runs on the main thread, so retries started from
            // onPostExecute are also seen by onResume's check.
            configLoadTask = this;
            // Clearing first stops a new load from appending duplicates of the categories from an
            // earlier one.
            categories.clear();
        }

        @Override
        public final String doInBackground(String... params) {
            // Double quotes are stripped from each Remote Config value before it is stored.
            String remoteJsonURL = remoteConfig.getString("jsnurl1").replace("\"", "");
            preferences.putStringPref("REMOTE_JSON_URL", remoteJsonURL);

            String privacyLink = remoteConfig.getString("privacypolicy").replace("\"", "");
            preferences.putStringPref("URL_PRIACY_POLICY", privacyLink);

            String getHelpLink = remoteConfig.getString("gethelp").replace("\"", "");
            preferences.putStringPref("URL_GET_HELP", getHelpLink);

            // Reads back the URL just stored, so an empty config value gives an empty URL both
            // here and in onPostExecute.
            String strPixelWallsURL = preferences.getStringPref("REMOTE_JSON_URL");
            Log.e("strPixelWallsURL", strPixelWallsURL + "_");
            // Only spaces are percent-encoded; other characters reach the request unchanged.
            String modifiedURL = strPixelWallsURL.replaceAll(" ", "%20");

            try {
                HttpRequest httpRequest = new HttpRequest(modifiedURL);
                httpRequest.execute();
                // A failure in the request or in JSON parsing jumps to the catch below, which
                // leaves categories empty and the JSON-derived preferences unchanged.
                json = new JSONObject(httpRequest.responseBody);
                json.toString();

                if (json != null && json.length() != 0) {
                    PrefsHelper.putString(SplashActivity4kWalls.this, "app_name", json.getString("app_title"));
                    preferences.putStringPref(AppConstants.KEY_OWN_IMAGE_TOPICS, json.getString("set_own_image_toppics"));
                    preferences.putStringPref(AppConstants.KEY_OWN_IMAGE_PARALLAX, json.getString("set_own_image_parallax"));

                    // optJSONArray gives null when the key is missing or not an array, and the
                    // toString call then throws into the catch before any category is added.
                    JSONArray jsonArray = json.optJSONArray("wallpaper_categories");
                    preferences.putStringPref(AppConstants.KEY_CATEGORIES, jsonArray.toString());
                    preferences.putStringPref(AppConstants.KEY_JSON, json.toString());

                    // getString and getInt throw on a missing Name or show_awcbanner, which ends
                    // the loop and keeps only the categories already added. A missing wallpapers
                    // field becomes an empty string.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        CategoryItem parsedCategory = new CategoryItem();
                        parsedCategory.name = jsonObject.getString("Name");
                        parsedCategory.showAwcBanner = jsonObject.getInt("show_awcbanner");
                        parsedCategory.wallpapers = jsonObject.optString("wallpapers");
                        categories.add(parsedCategory);
                        // Names must match exactly, case included. If two entries share a name,
                        // the later entry's wallpapers overwrite the stored value.
                        if (jsonObject.getString("Name").contentEquals("EDGE LIGHT"))
                            preferences.putStringPref(AppConstants.KEY_EDGE_LIGHT, parsedCategory.wallpapers);
                        if (jsonObject.getString("Name").contentEquals(AppConstants.PARALLAX_CATEGORY_NAME))
                            preferences.putStringPref(AppConstants.KEY_PARALLAX_WALLPAPERS, parsedCategory.wallpapers);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; onPostExecute works from what this method left in preferences
            // and in categories.
            return null;

        }

        @Override
        public final void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            try {

                // Check if the REMOTE_JSON_URL is empty
                if (preferences.getStringPref("REMOTE_JSON_URL").isEmpty()) {
                    // With no JSON URL stored, the whole load starts again while online. Offline,
                    // only a toast is shown, and the splash stays until the next resume.
                    if (preferences.isNetworkAvailable()) {
                        new ConfigLoadTask().execute();
                    } else {
                        preferences.showShortToast(getString(R.string.internet_error));
                    }
                }
                // Otherwise, open the dashboard
                else {
                    // The dashboard opens whenever a URL is stored, even if the download or parse
                    // failed.
                    openDashboard();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
