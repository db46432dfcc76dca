// Stand-in for Firebase Remote Config: fetch() GETs <standin.url>/config (a JSON object) from the stand-in server.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    // One daemon thread per fetch, so a pending fetch never keeps the process alive.
    private static final Executor FETCH_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            Thread thread = new Thread(command, "remote-config-fetch");
            thread.setDaemon(true);
            thread.start();
        }
    };

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Needs no initialized FirebaseApp here; Firebase's getInstance fails when the default app
        // is missing.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Always asks the server; the cache expiration is ignored. The task fails on connection
     * errors, non-2xx answers and bodies that are not a JSON object.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // Developer mode is never read, so fetches are never throttled, unlike Firebase, which
        // throttles frequent fetches outside developer mode.
        return Tasks.call(FETCH_EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Map<String, String> values = download();
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                return null;
            }
        });
    }

    /** Makes the last fetched values the active ones; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> download() throws Exception {
        Request request = new Request.Builder().url(serverUrl() + "/config").build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Remote config fetch failed: HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            return values;
        }
    }

    private static String serverUrl() {
        String url = System.getProperty("standin.url");
        if (url == null) {
            url = System.getenv("STANDIN_URL");
        }
        return url != null ? url : "http://127.0.0.1:8765";
    }
}
