/*
 * Runs the crop screens end to end: a generated PNG is handed over as a picked image, and the
 * cropper writes a crop and records its path in default shared preferences. The follow-up screens
 * read that path to set, share or save the crop, or to use it for a live wallpaper. Dialog clicks
 * and waits come from StaticWallpaperDetailsActivity4kWallsTest, and ShadowWallpaperManagerLite
 * records the bitmaps set per flag and the live wallpaper chosen. Each test builds its activities
 * fresh, and Glide is torn down after every test.
 */
package com.obvenex.autowallpaperchanger.activity;

import static com.obvenex.autowallpaperchanger.activity.StaticWallpaperDetailsActivity4kWallsTest.clickInDialog;
import static com.obvenex.autowallpaperchanger.activity.StaticWallpaperDetailsActivity4kWallsTest.successShown;
import static com.obvenex.autowallpaperchanger.activity.StaticWallpaperDetailsActivity4kWallsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.RelativeLayout;

import app.wallpaper.ui.WallpaperFragmentTest;
import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.parallex.ParallexLiveWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.ripple.RippleEffectWallpaperService4kWalls;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import testsupport.ShadowWallpaperManagerLite;

@RunWith(RobolectricTestRunner.class)
public class CropperActivitiy4kWallsTest {
    /**
     * These are the application's default preferences, the same store the cropper and detail
     * screens use, so values read or seeded here are exactly what the activities see.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, so tearing it down gives the next test a new one.
        Glide.tearDown();
    }

    /** A picked image as the gallery hands it on: the Uri string under "uriImage". */
    private static Intent picked(int width, int height) throws Exception {
        // The name is fixed, so each call overwrites the previous picked image in the cache
        // folder.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A new BufferedImage has all pixels zero, so the PNG is plain black; only its width and
        // height matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return new Intent().putExtra("uriImage", Uri.fromFile(png).toString());
    }

    /** Plays the user in the live wallpaper chooser the activity started, then returns to it. */
    private static void chooseLiveWallpaper(Activity activity, Class<? extends WallpaperService> service) throws Exception {
        // This pops the intent the activity started for a result, so a second call would return
        // the next one. It must be the live wallpaper chooser aimed at the expected service class.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        ComponentName component = started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(service.getName(), component.getClassName());
        // The service is recorded as active before RESULT_OK is delivered, so the activity's
        // result handling finds the chooser's choice in place.
        ShadowWallpaperManagerLite.setLiveWallpaper(service);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Success is recognised as the latest dialog showing with a txtContinue view.
        assertTrue(successShown());
    }

    @Test
    public void cropsToScreenProportionsAndOffersWaterTouchOnTheCrop() throws Exception {
        // The source is 800x1400, but the crop's size is checked against the activity's own
        // screenWidth and targetHeight, not against the source.
        CropperActivitiy4kWalls cropper = Robolectric.buildActivity(CropperActivitiy4kWalls.class, picked(800, 1400)).setup().get();
        // The image loads asynchronously; waitFor idles the main looper until the crop view has a
        // drawable, or fails after about 400 tries.
        waitFor(() -> cropper.cropImageView.getDrawable() != null);
        cropper.findViewById(R.id.relCropImage).performClick();

        // The crop's file path comes back only through preferences. An empty default would make
        // decodeFile return null and the size checks fail.
        String cropPath = prefs.getString("STATIC_WALLPAPER_CROP_IMAGE_PATH", "");
        Bitmap crop = BitmapFactory.decodeFile(cropPath);
        assertEquals(cropper.screenWidth, crop.getWidth());
        assertEquals(cropper.targetHeight, crop.getHeight());
        Intent next = shadowOf(cropper).getNextStartedActivity();
        assertEquals(StaticWallpaperDetailsCropActivity4kWalls.class.getName(), next.getComponent().getClassName());

        StaticWallpaperDetailsCropActivity4kWalls details = Robolectric.buildActivity(StaticWallpaperDetailsCropActivity4kWalls.class, next).setup().get();
        // The current still wallpaper is captured before the ripple flow so that kept(still) can
        // compare against it afterwards.
        Bitmap still = WallpaperFragmentTest.stillWallpaper();
        details.rippleFab.performClick();
        clickInDialog(R.id.txtEnable);
        // Enabling water touch on the crop stores the crop's own path as the ripple image.
        assertEquals(cropPath, prefs.getString("ripple_image_url_default", ""));
        chooseLiveWallpaper(details, RippleEffectWallpaperService4kWalls.class);
        assertTrue(WallpaperFragmentTest.kept(still));
    }

