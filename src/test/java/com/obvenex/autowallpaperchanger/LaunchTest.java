/*
 * Follows the splash screen to the dashboard intent. Tests check the category list passed as
 * categoryClass against the served catalogue JSON, the values the splash stores in default
 * preferences, a single dashboard start when a resume comes while a load is pending, the offline
 * path, and the timed toast driven by TOAST_MESSAGE_LAST_TIME. The pending-load test blocks
 * AsyncTask's serial executor and then drains it, to control when loading happens.
 */
package com.obvenex.autowallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.helpers.AppConstants;

import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.SplashActivity4kWalls;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import models.CategoryItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launch job: splash screen -> remote config -> catalogue -> dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void opensDashboardWithTheServedCategoriesAndStoresTheServedValues() throws Exception {
        Intent dashboard = StartApp.splashToDashboard();

        assertEquals(DashboardActivity4kWalls.class.getName(), dashboard.getComponent().getClassName());
        // Reads the same catalogue.json the app fetched, so the checks follow whatever the sample
        // serves rather than fixed values.
        JSONObject served = new JSONObject(new String(new URL(StartApp.server.url("catalogue.json")).openStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray servedCategories = served.getJSONArray("wallpaper_categories");
        List<CategoryItem> categories = (List<CategoryItem>) dashboard.getSerializableExtra("categoryClass");
        assertEquals(servedCategories.length(), categories.size());
        for (int i = 0; i < categories.size(); i++) {
            // Each name comes from the category's Name field. The wallpapers text must parse back
            // to the same JSON array text, which keeps order and content.
            assertEquals(servedCategories.getJSONObject(i).getString("Name"), categories.get(i).name);
            assertEquals(servedCategories.getJSONObject(i).getJSONArray("wallpapers").toString(), new JSONArray(categories.get(i).wallpapers).toString());
        }
        assertEquals(served.getString("app_title"), prefs.getString("app_name", null));
        assertEquals(StartApp.server.url("privacy.html"), prefs.getString("URL_PRIACY_POLICY", null));
        assertEquals(StartApp.server.url("help.html"), prefs.getString("URL_GET_HELP", null));
        // A first run only records the time.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(prefs.getString("TOAST_MESSAGE_LAST_TIME", "").isEmpty());
    }

    @Test
    public void resumingWhileTheConfigLoadsOpensTheDashboardOnce() throws Exception {
        // A full first launch gives the category count the second launch must reach.
        int served = ((List<?>) StartApp.splashToDashboard().getSerializableExtra("categoryClass")).size();
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the serial executor, so the splash's load task queues behind this one and cannot
        // run yet.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        ActivityController<SplashActivity4kWalls> splash = Robolectric.buildActivity(SplashActivity4kWalls.class).setup();
        splash.pause().resume(); // the user comes back while the first load still waits to run
        // Releases the block, then queues a marker task. The executor runs tasks in order, so once
        // the marker has run, every load queued before it has finished.
        hold.countDown();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Idling the main looper delivers the load results, which start the dashboard.
        shadowOf(Looper.getMainLooper()).idle();

        Intent dashboard = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(served, ((List<?>) dashboard.getSerializableExtra("categoryClass")).size());
        // A second started intent would mean the pause and resume had started the dashboard twice.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsInternetErrorAndOpensNothing() throws Exception {
        // Without an active network, the splash toasts internet_error and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashActivity4kWalls splash = Robolectric.buildActivity(SplashActivity4kWalls.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void randomNumberToastShowsOnceToastHoursHavePassed() throws Exception {
        // 3_600_000 ms is one hour, so the stored time lies TOAST_HOURS + 1 hours back, one hour
        // past the threshold, in the yyyy-MM-dd HH:mm:ss pattern.
        long past = System.currentTimeMillis() - (AppConstants.TOAST_HOURS + 1) * 3_600_000L;
        String last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(past));
        prefs.edit().putString("TOAST_MESSAGE_LAST_TIME", last).commit();

        StartApp.splashToDashboard();

        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the two fixed strings around a number, and the stored time must have been
        // replaced.
        assertTrue(toast, toast.matches(app.getString(R.string.random_wallpaper_one) + " \\d+ " + app.getString(R.string.random_wallpaper_two)));
        assertNotEquals(last, prefs.getString("TOAST_MESSAGE_LAST_TIME", ""));
    }
}
