package testsupport;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Test shadow of WallpaperManager: Robolectric 4.18.1's own one does not load at SDK 35. It keeps the
 * live wallpaper (resolved from the manifest as the system does) and the bitmaps set per flag.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerLite {
    public static WallpaperInfo info;
    public static final Map<Integer, Bitmap> bitmaps = new HashMap<>();

    /** What the system's live wallpaper chooser does when the user sets the service. */
    public static void setLiveWallpaper(Class<? extends WallpaperService> service) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(new ComponentName(context, service));
        ResolveInfo resolveInfo = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
        info = new WallpaperInfo(context, resolveInfo);
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return info;
    }

    @Implementation
    protected void clear() {
        info = null;
        bitmaps.clear();
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        info = null;
        bitmaps.put(which, bitmap);
        return 1;
    }

    @Implementation
    protected void setWallpaperOffsetSteps(float xStep, float yStep) {
    }

    @Resetter
    public static void reset() {
        info = null;
        bitmaps.clear();
    }
}
