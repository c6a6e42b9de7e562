/*
 * Builds one category tab from a JSON string passed in the fragment arguments and turns taps on
 * its items into wallpaper changes. onCreateView picks the layout, fills the grid through
 * loadWallpapers and the double list through LoadCategoryTask, and wires both adapters' listeners.
 * Grid taps store the item in wallObject, which the video and effect steps read when they run:
 * video items go through VideoSizeTask, VideoDownloadTask and setLiveVideoWallpaper, effect items
 * through EffectDownloadTask and then the ripple or parallax chooser. Double items use
 * doubleWallObject and run LoadLockBitmapTask, ApplyLockWallpaperTask, LoadHomeBitmapTask and
 * ApplyHomeWallpaperTask, each starting the next from onPostExecute. Chooser and picker results
 * return to onActivityResult, which judges chooser results by the active live wallpaper and picker
 * results by RESULT_OK.
 */
package app.wallpaper.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.activity.CropperActivitiy4kWalls;
import com.obvenex.autowallpaperchanger.activity.DashboardActivity4kWalls;
import com.obvenex.autowallpaperchanger.activity.ParallaxCropperActivitiy4kWalls;
import com.obvenex.autowallpaperchanger.activity.StaticWallpaperDetailsActivity4kWalls;
import com.obvenex.autowallpaperchanger.borderlight.BorderSettingsActivity4kWalls;
import com.obvenex.autowallpaperchanger.borderlight.BorderlightWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.parallex.ParallexLiveWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.ripple.RippleEffectWallpaperService4kWalls;
import com.obvenex.autowallpaperchanger.utils.LiveWallpaperService4kWalls;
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
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import app.adapters.WallpaperAdapter;
import app.adapters.DoubleWallpaperAdapter;
import app.wallpaper.db.FavoriteDatabase;
import model.WallpaperItem;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one category of wallpapers. Its JSON list (wallpaperJson) and its name (catName) choose
 * one of three layouts: the border-light toggle, the double (lock plus home) wallpaper list, or
 * the ordinary grid. Click, picker and live-wallpaper results all come back through the one
 * activity-result handler below.
 */
public class WallpaperFragment extends Fragment {

    /**
     * Request codes for the system live-wallpaper chooser, matched in onActivityResult; the
     * image-picker requests use the literals 2255 and 3355 there, so all six values must stay
     * distinct.
     */
    final private int magicTouchRequestCode = 1001;
    final private int borderRequestCode = 2001;
    final private int parallaxRequestCode = 3001;
    final private int liveRequestCode = 4001;

    /**
     * Target size for the cropped double wallpapers; both stay 0 if the display lookup in
     * onCreateView fails.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * "1" when the chosen video or effect file is on disk and complete, "0" otherwise;
     * applyVideoWallpaper sets it from its cache check and the download tasks set it from their
     * outcome.
     */
    String strVideoDownloaded = "";

    /**
     * Favorite store written by updateLikeStatus; created in initViews.
     */
    FavoriteDatabase db;
    AppUtils appHelper;

    RecyclerView rvWallpaper;
    RecyclerView rvDoubleWallpaper;
    WallpaperAdapter wallAdapter;
    DoubleWallpaperAdapter doubleWallAdapter;


    /**
     * The grid adapter holds this very list object (see initViews), so loadWallpapers must change
     * it in place and then notify the adapter instead of assigning a new list.
     */
    private ArrayList<WallpaperItem> wallpaperList = new ArrayList<>();
    private ArrayList<WallpaperItem> allWallpaperList = new ArrayList<>(); // backup
    /**
     * Held by DoubleWallpaperAdapter in the same way; LoadCategoryTask clears and refills it in
     * place.
     */
    public ArrayList<WallpaperItem> doubleWallItemList = new ArrayList<>();

    RelativeLayout relBorderCategoryStatus, relBorderCategoryRoot, relBorderCustomization;
    CircularProgressBar circularProgressBar;
    TextView txtBorderLightStatus;
    ImageView imgBorderCategoryStatus;


    /**
     * Item of the last grid tap. The download tasks read it again in onPreExecute, doInBackground
     * or onPostExecute instead of keeping a copy, so each step of a chain uses whatever item is
     * stored here at that moment.
     */
    WallpaperItem wallObject;
    /**
     * Double item whose imageLock and imageHome the lock/home bitmap chain uses; it must be set
     * before LoadLockBitmapTask starts, since LoadLockBitmapTask and LoadHomeBitmapTask both read
     * it.
     */
    public WallpaperItem doubleWallObject;
    /**
     * Both default to empty and are replaced from the arguments in onCreate; catName decides the
     * layout and the click branches by comparison with string resources.
     */
    String wallpaperJson = "";
    String catName = "";

    /**
     * Set after the first loadWallpapers pass. Later passes still parse the list but add nothing, so
     * a tab never shows its items twice.
     */
    boolean isTabDataLoaded = false;
    /**
     * Activity captured in onCreateView before initViews runs; initViews hands it to AppUtils and
     * setLiveVideoWallpaper gets its WallpaperManager from it.
     */
    FragmentActivity context;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so data arrives
     * only through the arguments read in onCreate.
     */
    public WallpaperFragment() {
    }

    /** WallpaperAdapter's listener: action 1 applies the item, 2 likes it, 3 unlikes it. */
    public interface WallpaperActionHandler extends WallpaperAdapter.OnWallpaperActionListener {
        void onItemAction(int position, int action);
    }

    /** DoubleWallpaperAdapter's listener: a tap starts the lock/home chain of this fragment. */
    public static class WallpaperClickHandler implements DoubleWallpaperAdapter.OnWallpaperClickListener {
        /**
         * The owning fragment, public and final, so code holding the handler can reach the
         * fragment's public members such as doubleWallObject and the LoadLockBitmapTask class.
         */
        public final WallpaperFragment fragment;

