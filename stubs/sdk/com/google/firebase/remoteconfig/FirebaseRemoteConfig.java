package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. Its "server" is a JSON file
 * of key to string value, named by the system property {@value #SERVER_PROPERTY}; each fetch
 * reads it again, and with no such file the fetch fails as it would offline.
 */
public class FirebaseRemoteConfig {

    public static final String SERVER_PROPERTY = "selbezo.remoteconfig";

    private static FirebaseRemoteConfig instance;
    private JSONObject activeConfig = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The stand-in fetches on every call, so the minimum fetch interval has nothing to throttle.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Runs synchronously and always yields true on success, where the real call is asynchronous
     * and yields false when nothing new was activated.
     */
    public Task<Boolean> fetchAndActivate() {
        String server = System.getProperty(SERVER_PROPERTY);
        try {
            if (server == null || !Files.isRegularFile(Paths.get(server))) {
                throw new FileNotFoundException("remote config server unreachable: " + server);
            }
            activeConfig = new JSONObject(new String(Files.readAllBytes(Paths.get(server)), StandardCharsets.UTF_8));
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        return activeConfig.optString(key, "");
    }
}
