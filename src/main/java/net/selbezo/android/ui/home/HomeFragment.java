/*
 * Runs the home screen: it wires buttons for pasting a clipboard link, help, profile pictures,
 * stories and a review banner, and routes a typed link by host and path to the matching activity.
 * Turning on the instant-download switch starts a chain of steps: storage permission, then overlay
 * permission, then an optional interstitial ad, and finally startInstantDownloadService. A refusal
 * at any step turns the switch back off. The chain resumes asynchronously in
 * onRequestPermissionsResult (code 786), onActivityResult (code 2084) and the interstitial
 * listener. Those callbacks share the adLoaded flag and the progressDialog spinner to decide when
 * the service starts. A separate preferences file counts launches to decide when the review banner
 * appears.
 */
package net.selbezo.android.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.net.URI;
import java.util.List;

import net.selbezo.android.AppPreferences;
import net.selbezo.android.HelpMe;
import net.selbezo.android.LoginActionNeed;
import net.selbezo.android.ProfilePictureDownloader;
import net.selbezo.android.R;
import net.selbezo.android.ReceiveShareIntent;
import net.selbezo.android.Services.InstantDownloadService;
import net.selbezo.android.StoriesUsersList;
import net.selbezo.android.UserStories;

public class HomeFragment extends androidx.fragment.app.Fragment {

    private View searchButton, serviceButton, profileCard;
    /**
     * Last text read from urlInput, written by the search button and again by startSearch.
     */
    private String urlText;
    private EditText urlInput;
    // Becomes true once the interstitial was displayed or failed to load
    private Boolean adLoaded = false;
    private FirebaseAnalytics analytics;
    /**
     * The "apprater" file, assigned in onCreateView; it stores launch_count, date_firstlaunch and
     * dontshowagain.
     */
    private SharedPreferences prefs;
    private Switch instantSwitch;
    private Context context;
    private Activity activity;
    private View reviewBanner;
    /**
     * Spinner shown while showAdThenStart waits for the interstitial; its isShowing state tells
     * the ad callbacks whether a start is pending.
     */
    private ProgressDialog progressDialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Created for every user, but loaded only when ads are enabled and the API level is below 29,
     * and its listener is attached only in the ads branch.
     */
    private InterstitialAd interstitialAd;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adContainer;
    private ProgressBar progressBar;

