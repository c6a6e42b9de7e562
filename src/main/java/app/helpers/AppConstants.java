package app.helpers;

/** Preference keys and values shared by the screens and the live wallpaper services. */
public final class AppConstants {
    /** Hours between two random-number toasts on the splash screen. */
    public static final int TOAST_HOURS = 24;

    /** Preference keys of the catalogue that the splash screen stores. */
    public static final String KEY_JSON = "wallpaper_json";
    public static final String KEY_CATEGORIES = "wallpaper_categories";
    public static final String KEY_OWN_IMAGE_TOPICS = "set_own_image_toppics";
    public static final String KEY_OWN_IMAGE_PARALLAX = "set_own_image_parallax";
    public static final String KEY_EDGE_LIGHT = "edge_light_wallpapers";
    public static final String KEY_PARALLAX_WALLPAPERS = "parallax_wallpapers";
    public static final String PARALLAX_CATEGORY_NAME = "PARALLAX";

    /** Hours between two images of the auto wallpaper changer (an int in the default preferences). */
    public static final String KEY_DURATION = "awc_interval_hours";

    /** Id of the video applied as live wallpaper, and title of the chosen border light image. */
    public static final String SELECTED_WALLPAPER_PREF = "selected_wallpaper_id";
    public static final String SELECTED_TITLE_KEY = "selected_border_title";

    /** 1 while the video live wallpaper's player plays. */
    public static final String PLAYING_STATUS_PREF = "playing_status";

    /** Where downloaded videos and effect images are kept. */
    public static final String VIDEO_DIRECTORY = "/data/user/0/com.obvenex.autowallpaperchanger/app_Wallpaper Changer Videos";

    /** Wallpaper types of the tiles pinned first in the toppics and parallax pages (items are 0 or 1). */
    public static final int typeToppics = 2;
    public static final int typeParallax = 3;

    /** Path of the last image handed to the water-touch wallpaper. */
    public static String imageUrl;
    public static String videoPath;

    private AppConstants() {
    }
}
