package app.listeners;

import com.obvenex.autowallpaperchanger.activity.SplashActivity4kWalls;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success callback for a task with no result value: when the task succeeds it activates the remote
 * configuration held by the splash activity, so that activity's remoteConfig must be set before
 * the task completes.
 */
public final class SplashSuccessCallback implements OnSuccessListener<Void> {
    public final SplashActivity4kWalls activity;

    public SplashSuccessCallback(SplashActivity4kWalls activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        this.activity.remoteConfig.activate();
    }
}
