package com.obvenex.autowallpaperchanger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import catalogue.CatalogueServer;

import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.SplashActivity4kWalls;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its launcher does, under Robolectric: serves the sample catalogue
 * (stubs/catalogue) on 127.0.0.1, points the remote config stand-in at it, launches the splash
 * screen, follows it to the dashboard and prints what the dashboard shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (not a *Test class, so the test run skips it; the tests use its helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** One server per run: the remote config stand-in keeps its activated URLs between tests. */
    public static CatalogueServer server;

    /** Launches the splash screen from the launcher; returns the intent it opens the dashboard with. */
    public static Intent splashToDashboard() throws Exception {
        if (server == null) {
            server = CatalogueServer.start().pointRemoteConfig();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity4kWalls splash = Robolectric.buildActivity(SplashActivity4kWalls.class, launcher).setup().get();
        return await(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** The dashboard as the splash screen opens it, once its tabs are built. */
    public static DashboardActivity4kWalls launch() throws Exception {
        DashboardActivity4kWalls dashboard = Robolectric.buildActivity(DashboardActivity4kWalls.class, splashToDashboard()).setup().get();
        await(() -> dashboard.categoryTabs.getTabCount() > 0);
        return dashboard;
    }

    /** Runs the main looper until the value is there (background tasks and downloads take real time). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void start() throws Exception {
        DashboardActivity4kWalls dashboard = launch();
        System.out.println("App name: " + dashboard.appNameView.getText());
        for (int i = 0; i < dashboard.categoryTabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + dashboard.categoryTabs.getTabAt(i).getText());
        }
    }
}