    /**
     * Walks every service ActivityManager reports and returns true only when one with
     * serviceClass's exact class name is running in the foreground, so a background instance
     * counts as not running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                if (runningServiceInfo.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the alternative-method dialog only while the stored popup flag is true. With operation
     * "success" it adds a button that clears the flag, so later calls show nothing; any other
     * value, such as "cancel", gives just the OK button, which only closes the dialog. operation
     * must not be null.
     */
    private void showDialog(String operation) {

        boolean dialogStatus = AppPreferences.getInstance(context).getPopupShowMessage();

        if (dialogStatus) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(getResources().getString(R.string.other_method_title));
            alertDialogBuilder.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.overlay_reject_permission, null);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            if (operation.equals("success")) {
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.donot_show), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance(context).setPopupShowMessage(false);
                    }
                });
            }

            alertDialogBuilder.create().show();
        }


    }

    /**
     * Counts this launch and may reveal the review banner; once dontshowagain is set it returns
     * before counting anything.
     */
    private void showReviewPromptIfEligible() {
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
        if (dontShowAgain) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored zero means no first launch was recorded yet, so the current time becomes the
        // start of the three-day wait.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        // Wait for 3 days to show the rate dialog...
        if (launchCount >= 10 && System.currentTimeMillis() >= dateFirstLaunch + (3 * 24 * 60 * 60 * 1000)) {
            // The product 3*24*60*60*1000 is 259,200,000 ms, which fits in an int before it is
            // added to the long time. Example: if the first launch is at T and the tenth launch is
            // at T plus 4 days, both tests pass and the banner shows.
            reviewBanner.setVisibility(View.VISIBLE);
        }

        // Saves the new count and any new first-launch time whether or not the banner was shown.
        editor.apply();
    }

    /**
     * On API 23 and above without overlay permission, it offers to open the system overlay
     * settings and returns, and onActivityResult continues from there. Otherwise it moves straight
     * on to showAdThenStart.
     */
    private void checkOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {// Permissions are not granted

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(getResources().getString(R.string.note));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getResources().getString(R.string.drawOverlayMessage));

                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        // Request code 2084 must match the check in onActivityResult.
                        HomeFragment.this.startActivityForResult(intent, 2084);
                    }
                });

                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // setChecked(false) fires the switch listener, which calls
                        // stopInstantDownloadService and logs the analytics event again.
                        instantSwitch.setChecked(false);

                        showDialog("cancel");

                    }
                });

                alertDialogBuilder.create().show();

                return;


            }
        }

        showAdThenStart();

    }

    /**
     * First step of the enable chain. On API 23 and above, a missing write permission is requested
     * and the chain continues in onRequestPermissionsResult; an existing grant goes on to
     * checkOverlayPermission. Below API 23 both runtime checks are skipped.
     */
    private void checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 786 must match the request code checked in onRequestPermissionsResult.
            int WRITE_EXTERNAL_PERMISSION = 786;
            int hasWriteExternalPermisiion = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWriteExternalPermisiion != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_PERMISSION);
            } else {
                checkOverlayPermission();
            }

        } else {
            showAdThenStart();
        }

    }

    @Override
    public void onDestroy() {
        // progressDialog is created in onCreateView, so this assumes the view was created; a
        // showing spinner is closed along with the fragment.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the view, sets up ads unless they were removed, prepares preferences and Remote
     * Config, and attaches every listener. context, activity and progressDialog are assigned first
     * because the other methods rely on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeViewModel homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        context = getContext();
        activity = getActivity();
        progressDialog = new ProgressDialog(activity);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar3);
        interstitialAd = new InterstitialAd(context, getResources().getString(R.string.homeScriptServiceInterstitle));
        // Ads are off only when the stored setting equals exactly "remove_ads";
        // getRemoveAdsSetting must not return null here.
        boolean adsRemoved = AppPreferences.getInstance(context).getRemoveAdsSetting().equals("remove_ads");

        if(adsRemoved){
            // progressBar is the placeholder for the native banner, so it is hidden at once when
            // no banner will load.
            progressBar.setVisibility(View.GONE);
        } else {
            adContainer = (LinearLayout) root.findViewById(R.id.adView);
            nativeBannerAd = new NativeBannerAd(context, getResources().getString(R.string.homeNativeBanner));


            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // The placeholder is hidden when media downloads or loading fails, not in
                    // onAdLoaded.
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    // Inflate Native Banner Ad into Container

                    View adView = NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    // adContainer is assigned only in this ads branch, which is the only place
                    // this listener exists.
                    adContainer.addView(adView);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }
            };

            nativeBannerAd.setAdListener(nativeAdListener);

            // Request an ad
            nativeBannerAd.loadAd();


            // From API 29 the interstitial is never preloaded, and the service button is hidden
            // further below.
            if (Build.VERSION.SDK_INT < 29 ) {
                interstitialAd.loadAd();
            }

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Marks the ad as handled, so a later showAdThenStart starts the service
                    // directly instead of waiting.
                    adLoaded = true;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {


                    // The service starts when the user closes the ad; the cached activity is
                    // needed to build the service intent.
                    if (activity != null) {

                        startInstantDownloadService();
                    }



                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load also counts as handled. The service starts here only if the
                    // spinner is up, which means showAdThenStart was waiting for this ad.
                    adLoaded = true;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        startInstantDownloadService();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed

                    if (progressDialog.isShowing()) {
                        // Shows the ad at once only while showAdThenStart is waiting; otherwise it
                        // stays loaded for the next isAdLoaded check.
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

        }

        analytics = FirebaseAnalytics.getInstance(context);
        serviceButton = root.findViewById(R.id.serviceButton);
        if (Build.VERSION.SDK_INT >= 29 ) {
            // Matches SecondMethodFragment, which shows separate instructions from API 29.
            serviceButton.setVisibility(View.GONE);
        }
        // The "apprater" file holds the review-banner state.
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        searchButton = root.findViewById(R.id.searchBtn);
        urlInput = (EditText) root.findViewById(R.id.instaURL);
        reviewBanner = root.findViewById(R.id.beggingForReview);

        instantSwitch = (Switch) root.findViewById(R.id.switch1);
        profileCard = root.findViewById(R.id.profilePictureCard);

        // Get Firebase Remote Config instance
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

        // Allows Remote Config fetches as often as every 10 seconds.
        configSettings.setMinimumFetchIntervalInSeconds(10);
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
        // Runs on every view creation, so each creation counts as one launch toward the banner
        // threshold.
        showReviewPromptIfEligible();

        root.findViewById(R.id.pasteURL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only a plain-text primary clip is pasted, and only its first item is read.
                if (clipboard.hasPrimaryClip()) {
                    if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

// Gets the clipboard as text.
                        String pasteData = item.getText().toString();
                        urlInput.setText(pasteData);
                    }
                }
            }
        });


        root.findViewById(R.id.helpMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(activity, HelpMe.class));

                Bundle params = new Bundle();
                params.putString("content_type", "Clicked Help Me");
                params.putString("item_id", "4");
                analytics.logEvent("select_content", params);
            }
        });

        profileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ProfilePictureDownloader.class));
            }
        });
        root.findViewById(R.id.storySaverCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id above zero means an account is stored; otherwise LoginActionNeed opens
                // with action "story" instead.
                if (AppPreferences.getInstance(context).getAccount().getUserId() > 0) {
                    startActivity(new Intent(activity, StoriesUsersList.class));
                } else {
                    Intent intent = new Intent(activity, LoginActionNeed.class);
                    intent.putExtra("action", "story");
                    startActivity(intent);
                }
            }
        });


        // Syncs the switch with a running foreground service before the listener is attached, so
        // this setChecked does not start the enable chain.
        if (isServiceRunning(context, InstantDownloadService.class)) {
            instantSwitch.setChecked(true);
        }


        instantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking starts the permission chain and unchecking stops the service.
                // Programmatic setChecked(false) after a refusal also lands here.
                if (isChecked) {
                    checkStoragePermission();
                } else {
                    stopInstantDownloadService();
                }

                Bundle params = new Bundle();
                params.putString("content_type", "Enable instant Download");
                params.putString("item_id", "4");
                analytics.logEvent("select_content", params);

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                urlText = urlInput.getText().toString();
                // Only empty text is rejected here; handleUrl checks everything else.
                if (urlText.isEmpty()) {
                    urlInput.setError(getResources().getString(R.string.enter_instagram_url));
                    urlInput.requestFocus();
                } else {
                    startSearch();
                }

            }
        });
        root.findViewById(R.id.ratingNoop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // Resetting the first-launch time restarts the three-day wait. launch_count
                    // keeps growing, so the banner returns once three more days pass.
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.apply();
                }

                reviewBanner.setVisibility(View.GONE);
            }
        });
        root.findViewById(R.id.ratingOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // Stops both the launch counting and the banner for good.
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }

                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=net.selbezo.android"));
                startActivity(goToMarket);
                reviewBanner.setVisibility(View.GONE);
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // The overlay settings screen gives no useful resultCode, so the permission is checked
        // again directly.
        if (requestCode == 2084) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                // SYSTEM_ALERT_WINDOW permission not granted...

                instantSwitch.setChecked(false);

                showDialog("cancel");

            } else {

                showAdThenStart();

            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 786) {

            // An empty grantResults, as after an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkOverlayPermission();


            } else {
                instantSwitch.setChecked(false);
                // Write Permission Denied
                showErrorDialog(getResources().getString(R.string.error), getResources().getString(R.string.storagePermissionError));
            }
        }
    }

    /**
     * Shows a non-cancelable message whose "Retry" button just closes the dialog.
     */
    public void showErrorDialog(String title, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title)
                .setCancelable(false)
                .setMessage(content)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void handleUrl(String url) {

        String baseDomain = "";

        try {
            // A link that URI cannot parse, such as one containing spaces, jumps to the catch
            // block and shows the same error.
            URI uri = new URI(url);
            baseDomain = uri.getHost();

            if (baseDomain != null) {

                if (baseDomain.startsWith("www.")) {
                    baseDomain = baseDomain.substring(4);
                }

                if (baseDomain.equals("instagram.com")) {
                    // hostname = "instagram.com"

                    if (url.contains("stories/")) {

                        // The InAPP extra is set on story and download intents alike.
                        Intent intent = new Intent(context, UserStories.class);
                        intent.putExtra("direct_link", url);
                        intent.putExtra("InAPP", true);
                        startActivity(intent);

                    } else if (url.contains("/p/")) {
                        // /p/, /tv/ and /reel/ links are handled identically: as an ACTION_SEND
                        // text/plain intent carrying the link and InAPP set to true.
                        Intent downloadIntent = new Intent(context, ReceiveShareIntent.class);
                        downloadIntent.putExtra(Intent.EXTRA_TEXT, url);
                        downloadIntent.putExtra("InAPP", true);
                        downloadIntent.setType("text/plain");
                        downloadIntent.setAction(Intent.ACTION_SEND);
                        startActivity(downloadIntent);

                    } else if (url.contains("/tv/")) {
                        Intent downloadIntent = new Intent(context, ReceiveShareIntent.class);
                        downloadIntent.putExtra(Intent.EXTRA_TEXT, url);
                        downloadIntent.putExtra("InAPP", true);
                        downloadIntent.setType("text/plain");
                        downloadIntent.setAction(Intent.ACTION_SEND);
                        startActivity(downloadIntent);

                    } else if (url.contains("/reel/")) {
                        Intent downloadIntent = new Intent(context, ReceiveShareIntent.class);
                        downloadIntent.putExtra(Intent.EXTRA_TEXT, url);
                        downloadIntent.putExtra("InAPP", true);
                        downloadIntent.setType("text/plain");
                        downloadIntent.setAction(Intent.ACTION_SEND);
                        startActivity(downloadIntent);

                    }

                } else {
                    urlInput.setError(getResources().getString(R.string.enter_instagram_url));
                    urlInput.requestFocus();
                }

            } else {
                // No host, e.g. a link typed without "https://".
                urlInput.setError(getResources().getString(R.string.enter_instagram_url));
                urlInput.requestFocus();
            }
        } catch (Exception e) {
            // Any exception in the block above ends here, including URISyntaxException and
            // failures while starting the activity.
            urlInput.setError(getResources().getString(R.string.enter_instagram_url));
            urlInput.requestFocus();
        }


    }

    public void startSearch() {
        urlText = urlInput.getText().toString();
        // Reads the field again, so it also works when called without the search button.
        handleUrl(urlText);
    }

    /**
     * Last step before starting. With ads removed it starts the service at once. With a preloaded
     * interstitial it shows the ad, and the dismiss callback starts the service. Otherwise it
     * shows a non-cancelable spinner and waits for the listener, unless adLoaded says an ad was
     * already shown or failed.
     */
    public void showAdThenStart() {

        boolean adsRemoved = AppPreferences.getInstance(context).getRemoveAdsSetting().equals("remove_ads");

        if(adsRemoved){
            startInstantDownloadService();
        } else {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                if (!adLoaded) {
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                } else {
                    startInstantDownloadService();

                }
            }
        }



    }

    /**
     * ContextCompat.startForegroundService uses startForegroundService on API 26 and above and
     * startService below. The fixed inputURL extra is always the same string. Afterwards the
     * success variant of the alternative-method dialog is shown.
     */
    public void startInstantDownloadService(){
        Intent instantDownload = new Intent(activity, InstantDownloadService.class);
        instantDownload.putExtra("inputURL", "https://www.instagram.com/p/a/");
        ContextCompat.startForegroundService(activity, instantDownload);
        showDialog("success");
    }

    public void stopInstantDownloadService() {
        Intent instantDownload = new Intent(activity, InstantDownloadService.class);
        // stopService does nothing and returns false if the service is not running.
        context.stopService(instantDownload);
    }

}