    @Test
    public void cropDetailsSetsBothSharesAndSavesTheCrop() throws Exception {
        // No cropper runs here: the three preference keys the crop details screen reads are seeded
        // by hand.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File crop = new File(folder, "4Kwallpaper-1.jpg");
        // The file has a .jpg name but PNG content; the test only needs a 400x900 image at that
        // path.
        ImageIO.write(new BufferedImage(400, 900, BufferedImage.TYPE_INT_RGB), "png", crop);
        // commit writes synchronously, so the values are in place before the activity is built on
        // the next line.
        prefs.edit().putString("STATIC_WALLPAPER_CROP_FOLDER_PATH", folder.getPath()).putString("STATIC_WALLPAPER_CROP_IMAGE_NAME", crop.getName())
                .putString("STATIC_WALLPAPER_CROP_IMAGE_PATH", crop.getPath()).commit();
        // The activity is built with no intent, so it gets everything from the seeded preferences.
        StaticWallpaperDetailsCropActivity4kWalls details = Robolectric.buildActivity(StaticWallpaperDetailsCropActivity4kWalls.class).setup().get();

        details.findViewById(R.id.relSetImage).performClick();
        clickInDialog(R.id.txtSetBoth);
        waitFor(StaticWallpaperDetailsActivity4kWallsTest::successShown);
        // Setting both records one bitmap per flag, each scaled to displayWidth x displayHeight
        // rather than the file's 400x900.
        for (int flag : new int[] {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            assertEquals(details.displayWidth, ShadowWallpaperManagerLite.bitmaps.get(flag).getWidth());
            assertEquals(details.displayHeight, ShadowWallpaperManagerLite.bitmaps.get(flag).getHeight());
        }
        // The success dialog is dismissed first, so the later clicks act on the screen and not on
        // the dialog.
        clickInDialog(R.id.txtContinue);

        details.findViewById(R.id.relShareImage).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the inner ACTION_SEND intent must carry
        // the image as EXTRA_STREAM.
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        File saved = new File(Environment.getExternalStorageDirectory(), "Auto Wallpaper Changer");
        details.findViewById(R.id.relDownloadImage).performClick();
        // saved.list() is null until the folder exists, so the wait covers both the folder being
        // created and exactly one file landing in it.
        waitFor(() -> saved.list() != null && saved.list().length == 1);
        // Equal lengths show the saved file is a full copy of the crop.
        assertEquals(crop.length(), saved.listFiles()[0].length());
    }

    @Test
    public void parallaxCropIsSavedAt1280x1920AndSetAsParallaxWallpaper() throws Exception {
        // A detached layout replaces the dashboard's static parallaxSettingLayout. It starts GONE,
        // so the last assertion shows that a successful parallax choice made it visible.
        RelativeLayout dashboardEntry = new RelativeLayout(RuntimeEnvironment.getApplication());
        dashboardEntry.setVisibility(View.GONE);
        DashboardActivity4kWalls.parallaxSettingLayout = dashboardEntry;
        // The source is 1500x2000; the parallax crop is expected at a fixed 1280x1920 whatever the
        // source size.
        ParallaxCropperActivitiy4kWalls cropper = Robolectric.buildActivity(ParallaxCropperActivitiy4kWalls.class, picked(1500, 2000)).setup().get();
        waitFor(() -> cropper.cropImageView.getDrawable() != null);
        cropper.findViewById(R.id.relCropImage).performClick();

        String cropPath = prefs.getString("STATIC_WALLPAPER_CROP_IMAGE_PATH", "");
        Bitmap crop = BitmapFactory.decodeFile(cropPath);
        assertEquals(1280, crop.getWidth());
        assertEquals(1920, crop.getHeight());
        // The same crop path is also stored as the selected parallax image.
        assertEquals(cropPath, prefs.getString("SELECTED_PARALLEX_IMAGE_URL", ""));
        chooseLiveWallpaper(cropper, ParallexLiveWallpaperService4kWalls.class);
        assertEquals(View.VISIBLE, dashboardEntry.getVisibility());
        // The static field is reset so the detached layout does not carry over into other tests.
        DashboardActivity4kWalls.parallaxSettingLayout = null;
    }

    @Test
    public void parallaxCropKeepsTheWallpaperWhenThePickerIsCancelled() throws Exception {
        // The still is captured first, so the cancelled flow can be shown to leave it in place.
        Bitmap still = WallpaperFragmentTest.stillWallpaper();
        ParallaxCropperActivitiy4kWalls cropper = Robolectric.buildActivity(ParallaxCropperActivitiy4kWalls.class, picked(1500, 2000)).setup().get();
        waitFor(() -> cropper.cropImageView.getDrawable() != null);
        cropper.findViewById(R.id.relCropImage).performClick();

        ShadowActivity.IntentForResult started = shadowOf(cropper).getNextStartedActivityForResult();
        // The chooser answers RESULT_CANCELED and no live wallpaper is recorded, so the earlier
        // still must remain.
        shadowOf(cropper).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(WallpaperFragmentTest.kept(still));
    }
}
