/*
 * Exercises the dashboard after a launch with the sample catalogue. The tests cover one tab and
 * one page per category, the drawer, and the category auto-change flow with its downloads,
 * interval choice and live service. They also cover the back, exit and rating popups and the links
 * to other screens and web pages. Each test acts through views the activity exposes as fields,
 * then reads started intents, dialogs, toasts and preferences through Robolectric shadows.
 * Preferences written inside a test, such as RATING_POPUP_COUNTER, decide which popup the later
 * calls in that test show.
 */
package com.obvenex.autowallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppConstants;

import com.obvenex.autowallpaperchanger.activity.AWCDurationActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.FavoriteWallpaperActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.InstructionActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.PrivacyActivity4kWalls;
import com.obvenex.autowallpaperchanger.parallex.ParallexSettingActivity4kWalls;
import com.obvenex.autowallpaperchanger.utils.CategoryAwcWallpaperService4kWalls;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ShadowWallpaperManagerLite;

/** The dashboard's jobs, on the dashboard as the splash screen opens it with the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private DashboardActivity4kWalls dashboard;
    private SharedPreferences prefs;

    @Before
    public void launch() throws Exception {
        dashboard = StartApp.launch();
        prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
    }

    @Test
    public void oneTabAndPagePerCategoryAndTheDrawerSelectsTabs() {
        // categoryList, the tabs and the pager pages must have the same count and order, with tab
        // i titled by category i's name.
        int count = dashboard.categoryList.size();
        assertEquals(count, dashboard.categoryTabs.getTabCount());
        assertEquals(count, dashboard.wallpaperPager.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            assertEquals(dashboard.categoryList.get(i).name, dashboard.categoryTabs.getTabAt(i).getText().toString());
        }
        // The header shows the app_name preference stored during launch.
        assertEquals(prefs.getString("app_name", null), dashboard.appNameView.getText().toString());

        RecyclerView drawerList = dashboard.findViewById(R.id.rvDrawerCategoryList);
        // Drawer row 3 is PARALLAX. Tapping it moves the pager to index 3, so drawer rows and
        // pages share one order.
        TextView row = drawerList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txtDrawerCategoryName);
        assertEquals("PARALLAX", row.getText().toString());
        row.performClick();
        // Idles the main looper for half a second so work posted or delayed by the tap runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(3, dashboard.wallpaperPager.getCurrentItem());
        assertEquals(dashboard.getString(R.string.selected_category) + " : PARALLAX", dashboard.selectedCategoryNameView.getText().toString());
        // On PARALLAX the auto-change status row is hidden.
        assertEquals(View.GONE, dashboard.awcStatusLayout.getVisibility());
    }

    @Test
    public void categoryAwcDownloadsAppliesChangesIntervalAndTurnsOff() throws Exception {
        // The toggle on the current category opens a dialog whose process button downloads that
        // category's stills. The success panel turns visible when that is done, and NATURE leaves
        // three files in the app's wallpaper directory.
        dashboard.categoryStatusIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtProcessCategoryAwc).performClick();
        StartApp.await(() -> dashboard.downloadSuccessLayout.getVisibility() == View.VISIBLE);
        String[] files = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer").list();
        assertEquals(3, files.length); // NATURE's three stills

        // Choosing six hours and applying stores 6 under KEY_DURATION, then starts the chooser for
        // the category service.
        dashboard.hour6Button.performClick();
        dashboard.applyButton.performClick();
        assertEquals(6, prefs.getInt(AppConstants.KEY_DURATION, 0));
        IntentForResult chooser = choosesCategoryService(dashboard);
        // The service is recorded in the shadow before RESULT_OK arrives. The result handler then
        // stores NATURE as AWC_CATEGORY_NAME, shows the enabled label and opens a dialog.
        ShadowWallpaperManagerLite.setLiveWallpaper(CategoryAwcWallpaperService4kWalls.class);
        shadowOf(dashboard).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("NATURE", prefs.getString("AWC_CATEGORY_NAME", null));
        assertEquals(dashboard.getString(R.string.enable_awc), dashboard.awcStatusText.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The interval screen shows the stored interval, saves the new one and reopens the chooser.
        ShadowDialog.getLatestDialog().dismiss();
        dashboard.changeDurationLayout.performClick();
        // The interval screen is built from the intent the dashboard started. It marks the stored
        // 6-hour choice; picking 3 hours and saving stores 3 and again starts the chooser, whose
        // result shows the change_durations warning.
        AWCDurationActivity4kWalls duration = Robolectric.buildActivity(AWCDurationActivity4kWalls.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, duration.everyDay6hourImage.getVisibility());
        duration.select3hourLayout.performClick();
        duration.changeDurationText.performClick();
        assertEquals(3, prefs.getInt(AppConstants.KEY_DURATION, 0));
        shadowOf(duration).receiveResult(choosesCategoryService(duration).intent, Activity.RESULT_OK, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtWarningMessage);
        assertEquals(duration.getString(R.string.change_durations), message.getText().toString());

        // Tapping the toggle of the owning category turns it off.
        dashboard.categoryStatusIcon.performClick();
        // Turning off clears the shadow's live wallpaper info and stores an empty string, not
        // null, as the category name, then toasts awc_disable and shows the disabled label.
        assertNull(ShadowWallpaperManagerLite.info);
        assertEquals("", prefs.getString("AWC_CATEGORY_NAME", null));
        assertEquals(dashboard.getString(R.string.awc_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(dashboard.getString(R.string.disable_awc), dashboard.awcStatusText.getText().toString());
    }

    @Test
    public void downloadDialogClosesWithNoStillImagesAndOffline() throws Exception {
        dashboard.categoryTabs.getTabAt(1).select(); // VIDEO: no still images
        dashboard.categoryStatusIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtProcessCategoryAwc).performClick();
        // With nothing to download, the dialog must close by itself rather than wait.
        StartApp.await(() -> !dashboard.downloadDialog.isShowing());

        // With no active network, the process button closes the dialog at once and toasts
        // internet_error, so no waiting is needed.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dashboard.categoryStatusIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtProcessCategoryAwc).performClick();
        assertFalse(dashboard.downloadDialog.isShowing());
        assertEquals(dashboard.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    private static IntentForResult choosesCategoryService(Activity activity) {
        // Checks that the next result-expecting start on the given activity is the live-wallpaper
        // chooser aimed at the category service, and returns it so the caller can answer it.
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        ComponentName service = chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(CategoryAwcWallpaperService4kWalls.class.getName(), service.getClassName());
        return chooser;
    }

    @Test
    public void ratingNeedsAStarThenSendsToStoreOrMail() {
        // While the launch counter is at most 3, leaving shows the rating popup.
        dashboard.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Confirming with no star chosen only toasts rating_error. After two stars, confirming
        // starts a chooser around a mailto intent; after four stars, it views the store link.
        exit.findViewById(R.id.txtExitYes).performClick();
        assertEquals(dashboard.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        exit.findViewById(R.id.imgStarTwo).performClick();
        exit.findViewById(R.id.txtExitYes).performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());

        // From the fourth launch the rating popup opens with the dashboard.
        prefs.edit().putInt("RATING_POPUP_COUNTER", 3).commit();
        // The counter is written before a second dashboard is built from the same launch intent,
        // because the popup is shown while that activity is set up.
        DashboardActivity4kWalls fourth = Robolectric.buildActivity(DashboardActivity4kWalls.class, dashboard.getIntent()).setup().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.imgStarFour).performClick();
        rating.findViewById(R.id.txtExitYes).performClick();
        Intent store = shadowOf(fourth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(fourth.getString(R.string.str_play_store_link)), store.getData());
    }

    @Test
    public void backAsksBeforeLeavingTheAwcSetupAndTheExitPopupGoesHome() {
        View successPanel = dashboard.findViewById(R.id.relDownloadSuccessRoot);
        // A visible success panel makes back ask before leaving, and txtContinue in that dialog
        // hides the panel.
        successPanel.setVisibility(View.VISIBLE);
        dashboard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtContinue).performClick();
        assertEquals(View.GONE, successPanel.getVisibility());

        // From the fourth launch, back shows the plain exit popup.
        prefs.edit().putInt("RATING_POPUP_COUNTER", 4).commit();
        // With the counter at 4, confirming the exit popup finishes the activity and starts a
        // CATEGORY_HOME intent.
        dashboard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtExitYes).performClick();
        assertTrue(dashboard.isFinishing());
        assertTrue(shadowOf(dashboard).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void screensOpenAndWebPagesLoadTheStoredUrls() {
        // Each row starts its screen. opens then builds that screen from the started intent, so
        // its content can be checked.
        dashboard.favoriteLayout.performClick();
        opens(FavoriteWallpaperActivity4kWalls.class);
        // parallaxSettingLayout is static on the dashboard class and is read without the instance.
        DashboardActivity4kWalls.parallaxSettingLayout.performClick();
        opens(ParallexSettingActivity4kWalls.class);

        dashboard.liveWallpaperWarningLayout.performClick();
        // The help and privacy screens load the URLs that launch stored in preferences, both on
        // the test server.
        WebView help = opens(InstructionActivity4kWalls.class).findViewById(R.id.wvWebView);
        assertEquals(StartApp.server.url("help.html"), shadowOf(help).getLastLoadedUrl());
        dashboard.privacyPolicyView.performClick();
        assertEquals(StartApp.server.url("privacy.html"), shadowOf(opens(PrivacyActivity4kWalls.class).webView).getLastLoadedUrl());
    }

    /**
     * Fails unless the next started intent targets screen. Otherwise it creates, starts and
     * resumes that screen from the intent and returns it.
     */
    private <T extends Activity> T opens(Class<T> screen) {
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
