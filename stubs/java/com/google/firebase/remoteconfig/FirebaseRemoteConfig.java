// Stand-in for Firebase Remote Config (not served here): fetch() downloads, off the main thread, a
// JSON object of key -> string values from the URL in the system property
// "firebase.remoteconfig.url" (http: or file:); activate() makes the fetched values the ones
// getString() returns ("" for a key without a value).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    /**
     * Activated values live only in memory here, so nothing survives a process restart, unlike the
     * library, which keeps the activated config on disk between launches.
     */
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return done(null);
    }

    // A fetch younger than minimumFetchIntervalInSeconds is not repeated.
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                synchronized (this) {
                    if (lastFetchMillis != 0 && System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
                        source.setResult(null);
                        return;
                    }
                }
                Map<String, String> values = download();
                synchronized (this) {
                    fetched = values;
                    lastFetchMillis = System.currentTimeMillis();
                }
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    // The result tells whether fetched values were activated.
    public Task<Boolean> activate() {
        boolean activated;
        synchronized (this) {
            activated = fetched != null;
            if (activated) {
                active = fetched;
                fetched = null;
            }
        }
        return done(activated);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private Map<String, String> download() throws Exception {
        String url = System.getProperty("firebase.remoteconfig.url");
        // A missing URL, a network error or bad JSON fails the fetch task with a plain exception,
        // whereas the library reports fetch failures as FirebaseRemoteConfigException.
        if (url == null || url.isEmpty()) {
            throw new IOException("firebase.remoteconfig.url is not set");
        }
        URLConnection connection = new URL(url).openConnection();
        int timeoutMillis;
        synchronized (this) {
            timeoutMillis = (int) (settings.getFetchTimeoutInSeconds() * 1000);
        }
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        JSONObject json;
        try (InputStream in = connection.getInputStream()) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }
}
