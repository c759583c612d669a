/*
 * Keeps the app's settings and the signed-in account in one private SharedPreferences file,
 * reached through a process-wide singleton. Each getter and setter opens that same file by name
 * and uses the same key as its partner method, so a value written by a setter is what the matching
 * getter reads. Setters call apply(), which updates the in-memory values at once and writes them
 * to disk in the background. getInstance must run before any other method, because every method
 * reads the static context that it stores. After clear(), each getter returns its default again.
 */
package net.selbezo.android;

import android.content.Context;
import android.content.SharedPreferences;

import net.selbezo.android.model.Account;

public class AppPreferences {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static AppPreferences instance;
    private static Context appContext;


    private AppPreferences(Context appContext) {
        AppPreferences.appContext = appContext;
    }

    /**
     * Only the first caller's context is stored. Later calls return the same object and ignore
     * their argument. synchronized stops two threads from each creating an instance.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);

        }
        return instance;
    }

    public String getRemoveAdsSetting() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        // When nothing is stored this returns the four-letter text "null", not a Java null, so a
        // plain null check does not detect the unset case.
        return sharedPreferences.getString("keydlateRemoveAds", "null");

    }

    /**
     * Read back by getVersionCode. UpdateChecker stores the version code from remote config here.
     */
    public void setVersionCode(int versionValue) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("keyversionVerdocde", versionValue);
        editor.apply();

    }

    /**
     * The parameter is a boxed Boolean, so passing null throws when putBoolean unboxes it.
     */
    public void setAppUpdateAction(Boolean actionValue) {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("KEY_APP_UPDATE_ACTION", actionValue);
        editor.apply();


    }

    public void setRemoveAdsSetting(String data) {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("keydlateRemoveAds", data);
        editor.apply();

    }


    /**
     * All six fields go through one editor and are applied together. getAccount reads them back
     * under the same keys.
     */
    public void saveAccount(Account account) {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("keyinstaacid", account.getId());
        editor.putString("keyinstausername", account.getUsername());
        editor.putString("keyinstaname", account.getName());
        editor.putString("keyinstacookies", account.getCookies());
        editor.putString("keyinstaprofilepic", account.getProfilePic());
        editor.putString("keyinstacsrftoken", account.getCsrfToken());
        editor.apply();


    }

    /**
     * Returns false until UpdateChecker has stored a value.
     */
    public Boolean getAppUpdateAction(){
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("KEY_APP_UPDATE_ACTION", false);
    }


    /**
     * Uses a different key from setServiceDownloadingMode, so the two modes are stored
     * independently. Read back by getDownloadingMode.
     */
    public void setDownloadingMode(int mode) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("keydownloadingMode", mode);
        editor.apply();


    }

    public void setPopupShowMessage(Boolean mode) {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("keypopupshowmesage", mode);
        editor.apply();


    }


    public void setInstagramPageUrl(String url) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("KEY_INSTAGRAM_PAGE_URL", url);
        editor.apply();
    }


    /**
     * Defaults to 18, the same number UpdateChecker compares against. With nothing stored, the
     * result therefore equals that threshold.
     */
    public int getVersionCode() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("keyversionVerdocde", 18);
    }

    /**
     * Read back by getServiceDownloadingMode, whose default is 1, not the 0 used by
     * getDownloadingMode.
     */
    public void setServiceDownloadingMode(int mode) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("keyServicedownloadingMode", mode);
        editor.apply();


    }

    public int getDownloadingMode() {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("keydownloadingMode", 0);

    }

    /**
     * Always returns an Account object, even when none was saved. In that case the id is -1 and
     * every string field is null, so callers must test the fields, not the returned object, for
     * null.
     */
    public Account getAccount() {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return new Account(sharedPreferences.getLong("keyinstaacid", -1), sharedPreferences.getString("keyinstausername", null),
                sharedPreferences.getString("keyinstaname", null), sharedPreferences.getString("keyinstacookies", null),
                sharedPreferences.getString("keyinstaprofilepic", null), sharedPreferences.getString("keyinstacsrftoken", null));

    }

    /**
     * Falls back to a fixed page address when setInstagramPageUrl has never been called.
     */
    public String getInstagramPageUrl() {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return sharedPreferences.getString("KEY_INSTAGRAM_PAGE_URL", "https://www.instagram.com/selbezo.app/");

    }

    /**
     * Defaults to true, so the popup message shows until it is set to false.
     */
    public Boolean getPopupShowMessage() {

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("keypopupshowmesage", true);

    }

    public int getServiceDownloadingMode() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("keyServicedownloadingMode", 1);
    }

    /**
     * Removes every key in this file, including the saved account, the version code and the update
     * flag.
     */
    public void clear() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("selbezo_version_2.1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

}
