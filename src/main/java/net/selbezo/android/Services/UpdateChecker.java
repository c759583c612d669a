/*
 * Fetches a JSON value from Firebase Remote Config and stores the newest version code and a
 * forced-update flag in AppPreferences, where other code reads them. checkForUpdate starts an
 * asynchronous fetch-and-activate. The completion listener is tied to the activity and parses the
 * value only when the task succeeded.
 */
package net.selbezo.android.Services;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import net.selbezo.android.AppPreferences;

import org.json.JSONObject;

public class UpdateChecker {

    private Activity activity;
    private FirebaseRemoteConfig remoteConfig;

    public void checkForUpdate(Activity activity) {
        this.activity = activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // A fetch made more than 5 seconds after the previous one goes to the server instead of
        // using cached values.
        configSettings.setMinimumFetchIntervalInSeconds(5);

        FirebaseRemoteConfigSettings configSetting = configSettings.build();
        remoteConfig.setConfigSettingsAsync(configSetting);
        // Registering with the activity removes the listener when that activity stops, so a result
        // arriving later is dropped.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {

                    try {
                        // If the value is not valid JSON or a key is missing, the exception skips
                        // the remaining writes. Any write already made stays in place.
                        JSONObject object = new JSONObject(remoteConfig.getString("selbezo_setup_build_18"));
                        // Example: {"current_version_code":20,"isForceUpdate":true} stores 20 and
                        // true. A code of 18 or less stores 18 and leaves the update flag as it
                        // was.
                        if (object.getInt("current_version_code")>18){
                            AppPreferences.getInstance(UpdateChecker.this.activity).setVersionCode(object.getInt("current_version_code"));
                            if (object.getBoolean("isForceUpdate")){
                                AppPreferences.getInstance(UpdateChecker.this.activity).setAppUpdateAction(true);
                            }else {
                                AppPreferences.getInstance(UpdateChecker.this.activity).setAppUpdateAction(false);
                            }
                        }else {
                            AppPreferences.getInstance(UpdateChecker.this.activity).setVersionCode(18);
                        }

                    } catch (Exception e) {

                    }
                }
            }
        });

    }

}
