/*
 * Wraps the default SharedPreferences in static getters and setters, where a missing string reads
 * as "" and a missing int as 0, and adds a network check and a short toast.
 */
package app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

/** Static helpers on the default SharedPreferences, the one store that AppUtils uses too. */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static void putString(Context context, String key, String value) {
        // apply() saves to disk in the background but updates memory at once, so a getString
        // straight after already returns the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static int getInteger(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static boolean isConnected(Context context) {
        // True whenever the system reports an active network.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
