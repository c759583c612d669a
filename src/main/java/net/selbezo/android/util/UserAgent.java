package net.selbezo.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.Random;

/**
 * Builds an Instagram style user agent from the Build parameters of the device,
 * the screen size, the network operator and the default locale.
 * <p>
 * Make an instance of this class and call {@link #buildUserAgent(Context)} to
 * create the user agent.
 */
public class UserAgent {

    /**
     * The model of the device.
     */
    public static final String model = android.os.Build.MODEL;
    /**
     * The manufacturer of the product/hardware.
     */
    public static final String manufacturer = android.os.Build.MANUFACTURER;
    /**
     * The name of the hardware.
     */
    public static final String hardware = android.os.Build.HARDWARE;
    /**
     * The human readable version of the android release.
     */
    public static final String release = android.os.Build.VERSION.RELEASE;
    /**
     * Captured once per instance at construction, so a later change of the default locale only
     * shows in new instances; the value looks like "en_US".
     */
    public final String locale = Locale.getDefault().toString();
    /**
     * The sdk version of the device
     */
    static int sdkVersion = android.os.Build.VERSION.SDK_INT;

    static {
        Build.getRadioVersion();
    }

    /**
     * The sdk version as a string.
     */
    public static final String sdkVersionText = Integer.toString(sdkVersion);
    /**
     * The density reported in the user agent.
     */
    static int dpi = 160;
    /**
     * Computed once at class initialisation, so it stays "160" even if dpi is changed later.
     */
    public static final String dpiText = Integer.toString(dpi);
    /**
     * The screen size as a string value in the form of "widthxheight"
     */
    public static final String screenSize = getScreenWidth() + "x" + getScreenHeight();
    Random random = new Random();
    private String[] devices = {
            "le_s2_ww",
            "HWBND-H",
            "HWCOL",
            "HWFIG-H",
            "greatlte",
            "starlte",
            "zeroflte",
            "star2lte",
            "hero2lte",
            "capricorn",
            "nikel"
    };
    /**
     * Field initialisers run in declaration order, so random must stay above this line; one device
     * is chosen per instance.
     */
    private int deviceIndex = random.nextInt(devices.length);
    private String device = devices[deviceIndex];
    Random appRandom = new Random();
    String[] appVersions = {
            "107.0.0.27.121"
    };
    /**
     * With a single entry nextInt(1) always returns 0, so appVersion is always that entry.
     */
    int appVersionIndex = appRandom.nextInt(appVersions.length);
    String appVersion = appVersions[appVersionIndex];

    /**
     * The screen height in pixels.
     */
    public static int getScreenHeight() {
        // Read from the system resources rather than an activity, so this works during static
        // initialisation without any Context.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Build the new user agent
     *
     * @param context The android context to get the variables from the android
     *                system.
     * @return the new user agent; when the network operator name is empty a
     * randomly chosen device name is used in its place.
     */
    public String buildUserAgent(Context context) {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        // The operator name is empty when no operator is registered, for instance without a SIM.
        if (carrierName.equals("")) {
            carrierName = device;
        }
        // Eleven placeholders for eleven arguments in this order, for example "Instagram
        // 107.0.0.27.121 Android (29/10; 160dpi; 1080x2220; ...)".
        String userAgent = String.format("Instagram %s Android (%s/%s; %sdpi; %s; %s; %s; %s; %s; %s; %s)", appVersion, sdkVersionText, release, dpiText, screenSize, manufacturer, model, carrierName, hardware, locale, "168361634");

        return userAgent;
    }

}