        public WallpaperClickHandler(WallpaperFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is created without them; wallpaperJson and
        // catName then keep their empty defaults.
        Bundle args = getArguments();
        if (args != null) {
            wallpaperJson = args.getString("data");
            catName = args.getString("catName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, in which case the fragment returns no view.
        View view = null;
        // Inflate the layout for this fragment
        try {
            view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
            // Captured before initViews, which builds AppUtils from it.
            context = getActivity();

            try {
                // Any failure here is only logged and leaves the screen size at 0.
                Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                screenWidth = metrics.widthPixels;
                // The height target is 220 pixels taller than the reported height; for example, a
                // reported 1080 x 1920 gives a crop target of 1080 x 2140.
                screenHeight = metrics.heightPixels + 220;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Must run before the code below: it finds every view and creates both adapters, and a
            // failure part way leaves fields null so the later calls throw into the outer catch.
            initViews(view);
            // Runs for every category, not only the double-wallpaper one. It fills
            // doubleWallItemList from this tab's own list (wallpaperJson).
            new LoadCategoryTask().execute();

            // Three mutually exclusive layouts chosen by case-insensitive name match; only the
            // last branch fills the grid, while the double list is filled for every category by
            // the task started above.
            if (catName.equalsIgnoreCase(getString(R.string.category_border))) {
                relBorderCategoryRoot.setVisibility(View.VISIBLE);
                rvWallpaper.setVisibility(View.GONE);
                rvDoubleWallpaper.setVisibility(View.GONE);

                // getWallpaperInfo returns null when the current wallpaper is not live, so the
                // toggle starts Off; it starts On only when the live service name matches
                // border_edge_servoce. Unlike onActivityResult, this check ignores the package
                // name.
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                if (wallpaperManager.getWallpaperInfo() != null) {
                    if (wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.border_edge_servoce))) {
                        showBorderOn();
                    } else {
                        showBorderOff();
                    }
                } else {
                    showBorderOff();
                }
            } else if (catName.equalsIgnoreCase(getString(R.string.double_Wallpaper))) {
                relBorderCategoryRoot.setVisibility(View.GONE);
                rvWallpaper.setVisibility(View.GONE);
                rvDoubleWallpaper.setVisibility(View.VISIBLE);
            } else {
                relBorderCategoryRoot.setVisibility(View.GONE);
                rvWallpaper.setVisibility(View.VISIBLE);
                rvDoubleWallpaper.setVisibility(View.GONE);
                // Runs synchronously on the main thread, unlike the double list's task.
                loadWallpapers();
            }

            imgBorderCategoryStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the initial check: an active border service is cleared, anything
                    // else goes to launchBorderWallpaper.
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    if (wallpaperManager.getWallpaperInfo() != null) {
                        if (wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.border_edge_servoce))) {

                            try {
                                // clear() restores the system default wallpaper; if it throws
                                // IOException, the pref, toast and toggle updates below are all
                                // skipped, so the toggle stays On.
                                wallpaperManager.clear();
                                PrefsHelper.putString(getActivity(), "border_animation_status", "NO");
                                appHelper.showShortToast(getString(R.string.border_animation_msg));

                                relBorderCategoryStatus.setBackground(getResources().getDrawable(R.drawable.rounded_bg_white));
                                imgBorderCategoryStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_off_black));
                                txtBorderLightStatus.setText(getString(R.string.category_border_disable));
                                txtBorderLightStatus.setTextColor(getResources().getColor(R.color.colorBlack));
                                relBorderCustomization.setVisibility(View.INVISIBLE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            launchBorderWallpaper();
                        }
                    } else {
                        launchBorderWallpaper();
                    }
                }
            });

            relBorderCustomization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the border settings for the service already running, unlike the
                    // NEW_BORDER launch after a fresh chooser result.
                    Intent i = new Intent(getContext(), BorderSettingsActivity4kWalls.class);
                    i.putExtra("type", "EXISTING_BORDER");
                    startActivity(i);
                }
            });

            wallAdapter.listener = new WallpaperActionHandler() {

                @Override
                public void onItemAction(int position, int action) {
                    try {
                        // position indexes wallpaperList, the same list the adapter shows; an
                        // out-of-range index throws into the catch below and nothing happens.
                        wallObject = wallpaperList.get(position);
                        if (action == 1) {
                            // Water-touch and parallax categories download imageUrl first and
                            // start the effect service when the download completes.
                            if (catName.equals(getString(R.string.cat_water_touch))) {
                                startEffectDownload("TYPE_RIPPLE_EFFECT");
                            } else if (catName.equals(getString(R.string.cat_parallex))) {
                                // In the parallax category only the placeholder item
                                // (typeParallax, inserted by loadWallpapers) opens the image
                                // picker; every other item downloads its image for the parallax
                                // service.
                                if (wallObject.wallpaperType == AppConstants.typeParallax) {
                                    try {
                                        Intent photoPickerIntent = new Intent();
                                        photoPickerIntent.setType("image/*");
                                        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                                        // The pick returns as 3355 and is passed to
                                        // ParallaxCropperActivitiy4kWalls.
                                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 3355);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    startEffectDownload("TYPE_PARALLEX_EFFECT");
                                }

                            } else {

                                // Outside the effect categories, wallpaperType 1 items are applied
                                // as video wallpapers, type 0 items open the details screen, and
                                // the typeToppics placeholder opens the picker; any other type is
                                // ignored.
                                if (wallObject.wallpaperType == 1) {
                                    applyVideoWallpaper(wallObject.videoUrl);
                                } else if (wallObject.wallpaperType == 0) {
                                    Intent intent = new Intent(getActivity(), StaticWallpaperDetailsActivity4kWalls.class);
                                    intent.putExtra("wallpapersClass", wallObject);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else if (wallObject.wallpaperType == AppConstants.typeToppics) {
                                    try {
                                        Intent photoPickerIntent = new Intent();
                                        photoPickerIntent.setType("image/*");
                                        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                                        // The pick returns as 2255 and is passed to
                                        // CropperActivitiy4kWalls.
                                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 2255);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        // Checked separately from action 1; actions 2 and 3 both go to
                        // updateLikeStatus with the same item.
                        if (action == 2) {
                            updateLikeStatus("2", wallObject);
                        }
                        if (action == 3) {
                            updateLikeStatus("3", wallObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The double list gets a handler carrying this fragment instead of an anonymous
            // listener.
            doubleWallAdapter.listener = new WallpaperClickHandler(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

      /*#############################  Load Wallpaper ###############################*/

    private void loadWallpapers() {
        // Parses wallpaperJson into allWallpaperList, copies up to 150 items into wallpaperList,
        // shuffles, and for the toppics and parallax categories puts a placeholder tile first.
        try {
            // The lists are reset only while the grid is still empty; once filled they are kept,
            // and later passes add nothing because isTabDataLoaded is already set.
            if (wallpaperList.size() == 0) {
                allWallpaperList.clear();
                wallpaperList.clear();
            }

            // Hidden again only at the end of a pass that does not throw.
            circularProgressBar.setVisibility(View.VISIBLE);
            // A malformed list throws here. The catch at the end then leaves the progress bar
            // visible and the list unchanged.
            JSONArray jsonArray = new JSONArray(wallpaperJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and the has call
                // then throws, ending the whole pass in the catch below.
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                WallpaperItem wallObj = new WallpaperItem();

                if (jsonObj.has("image_id")) {
                    wallObj.imageId = jsonObj.getString("image_id");
                }

                if (jsonObj.has("type")) {
                    wallObj.type = jsonObj.getString("type");
                }

                if (jsonObj.has("image_title")) {
                    wallObj.imageTitle = jsonObj.getString("image_title");
                }

                if (jsonObj.has("wallpaper_type")) {
                    wallObj.wallpaperType = jsonObj.getInt("wallpaper_type");
                }

                if (jsonObj.has("image_small")) {
                    wallObj.imageSmall = jsonObj.getString("image_small");
                }

                if (jsonObj.has("image_url")) {
                    wallObj.imageUrl = jsonObj.getString("image_url");
                }

                // These four fields fall back to empty strings; the fields above keep whatever
                // WallpaperItem starts with when their key is missing.
                if (jsonObj.has("video_url")) {
                    wallObj.videoUrl = jsonObj.getString("video_url");
                } else {
                    wallObj.videoUrl = "";
                }

                if (jsonObj.has("image_disp")) {
                    wallObj.imageDisp = jsonObj.getString("image_disp");
                } else {
                    wallObj.imageDisp = "";
                }

                if (jsonObj.has("image_lock")) {
                    wallObj.imageLock = jsonObj.getString("image_lock");
                } else {
                    wallObj.imageLock = "";
                }

                if (jsonObj.has("image_home")) {
                    wallObj.imageHome = jsonObj.getString("image_home");
                } else {
                    wallObj.imageHome = "";
                }

                // Grid items carry the tab name; the double list's items get an empty name
                // instead.
                wallObj.categoryName = catName;
                if (!isTabDataLoaded) {
                    allWallpaperList.add(wallObj);
                }
            }

            // If Tab Data loading first time
            if (!isTabDataLoaded) {
                Collections.shuffle(allWallpaperList);
            }

            // With more than 100 parsed items, copies of the shuffled items are added until
            // wallpaperList holds 150, e.g. 300 parsed gives the first 150 of the shuffle and 120
            // parsed gives all 120. Otherwise the same objects are added without copying. The loop
            // keeps scanning after the cap but adds nothing.
            if (allWallpaperList.size() > 100) {
                for (int i = 0; i < allWallpaperList.size(); i++) {
                    if (wallpaperList.size() < 150) {
                        WallpaperItem wallObj = new WallpaperItem();
                        wallObj.imageId = allWallpaperList.get(i).imageId;
                        wallObj.type = allWallpaperList.get(i).type;
                        wallObj.imageTitle = allWallpaperList.get(i).imageTitle;
                        wallObj.wallpaperType = allWallpaperList.get(i).wallpaperType;
                        wallObj.imageSmall = allWallpaperList.get(i).imageSmall;
                        wallObj.imageUrl = allWallpaperList.get(i).imageUrl;
                        wallObj.videoUrl = allWallpaperList.get(i).videoUrl;
                        wallObj.categoryName = allWallpaperList.get(i).categoryName;
                        wallObj.imageDisp = allWallpaperList.get(i).imageDisp;
                        wallObj.imageLock = allWallpaperList.get(i).imageLock;
                        wallObj.imageHome = allWallpaperList.get(i).imageHome;
                        if (!isTabDataLoaded) {
                            wallpaperList.add(wallObj);
                        }
                    }
                }
            } else {
                if (!isTabDataLoaded) {
                    wallpaperList.addAll(allWallpaperList);
                }
            }

            // If Tab Data loading first time
            if (!isTabDataLoaded) {
                // The display list is shuffled a second time, here only, before isTabDataLoaded
                // locks further additions.
                Collections.shuffle(wallpaperList);
                isTabDataLoaded = true;

                // These two categories get an extra tile for the user's own image; its thumbnail
                // comes from a saved preference and its wallpaperType matches the picker checks in
                // onItemAction.
                if (catName.equals(getString(R.string.category_toppics)) || catName.equals(getString(R.string.category_parallex))) {
                    WallpaperItem wallObject = new WallpaperItem();
                    wallObject.imageId = "";
                    wallObject.type = "";
                    wallObject.imageTitle = "";

                    if (catName.equals(getString(R.string.category_toppics))) {
                        wallObject.wallpaperType = AppConstants.typeToppics;

                        wallObject.imageSmall = AppUtils.getStringPref(AppConstants.KEY_OWN_IMAGE_TOPICS);
                    } else {
                        wallObject.wallpaperType = AppConstants.typeParallax;

                        wallObject.imageSmall = AppUtils.getStringPref(AppConstants.KEY_OWN_IMAGE_PARALLAX);
                    }

                    wallObject.imageUrl = "";
                    wallObject.videoUrl = "";
                    wallObject.categoryName = "";
                    wallObject.imageDisp = "";
                    wallObject.imageLock = "";
                    wallObject.imageHome = "";
                    // The add, remove and add(0) sequence ends with the placeholder inserted at
                    // index 0, ahead of the shuffled items.
                    wallpaperList.add(wallObject);

                    wallpaperList.remove(wallpaperList.indexOf(wallObject));
                    wallpaperList.add(0, wallObject);
                }
            }

            // One notify for the whole pass, after the list is final.
            wallAdapter.notifyDataSetChanged();
            circularProgressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*#############################  Load Activity results ###############################*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());

            // Any result closes the video download dialog, whichever request it belongs to.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }

            Log.e("requestCode", requestCode + "_");

            // Chooser results ignore resultCode; a request counts as applied only if the active
            // live wallpaper now has this app's package and the expected service name.
            if (borderRequestCode == requestCode) {
                if (wallpaperManager.getWallpaperInfo() != null) {
                    if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getActivity().getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.border_edge_servoce))) {
                        // Same toggle state as showBorderOn, plus the YES status and the settings
                        // screen opened as a NEW_BORDER.
                        relBorderCustomization.setVisibility(View.VISIBLE);
                        relBorderCategoryStatus.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
                        imgBorderCategoryStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_on_white));
                        txtBorderLightStatus.setText(getString(R.string.category_border_enable));
                        txtBorderLightStatus.setTextColor(getResources().getColor(R.color.colorWhite));
                        PrefsHelper.putString(getContext(), "border_animation_status", "YES");

                        Intent i = new Intent(getContext(), BorderSettingsActivity4kWalls.class);
                        i.putExtra("type", "NEW_BORDER");
                        startActivity(i);
                    }
                }
            } else if (magicTouchRequestCode == requestCode) {
                if (wallpaperManager.getWallpaperInfo() != null) {

                    if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getActivity().getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.magic_touch_service))) {
                        showSuccessPopup();
                    }
                }
            } else if (parallaxRequestCode == requestCode) {
                if (wallpaperManager.getWallpaperInfo() != null) {

                    if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getActivity().getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.parallex_wallpaper_service))) {
                        showSuccessPopup();

                        // Reveals the dashboard's parallax settings through its static layout
                        // field.
                        RelativeLayout v = DashboardActivity4kWalls.parallaxSettingLayout;
                        Log.e("aaaaaa", "showParallexSettingOption");
                        DashboardActivity4kWalls.parallaxSettingLayout.setVisibility(View.VISIBLE);

                    }
                }
            } else if (requestCode == 2255 && resultCode == Activity.RESULT_OK) {

                String pickedImageUri = data.getData().toString();
                Intent i = new Intent(getActivity(), CropperActivitiy4kWalls.class);
                i.putExtra("uriImage", pickedImageUri);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (requestCode == 3355 && resultCode == Activity.RESULT_OK) {

                String pickedImageUri = data.getData().toString();
                Intent i = new Intent(getActivity(), ParallaxCropperActivitiy4kWalls.class);
                i.putExtra("uriImage", pickedImageUri);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (liveRequestCode == requestCode) {
                if (wallpaperManager.getWallpaperInfo() != null) {
                    if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getActivity().getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.live_wallpaper_service))) {
                        // Stores the imageId of the last grid tap as the selected wallpaper; the
                        // video path itself was stored before the chooser opened.
                        appHelper.putStringPref(AppConstants.SELECTED_WALLPAPER_PREF, wallObject.imageId);
                        showSuccessPopup();
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The download always uses imageUrl of the item last clicked.
     */
    private void startEffectDownload(String effectType) {
        // effectType travels to onPostExecute, which uses it to choose between the ripple and
        // parallax setup.
        new EffectDownloadTask(effectType).execute(wallObject.imageUrl);
    }

    /**
     * Clears the ripple wallpaper if it is set, then opens the system chooser preset to it.
     * The result returns under magicTouchRequestCode.
     */
    private void setRippleWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
            try {
                if (AppUtils.isLiveWallpaperSet(RippleEffectWallpaperService4kWalls.class)) {
                    wallpaperManager.clear();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Presets the chooser to this app's ripple service; the user still confirms in the
            // system screen, and onActivityResult checks the outcome.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity().getPackageName(), RippleEffectWallpaperService4kWalls.class.getCanonicalName()));
            startActivityForResult(intent, magicTouchRequestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * imageURL is the local file path EffectDownloadTask wrote; it is stored under
     * SELECTED_PARALLEX_IMAGE_URL, the parallax service is cleared when AppUtils reports it set,
     * and the chooser opens preset to it.
     */
    private void setParallaxWallpaper(String imageURL) {
        try {
            appHelper.putStringPref("SELECTED_PARALLEX_IMAGE_URL", imageURL);
        } catch (ActivityNotFoundException anfe) {
            Log.e("Assss", anfe.getMessage() + "_");
            return;
        }

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
            // A failure while checking or clearing is logged and the chooser still opens.
            if (AppUtils.isLiveWallpaperSet(ParallexLiveWallpaperService4kWalls.class)) {
                wallpaperManager.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity().getPackageName(), ParallexLiveWallpaperService4kWalls.class.getCanonicalName()));
            startActivityForResult(intent, parallaxRequestCode);
        } catch (ActivityNotFoundException anfe) {
            Log.e("Assss", anfe.getMessage() + "_");
        }

    }

    /**
     * Downloads imageUrl into the app's video directory. onPreExecute creates the target file on
     * the main thread before doInBackground writes to it.
     */
    private class EffectDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Target file chosen in onPreExecute from wallObject.imageUrl; guessFileName takes the
         * last path segment, e.g. a URL ending in /wave.jpg gives wave.jpg, so two URLs with the
         * same last segment share one file.
         */
        File file;
        boolean fileSuccessDownloaded = false;
        /**
         * TYPE_RIPPLE_EFFECT or TYPE_PARALLEX_EFFECT from startEffectDownload; any other value
         * downloads the file and then sets nothing.
         */
        String strEffectType = "";

        public EffectDownloadTask(String requestedEffectType) {
            strEffectType = requestedEffectType;
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            try {
                URL url = new URL(fileUrl[0]);

                // This connection only supplies the content length; the bytes come from a second
                // request made by openStream on the same URL.
                URLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                // Written to the shared field that VideoDownloadTask also reads. Each chunk
                // publishes a percentage, e.g. 512000 of 2048000 bytes gives "25"; this task has
                // no onProgressUpdate, so nothing displays it.
                videoContentLength = connection.getContentLength();
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / videoContentLength));
                    output.write(data, 0, count);
                }
                // Set before the streams close; if closing throws, the catch resets it and deletes
                // the file.
                fileSuccessDownloaded = true;

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                fileSuccessDownloaded = false;
                // A failed download deletes its file, so no partial file stays under that name.
                file.delete();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String taskResult) {
            try {
                // On success the ripple path goes to the static AppConstants.videoPath and a pref
                // before the chooser opens, while the parallax path goes to setParallaxWallpaper.
                circularProgressBar.setVisibility(View.GONE);
                if (fileSuccessDownloaded) {
                    if (strEffectType.equalsIgnoreCase("TYPE_RIPPLE_EFFECT")) {
                        strVideoDownloaded = "1";

                        PrefsHelper.putString(getActivity(), "ENABLE_RIPPLE_EFFECT", "YES");
                        // The file this task wrote, even if another item was tapped meanwhile.
                        AppConstants.videoPath = file.getAbsolutePath();
                        PrefsHelper.putString(getActivity(), "ripple_image_url_default", AppConstants.videoPath);
                        setRippleWallpaper();
                    } else if (strEffectType.equalsIgnoreCase("TYPE_PARALLEX_EFFECT")) {
                        Log.e("Absolute...", file.getAbsolutePath() + "_");
                        setParallaxWallpaper(file.getAbsolutePath());
                    }
                } else {
                    strVideoDownloaded = "0";
                    appHelper.showLongToast(getString(R.string.network_err));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                circularProgressBar.setVisibility(View.VISIBLE);
                // The absolute video directory path is repeated in every task and in
                // applyVideoWallpaper; the copies must stay identical or downloaded files are no
                // longer found.
                File videoDirectory = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos");
                if (!videoDirectory.exists()) {
                    videoDirectory.mkdirs();
                }

                String videoName = URLUtil.guessFileName(wallObject.imageUrl, null, null);
                file = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", videoName);

                // An existing file of the same name is kept here and then overwritten by the
                // FileOutputStream in doInBackground.
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /*#############################  Apply Live Video Wallpaper ###############################*/

    private void applyVideoWallpaper(String strSelectedVideoURL) {
        // Uses a complete earlier download when there is one, otherwise shows the progress dialog
        // and starts the size, download and apply chain.
        Log.e("strSelectedVideoURL", strSelectedVideoURL + "_");
        // Checked before the cache, so without a network even a cached video shows the internet
        // error.
        if (appHelper.isNetworkAvailable()) {
            try {
                String videoName = URLUtil.guessFileName(strSelectedVideoURL, null, null);
                File file = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", videoName);
                // length() is 0 for a missing file. Example: a 5242880-byte wave.mp4 counts as
                // cached only if DOWNLOADED_LENGTH_wave.mp4 holds "5242880".
                int file_size = (int) file.length();

                // A file counts as cached only when its size is the one recorded when its own
                // download completed. An empty or partial file left behind is downloaded again.
                if (file.exists() && String.valueOf(file_size).equals(PrefsHelper.getString(getActivity(), "DOWNLOADED_LENGTH_" + videoName))) {
                    strVideoDownloaded = "1";
                } else {
                    strVideoDownloaded = "0";
                }

                if (strVideoDownloaded.equalsIgnoreCase("1")) {
                    // Same path as file above, stored before the chooser opens.
                    String videoPath = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos/" + URLUtil.guessFileName(strSelectedVideoURL, null, null);
                    PrefsHelper.putString(getActivity().getApplicationContext(), "SELECTED_VIDEO_WALLPAPER_PATH", videoPath);
                    setLiveVideoWallpaper();
                } else {
                    // The dialog opens first; VideoSizeTask then reads wallObject.videoUrl itself
                    // instead of taking this method's argument.
                    showDownloadDialog();

                    new VideoSizeTask().execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            appHelper.showShortToast(getString(R.string.internet_error));
        }
    }

    /**
     * Clears the video service when AppUtils reports it set, then opens the chooser preset to it;
     * onActivityResult handles the outcome under liveRequestCode.
     */
    private void setLiveVideoWallpaper() {
        try {
            // Uses the activity cached in onCreateView rather than getActivity().
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

            try {
                if (AppUtils.isLiveWallpaperSet(LiveWallpaperService4kWalls.class)) {
                    wallpaperManager.clear();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity().getPackageName(),
                            LiveWallpaperService4kWalls.class.getCanonicalName()));
            startActivityForResult(intent, liveRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created by showDownloadDialog and closed only in onActivityResult.
     */
    AlertDialog downloadDialog;
    /**
     * Progress ring inside downloadDialog; VideoDownloadTask.onProgressUpdate writes to it.
     */
    CircularProgressIndicator videoProgress;

    /**
     * Shows a dialog the user cannot dismiss: touches outside and Back are both ignored.
     */
    private void showDownloadDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_download_progress, null);
            builder.setView(view);

            downloadDialog = builder.show();
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            downloadDialog.setOnKeyListener(new LoggingBackKeyListener());

            RelativeLayout relDownloadView = (RelativeLayout) view.findViewById(R.id.relDownloadView);
            videoProgress = (CircularProgressIndicator) view.findViewById(R.id.video_download_progress);
            TextView txtPleasWaitText = (TextView) view.findViewById(R.id.txtPleasewaittext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads videoUrl and reports progress to the dialog's indicator. Percentages rely on
     * videoContentLength, which VideoSizeTask sets before starting this task.
     */
    private class VideoDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Target file from wallObject.videoUrl, created in onPreExecute.
         */
        File file;
        boolean fileSuccessDownloaded = false;

        @Override
        protected String doInBackground(String... fileUrl) {
            try {
                URL url = new URL(fileUrl[0]);
                // Only opened and connected; the body comes from the separate openStream request
                // below, and its length from VideoSizeTask.
                URLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Example: 1000000 of 4000000 bytes publishes "25".
                    publishProgress("" + (int) ((total * 100) / videoContentLength));
                    output.write(data, 0, count);
                }
                fileSuccessDownloaded = true;

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                fileSuccessDownloaded = false;
                file.delete();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... percent) {
            // "25" becomes 25.0 and the ring shows it out of 100.
            double progress = Double.parseDouble(String.valueOf(Integer.parseInt(percent[0])));
            videoProgress.setProgress(progress, 100);
        }

        @Override
        protected void onPostExecute(String taskResult) {
            try {
                if (fileSuccessDownloaded) {
                    // Rebuilds the path from wallObject.videoUrl, which names the same file only
                    // while wallObject is still the item this task started with.
                    String videoPath = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos/" + URLUtil.guessFileName(wallObject.videoUrl, null, null);
                    PrefsHelper.putString(getActivity().getApplicationContext(), "SELECTED_VIDEO_WALLPAPER_PATH", videoPath);
                    // Records the finished size under the file's name, which applyVideoWallpaper
                    // compares to decide the file is cached; it is written only after a complete
                    // download.
                    PrefsHelper.putString(getActivity().getApplicationContext(), "DOWNLOADED_LENGTH_" + file.getName(), String.valueOf(file.length()));
                    strVideoDownloaded = "1";
                    setLiveVideoWallpaper();
                } else {
                    strVideoDownloaded = "0";

                    appHelper.showShortToast("Something went wrong, Try again");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                File videoDirectory = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos");
                if (!videoDirectory.exists()) {
                    videoDirectory.mkdirs();
                }

                String videoName = URLUtil.guessFileName(wallObject.videoUrl, null, null);
                file = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", videoName);

                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the tasks: VideoSizeTask, EffectDownloadTask and both bitmap loaders write it, and
     * the two download loops divide by it, so the last write before a loop runs is the one used.
     */
    private int videoContentLength;

    /**
     * Asks the server for the video's size, then starts VideoDownloadTask from onPostExecute so
     * the size is known before any percentage is computed.
     */
    private class VideoSizeTask extends AsyncTask<String, String, String> {
        File videoFile;

        @Override
        protected String doInBackground(String... fileUrl) {
            try {
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(wallObject.videoUrl).openConnection());
                // Identity encoding keeps the reported length equal to the number of bytes the
                // download loop will count.
                conn.setRequestProperty("Accept-Encoding", "identity");
                videoContentLength = conn.getContentLength();
            } catch (Exception e) {
                // A failed lookup leaves videoContentLength at its previous value, and the
                // download still starts.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String taskResult) {
            super.onPostExecute(taskResult);
            try {
                // The small spinner hides here; the dialog's ring takes over during the download.
                circularProgressBar.setVisibility(View.GONE);
                Log.e("strVideoContent_True", videoContentLength + "_");
                new VideoDownloadTask().execute(wallObject.videoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                circularProgressBar.setVisibility(View.VISIBLE);

                File videoDirectory = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos");
                if (!videoDirectory.exists()) {
                    videoDirectory.mkdirs();
                }

                String videoName = URLUtil.guessFileName(wallObject.videoUrl, null, null);
                // Created empty here; VideoDownloadTask derives the same file again in its own
                // onPreExecute.
                videoFile = new File("/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos", videoName);

                if (!videoFile.exists()) //Create video file
                {
                    videoFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a success dialog that ignores outside touches and Back; both of its buttons only
     * dismiss it.
     */
    private void showSuccessPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getLayoutInflater();

            View dialogLayout = layoutInflater.inflate(R.layout.dialog_success_popup, null);

            builder.setView(dialogLayout);
            AlertDialog alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new BackKeyListener());

            TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.txtCancel);
            TextView txtContinue = (TextView) dialogLayout.findViewById(R.id.txtContinue);

            txtCancel.setOnClickListener(new CancelClickListener(alertDialog));
            txtContinue.setOnClickListener(new ContinueClickListener(alertDialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*#############################  Apply Wallpaper Cropped Bitmap ###############################*/

    Bitmap bitmap_home, bitmap_lock;

    /**
     * Last step of the lock/home chain: crops bitmap_home to the screen size, sets it as the
     * home-screen wallpaper, then shows the success popup.
     */
    private class ApplyHomeWallpaperTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String setStatus = "0";
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity().getApplicationContext());
                wallpaperManager.setWallpaperOffsetSteps(0, 0);
                // From Android N setBitmap can target one screen: FLAG_SYSTEM here, FLAG_LOCK in
                // the lock task. Before N there is one wallpaper, so the home step replaces what
                // the lock step set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wallpaperManager.setBitmap(cropHomeBitmap(screenWidth, screenHeight), null, true, WallpaperManager.FLAG_SYSTEM);
                } else {
                    wallpaperManager.setBitmap(cropHomeBitmap(screenWidth, screenHeight));
                }
                // Reached only if cropping and setting did not throw; a null bitmap_home from a
                // failed download makes the crop throw, so the status stays "0" and the error
                // toast shows.
                setStatus = "1";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return setStatus;
        }

        @Override
        protected void onPostExecute(String setStatus) {
            super.onPostExecute(setStatus);

            try {
                if (setStatus.equals("1")) {
                    circularProgressBar.setVisibility(View.GONE);
                    showSuccessPopup();
                } else {
                    appHelper.showShortToast(getString(R.string.err_set_wall));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Crops bitmap_lock and sets it as the lock-screen wallpaper; only on success does it start
     * LoadHomeBitmapTask, so the home image is applied after the lock image and never alone.
     */
    private class ApplyLockWallpaperTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String setStatus = "0";
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity().getApplicationContext());
                wallpaperManager.setWallpaperOffsetSteps(0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wallpaperManager.setBitmap(cropLockBitmap(screenWidth, screenHeight), null, true, WallpaperManager.FLAG_LOCK);
                } else {
                    wallpaperManager.setBitmap(cropLockBitmap(screenWidth, screenHeight));
                }
                setStatus = "1";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return setStatus;
        }

        @Override
        protected void onPostExecute(String setStatus) {
            super.onPostExecute(setStatus);

            try {
                if (setStatus.equals("1")) {
                    new LoadHomeBitmapTask().execute(doubleWallObject.imageHome);
                } else {
                    appHelper.showShortToast(getString(R.string.err_set_wall));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Downloads and decodes doubleWallObject.imageHome, then hands the bitmap to
     * ApplyHomeWallpaperTask. A failed download or undecodable data yields null, which the apply
     * step reports as an error.
     */
    private class LoadHomeBitmapTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                String url = strings[0];
                InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();


                // A further connection used only to read the image's size into the shared
                // videoContentLength.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(doubleWallObject.imageHome).openConnection());
                conn.setRequestProperty("Accept-Encoding", "identity");
                videoContentLength = conn.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // Kept in the field because ApplyHomeWallpaperTask reads it on its background
                // thread.
                bitmap_home = result;
                new ApplyHomeWallpaperTask().execute("home");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                Log.e("Home..11", doubleWallObject.imageHome + "_");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of the lock/home chain. It decodes the URL passed to execute, while its log and
     * size lookup use doubleWallObject.imageLock; the spinner shown here stays visible until
     * ApplyHomeWallpaperTask succeeds.
     */
    public class LoadLockBitmapTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                String url = strings[0];
                Log.e("Lock..22", url + "_");
                InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();

                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(doubleWallObject.imageLock).openConnection());
                conn.setRequestProperty("Accept-Encoding", "identity");
                videoContentLength = conn.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // Kept in the field because cropLockBitmap reads it inside ApplyLockWallpaperTask.
                bitmap_lock = result;
                new ApplyLockWallpaperTask().execute("lock");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setVisibility(View.VISIBLE);
            Log.e("Lock..11", doubleWallObject.imageLock + "_");
        }
    }


    // Scales the bitmap to cover width x height and crops the overflow around the centre
    private Bitmap cropHomeBitmap(int width, int height) {
        int newWidth = 0;
        try {
            int oldWidth = bitmap_home.getWidth();
            int oldHeight = bitmap_home.getHeight();

            // Example with a 1000 x 1500 source and a 1080 x 2140 target: newHeight = 1080 * 1500
            // / 1000 = 1620, short of 2140, so the width path below scales to 1426 x 2140 and
            // crops from x = 173. A 1000 x 3000 source gives newHeight 3240 and crops from y =
            // 550.
            int newHeight = width * oldHeight / oldWidth;
            if (newHeight >= height) {
                Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmap_home, width, newHeight, false);
                return Bitmap.createBitmap(mutableBitmap, 0, (newHeight - height) / 2, width, height);
            }
            newWidth = oldWidth * height / oldHeight;
        } catch (Exception e) {
        }
        // After any failure above newWidth is still 0, so this scaling throws and
        // ApplyHomeWallpaperTask reports the failure.
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmap_home, newWidth, height, false);
        return Bitmap.createBitmap(mutableBitmap, (newWidth - width) / 2, 0, width, height);
    }

    // Scales the bitmap to cover width x height and crops the overflow around the centre
    private Bitmap cropLockBitmap(int width, int height) {
        int newWidth;
        try {
            int oldWidth = bitmap_lock.getWidth();
            int oldHeight = bitmap_lock.getHeight();

            // Same arithmetic as cropHomeBitmap, applied to bitmap_lock.
            int newHeight = width * oldHeight / oldWidth;
            if (newHeight >= height) {
                Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmap_lock, width, newHeight, false);
                return Bitmap.createBitmap(mutableBitmap, 0, (newHeight - height) / 2, width, height);
            }
            newWidth = oldWidth * height / oldHeight;
        } catch (Exception e) {
            e.printStackTrace();
            newWidth = 0;
        }
        // A failure above sets newWidth to 0, so this scaling throws into ApplyLockWallpaperTask's
        // catch.
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmap_lock, newWidth, height, false);
        return Bitmap.createBitmap(mutableBitmap, (newWidth - width) / 2, 0, width, height);
    }

    /*#############################  Favorite Actions ###############################*/

    private void updateLikeStatus(String likeStatus, WallpaperItem wallpaperObject) {
        // "2" adds a favorite. Every other status removes the favorite by imageId.
        if (likeStatus.equalsIgnoreCase("2")) //Like
        {
            Log.e("setLike", "setLike");
            // The adapter's likeButton is updated before the database, so the heart changes even
            // if the database call throws; that exception reaches onItemAction's catch.
            wallAdapter.likeButton.setLiked(Boolean.TRUE);
            db.addFavorite(wallpaperObject);
        } else {
            Log.e("setDisLike", "setDisLike");
            wallAdapter.likeButton.setLiked(Boolean.FALSE);
            db.removeFavorite(wallpaperObject.imageId);
        }
    }

    /**
     * Creates the helper and favorite store, finds every view, and attaches the adapters: a
     * 3-column grid over wallpaperList and a vertical list over doubleWallItemList. The adapters
     * keep these list objects, which is why the loaders only change them in place.
     */
    private void initViews(View rootView) {
        try {
            appHelper = new AppUtils(context);
            db = new FavoriteDatabase(getActivity());

            rvDoubleWallpaper = (RecyclerView) rootView.findViewById(R.id.rvDoubleWallpaper);
            relBorderCategoryStatus = (RelativeLayout) rootView.findViewById(R.id.relBorderCategoryStatus);
            relBorderCategoryRoot = (RelativeLayout) rootView.findViewById(R.id.relBorderCategoryRoot);
            circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.circularProgressBar);
            rvWallpaper = (RecyclerView) rootView.findViewById(R.id.rvCategoryWallpaper);
            relBorderCustomization = (RelativeLayout) rootView.findViewById(R.id.relBorderCustomization);
            txtBorderLightStatus = (TextView) rootView.findViewById(R.id.txtBorderLightStatus);
            imgBorderCategoryStatus = (ImageView) rootView.findViewById(R.id.imgBorderCategoryStatus);

            rvWallpaper.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            rvWallpaper.setHasFixedSize(true);
            rvWallpaper.setNestedScrollingEnabled(false);
            wallAdapter = new WallpaperAdapter(getActivity(), wallpaperList);
            rvWallpaper.setAdapter(wallAdapter);

            rvDoubleWallpaper.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            rvDoubleWallpaper.setHasFixedSize(true);
            rvDoubleWallpaper.setNestedScrollingEnabled(false);
            doubleWallAdapter = new DoubleWallpaperAdapter(getActivity(), doubleWallItemList);
            rvDoubleWallpaper.setAdapter(doubleWallAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When this app's border service is already the live wallpaper, opens its settings as
     * EXISTING_BORDER; otherwise writes a full set of default border settings and opens the
     * chooser preset to the border service under borderRequestCode.
     */
    private void launchBorderWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());

            // Defaults written only on the chooser path below; existing settings are left alone
            // when the service is already active.
            int borderRadiusTop = 96;
            int borderRadiusBottom = 76;
            boolean borderNotch = true;
            int notchWidth = 158;
            int notchHeight = 80;
            int notchRadiusTop = 28;
            int notchRadiusBottom = 50;
            int imageVisibilityUnlocked = 100;
            int imageVisibilityLocked = 100;
            int imageDesaturationUnlocked = 0;
            int imageDesaturationLocked = 0;
            int borderSizeLocked = 20;
            int borderSize = 45;
            int borderAnimationSpeed = 15;
            int notchInnerBorderFullness = 82;

            if (wallpaperManager.getWallpaperInfo() != null
                    && wallpaperManager.getWallpaperInfo().getPackageName().equals(getActivity().getPackageName())
                    && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.border_edge_servoce))) {

                if (wallpaperManager.getWallpaperInfo() != null) {
                    if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getActivity().getPackageName())
                            && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getResources().getString(R.string.border_edge_servoce))) {
                        Intent settingsIntent = new Intent(getActivity(), BorderSettingsActivity4kWalls.class);
                        settingsIntent.putExtra("type", "EXISTING_BORDER");
                        startActivity(settingsIntent);
                    }
                }
            } else {
                // apply() updates the in-memory preferences at once and saves them to disk in the
                // background.
                SharedPreferences prefs = getActivity().getSharedPreferences("com.obvenex.autowallpaperchanger", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("com.obvenex.autowallpaperchanger.cyclespeed", borderAnimationSpeed);
                editor.putInt("com.obvenex.autowallpaperchanger.bordersize", borderSize);
                editor.putInt("com.obvenex.autowallpaperchanger.bordersizelockscreen", borderSizeLocked);
                editor.putInt("com.obvenex.autowallpaperchanger.radiusbottom", borderRadiusBottom);
                editor.putInt("com.obvenex.autowallpaperchanger.radiustop", borderRadiusTop);
                editor.putBoolean("com.obvenex.autowallpaperchanger.enablenotch", borderNotch);
                editor.putBoolean("com.obvenex.autowallpaperchanger.enableimage", true);
                editor.putInt("com.obvenex.autowallpaperchanger.notchwidth", notchWidth);
                editor.putInt("com.obvenex.autowallpaperchanger.notchheight", notchHeight);
                editor.putInt("com.obvenex.autowallpaperchanger.notchradiustop", notchRadiusTop);
                editor.putInt("com.obvenex.autowallpaperchanger.notchradiusbottom", notchRadiusBottom);
                editor.putInt("com.obvenex.autowallpaperchanger.notchfullnessbottom", notchInnerBorderFullness);
                editor.putInt("com.obvenex.autowallpaperchanger.imagevisibilitylocked", imageVisibilityLocked);
                editor.putInt("com.obvenex.autowallpaperchanger.imagevisibilityunlocked", imageVisibilityUnlocked);
                editor.putInt("com.obvenex.autowallpaperchanger.imagedesaturationlocked", imageDesaturationLocked);
                editor.putInt("com.obvenex.autowallpaperchanger.imagedesaturationunlocked", imageDesaturationUnlocked);
                editor.apply();

                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(getActivity(), BorderlightWallpaperService4kWalls.class));
                startActivityForResult(intent, borderRequestCode);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the tab's wallpaperJson into doubleWallItemList. onPreExecute clears the list
     * first, so a rerun replaces the items instead of appending.
     */
    private class LoadCategoryTask extends AsyncTask<String, String, String> {
        /**
         * Copy of wallpaperJson taken on the background thread.
         */
        String categoryListData = "";
        // Filled off the main thread; onPostExecute hands it to the adapter's list.
        ArrayList<WallpaperItem> loadedItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            try {
                categoryListData = wallpaperJson;

                // An empty or malformed list throws JSONException here. The list then keeps
                // whatever was added before the failure.
                JSONArray array = new JSONArray(categoryListData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObj = array.optJSONObject(i);
                    // Only the id, type, title, wallpaper type and the display, lock and home
                    // fields are read; imageUrl, videoUrl and imageSmall are not set here.
                    WallpaperItem wallObject = new WallpaperItem();
                    if (jObj.has("image_id")) {
                        wallObject.imageId = jObj.getString("image_id");
                    }

                    if (jObj.has("type")) {
                        wallObject.type = jObj.getString("type");
                    }

                    if (jObj.has("image_title")) {
                        wallObject.imageTitle = jObj.getString("image_title");
                    }

                    if (jObj.has("wallpaper_type")) {
                        wallObject.wallpaperType = jObj.getInt("wallpaper_type");
                    }

                    if (jObj.has("image_disp")) {
                        wallObject.imageDisp = jObj.getString("image_disp");
                    } else {
                        wallObject.imageDisp = "";
                    }

                    if (jObj.has("image_lock")) {
                        wallObject.imageLock = jObj.getString("image_lock");
                    } else {
                        wallObject.imageLock = "";
                    }

                    if (jObj.has("image_home")) {
                        wallObject.imageHome = jObj.getString("image_home");
                    } else {
                        wallObject.imageHome = "";
                    }

                    // Double items carry an empty category name, unlike grid items, which carry
                    // catName.
                    wallObject.categoryName = "";
                    loadedItems.add(wallObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                circularProgressBar.setVisibility(View.GONE);
                // onPreExecute emptied the list, so after this it holds only this run's items,
                // shuffled; a rerun over 12 entries still shows 12.
                doubleWallItemList.addAll(loadedItems);

                Collections.shuffle(doubleWallItemList);
                doubleWallAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setVisibility(View.VISIBLE);
            // Cleared on the main thread before the background parse starts; the adapter is
            // notified only in onPostExecute.
            doubleWallItemList.clear();
        }
    }

    /**
     * Sets the toggle to its On look without touching preferences or the wallpaper.
     */
    private void showBorderOn() {
        relBorderCustomization.setVisibility(View.VISIBLE);
        relBorderCategoryStatus.setBackground(getResources().getDrawable(R.drawable.rounded_bg_fill_green));
        imgBorderCategoryStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_on_white));
        txtBorderLightStatus.setText(getString(R.string.category_border_enable));
        txtBorderLightStatus.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Off look: the customization row becomes INVISIBLE, so it keeps its space in the layout.
     */
    private void showBorderOff() {
        relBorderCustomization.setVisibility(View.INVISIBLE);
        relBorderCategoryStatus.setBackground(getResources().getDrawable(R.drawable.rounded_bg_white));
        imgBorderCategoryStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_off_black));
        txtBorderLightStatus.setText(getString(R.string.category_border_disable));
        txtBorderLightStatus.setTextColor(getResources().getColor(R.color.black));
    }
}
