/*
 * Static helpers over one shared Context: a network check, live-wallpaper checks, default
 * SharedPreferences reads and writes, toasts, and the hours elapsed since a stored toast time. The
 * constructor stores the Context in a static field that every other method reads, so an instance
 * must be created before any call. getHoursSinceLastToast reads a time string under
 * TOAST_MESSAGE_LAST_TIME through getStringPref and expects the same yyyy-MM-dd HH:mm:ss layout it
 * uses to format the current time.
 */
package app.helpers;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.obvenex.autowallpaperchanger.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppUtils {
    /**
     * All instances and static methods share this field, and each construction replaces it, so the
     * most recently passed Context is the one used.
     */
    public static Context context;

    public AppUtils(Context context) {
        AppUtils.context = context;
    }

    public final synchronized boolean isNetworkAvailable() {
        // True whenever the system reports an active network, which by itself does not mean that
        // network is connected or reaches the internet.
        return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo() != null;
    }

    public static boolean isLiveWallpaperActive() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // Matches only a wallpaper service from this app's own package whose service name equals
        // either of two string resources, ignoring case; with no wallpaper info, as for a static
        // wallpaper, the result is false.
        return wallpaperManager.getWallpaperInfo() != null && (wallpaperManager.getWallpaperInfo().getPackageName().equals(context.getPackageName()) && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(context.getResources().getString(R.string.awc_service)) || wallpaperManager.getWallpaperInfo().getPackageName().equals(context.getPackageName()) && wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(context.getResources().getString(R.string.category_awc_service)));
    }

    /**
     * True when the given service of this app is the live wallpaper set now. Only then is it
     * cleared before the picker opens, so that setting it again starts it anew; any other
     * wallpaper stays until the user sets the new one.
     */
    public static boolean isLiveWallpaperSet(Class<?> service) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && new ComponentName(context, service).equals(info.getComponent());
    }

    public static Integer getIntPref(String key) {
        // A missing key reads as 0, so an unset counter starts from zero.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0));
    }

    public static String getStringPref(String key) {
        // A missing key reads as an empty string, which getHoursSinceLastToast cannot parse.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void saveRatingPopupCounter(Integer num) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("RATING_POPUP_COUNTER", num.intValue());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        edit.apply();
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void showShortToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static int getHoursSinceLastToast() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String lastToastTime = getStringPref("TOAST_MESSAGE_LAST_TIME");
        // The current time is formatted and then parsed back with the same pattern, so both dates
        // drop milliseconds and compare at whole-second precision.
        String format = simpleDateFormat.format(new Date());
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int totalHours = 0;
        try {
            Date lastDate = parseFormat.parse(lastToastTime);
            Date nowDate = parseFormat.parse(format);
            long time = nowDate.getTime() - lastDate.getTime();
            long seconds = time / 1000L % 60L;
            long minutes = time / 60000L % 60L;
            long hours = time / 3600000L % 24L;
            long days = time / 86400000L;
            // Example: a gap of 26 h 30 min gives days 1 and hours 2 (26 % 24), so totalHours is
            // 24 * 1 + 2 = 26, and the minutes are dropped; a stored time in the future gives a
            // negative count.
            totalHours = (int) (24L * days + hours);
            Log.e("Hiii", days + "_" + totalHours + "_" + minutes + "_" + seconds + "_");
            System.out.print(days + " days, ");
            System.out.print(hours + " hours, ");
            System.out.print(minutes + " minutes, ");
            System.out.print(seconds + " seconds.");
            return totalHours;
        } catch (Exception e) {
            e.printStackTrace();
            return totalHours;
        }
    }
}
