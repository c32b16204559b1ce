// Stand-in for Firebase Remote Config (not served): the "server" is the JSON object file that the
// system property firebase.remote.config names; unset, it has no values.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();
    private JSONObject mActive = new JSONObject();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    // The fetched values replace the active ones; true when that changed them.
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("firebase.remote.config");
        Log.i("FirebaseRemoteConfig", "fetchAndActivate " + path);
        try {
            JSONObject fetched = path == null ? new JSONObject() : new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
            boolean changed = !fetched.toString().equals(mActive.toString());
            mActive = fetched;
            return Tasks.forResult(changed);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (Iterator<String> it = mActive.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public String getString(String key) {
        return mActive.optString(key);
    }
}
