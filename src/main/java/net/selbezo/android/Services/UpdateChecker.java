package net.selbezo.android.Services;

import android.app.Activity;

import c.c.a.b.g.c_2;
import c.c.a.b.g.h_2;

import com.google.firebase.remoteconfig.g_2;
import com.google.firebase.remoteconfig.m;

import net.selbezo.android.AppPreferences;

import org.json.JSONObject;

/**
 * Reads remote config and records whether a newer build than 18 exists and whether the update is
 * forced.
 */
public class UpdateChecker {

    private Activity activity;
    private g_2 remoteConfig;

    public void checkForUpdate(Activity activity) {
        this.activity = activity;
        remoteConfig = g_2.e();
        m.b_2 configSettings = new m.b_2();
        configSettings.a(5);

        m configSetting = configSettings.a();
        remoteConfig.a(configSetting);
        remoteConfig.c().a(activity, new c_2<Boolean>() {
            @Override
            public void a(h_2<Boolean> task) {
                if (task.e()) {

                    try {
                        // The key and the comparison both carry this build's number, 18. They must
                        // change together.
                        JSONObject object = new JSONObject(remoteConfig.a("selbezo_setup_build_18"));
                        // Example: a value of 20 stores 20 and the isForceUpdate flag. A value of
                        // 18 or less stores 18 and leaves the update flag unchanged.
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
