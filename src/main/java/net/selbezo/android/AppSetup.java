/*
 * Starts the Audience Network SDK depending on the stored remove-ads setting. configure skips
 * initialize only when that preference reads exactly "remove_ads", while initialize starts the SDK
 * for any context with no check.
 */
package net.selbezo.android;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the ad SDK: from the splash screen once the purchases are known, unless ads were bought
 * away, and whenever the share screen starts.
 */
public class AppSetup {

    public static void configure(Activity activity) {
        if (!AppPreferences.getInstance(activity).getRemoveAdsSetting().equals("remove_ads")) {
            initialize(activity);
        }
    }

    public static void initialize(Context context) {
        AudienceNetworkAds.initialize(context);
    }
}
