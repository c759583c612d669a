/*
 * Receives a link shared as plain text, checks that it points to instagram.com, and rebuilds it as
 * a post URL that fetchMedia requests as JSON. The parsed response fills the shared fields
 * mediaUrl, displayUrl, isVideo, isAlbum and hashtags, which startDownload, enqueueDownload and
 * the button handlers read later. In quick mode (stored mode 0), the media is queued with
 * DownloadManager without user input. In any other mode, a preview is loaded through loadImage,
 * and the user picks download, repost, share or copy hashtags. setupViews has to assign the views
 * and analytics before handleSharedIntent runs, because the request callbacks and the analytics
 * calls use them.
 */
package net.selbezo.android;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selbezo.android.Services.UpdateChecker;
import net.selbezo.android.util.RandomUtils;
import net.selbezo.android.util.UserAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveShareIntent extends AppCompatActivity {

    /**
     * Its label is set by fetchMedia to match the post type: video, album or photo. Its click
     * handler does nothing until fetchMedia has set isVideo.
     */
    private Button downloadButton;

    /**
     * Makes the toolbar's close icon act like the back button; returning true reports the
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Null until fetchMedia parses a post. After that it holds either one media URL or, when
     * isAlbum is true, the text of a JSON array of URLs. enqueueDownload reads it in whichever
     * form isAlbum says.
     */
    private String mediaUrl = null;
    /**
     * URL of the still image shown as a preview in advanced mode. For a video it is the post's
     * display_url, for an album the parent post's display_url, and for a photo it equals mediaUrl.
     */
    private String displayUrl;
    /**
     * Space-separated tags built by extractHashtags, each followed by a space. It is null when the
     * caption is missing or holds no tags, which the copy-hashtags click turns into a "no tags"
     * toast.
     */
    private String hashtags;
    /**
     * Boxed so that null can mean no post has been parsed yet. The download click checks for that
     * null before doing anything.
     */
    private Boolean isVideo;
    /**
     * Starts false so that a plain URL is assumed. fetchMedia sets it true only for multi-item
     * posts.
     */
    private Boolean isAlbum = false;

    /**
     * The application context, used for toasts, the permission check and the ad view. hostActivity
     * is used where the activity itself is needed: Glide, the cache directory and system services.
     */
    private Context appContext;
    private Activity hostActivity;

    private View copyHashtagsView;
    private Button repostButton;
    private Button shareButton;
    private RadioGroup downloadModeGroup;
    /**
     * The quick and advanced panels, the action menu and the no-permission panel are toggled
     * together by each outcome. The failure and permission-denied paths hide the action menu and
     * both mode panels.
     */
    private View advanceDownloadView;
    private View quickDownloadView;
    private View actionMenuView;
    private View noPermissionView;


    /**
     * Set only when loadImage succeeds. Repost and share use it, and they send nothing while it is
     * null.
     */
    private Bitmap mediaBitmap;

    /**
     * The advanced panel's content. startDownload(true) animates mainImage in it and then hides it
     * 1.5 seconds after the download is queued.
     */
    private View downloadLinearView;
    private ImageView mainImage;
    private TextView loadingText;


    /**
     * Status text and animation of the quick panel, driven by startDownload(false), by
     * fetchMedia's direct-download path and by the permission result.
     */
    private TextView loadingTextAlt;
    private ImageView loadingImage;


    /**
     * Spinner over the advanced preview. loadImage hides it whether the bitmap loads or fails.
     */
    private View loaderView;
    private View failedView;
    private ImageView failedIcon;
    private TextView failedText;
    private TextView usernameText;

    /**
     * Opens the login screen. Error handlers hide it for status 500, 429, unknown codes and errors
     * without a response, so it stays visible only for 404, 403 and 400.
     */
    private Button signInButton;
    private Button notNowButton;
    private Button givePermissionButton;

    /**
     * Milliseconds that startDownload waits before queuing the download. setupViews sets it to 100
     * when ads are removed and to 3000 otherwise.
     */
    private int downloadDelay;

    /**
     * The raw EXTRA_TEXT of the incoming intent. handleSharedUrl parses it as a URI, so text with
     * words around the link fails that parse.
     */
    private String sharedUrl;
    private FirebaseAnalytics analytics;

    //ADS SETUP
    private NativeBannerAd bannerAd;
    /**
     * Layout that receives the rendered native banner once it loads. setupAds looks it up only
     * when ads are not removed.
     */
    private LinearLayout adContainer;

    /**
     * Configured in setupViews with a 10-second minimum fetch interval.
     */
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before setupViews runs its findViewById calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_share_intent);
        hostActivity = this;
        appContext = getApplicationContext();
        AppSetup.initialize(ReceiveShareIntent.this);

        // When the stored version code is above 18 and an update action is pending, the user is
        // sent to the splash screen and the whole task is finished. setupViews is then skipped, and
        // no view field gets assigned.
        if (AppPreferences.getInstance(this).getVersionCode() > 18) {
            // An update action is pending, so this screen gives way to the splash screen.
            if (AppPreferences.getInstance(this).getAppUpdateAction()) {
                // CLEAR_TOP reuses a splash screen already in the task. finishAffinity then closes
                // this activity and the ones below it with the same affinity, so the share flow
                // does not continue.
                Intent updates = new Intent(getApplicationContext(), SplashPage.class);
                updates.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(updates);
                finishAffinity();
            } else {
                setupViews();
            }
        } else {
            setupViews();
        }
    }

    /**
     * Collects every hashtag into one space-separated string. A tag counts only at the start of
     * the text, after whitespace, or after punctuation other than '/', so a fragment like
     * "site.com/#top" is skipped. For example, "Nice #sun,#sea! see x.com/#top" gives "#sun #sea
     * ". An empty input gives "". The pattern is compiled anew on each call.
     */
    public static String extractHashtags(String input) {
        StringBuilder builder = new StringBuilder();
        // The body class allows letters of any script, digits, '-' and '_'. Because '#' is itself
        // punctuation, "##tag" yields "#tag".
        Pattern patternTag = Pattern.compile("(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)");
        Matcher matcherTag = patternTag.matcher(input);

        while (matcherTag.find()) {
            // Group 1 excludes the leading separator, so only the tag itself is appended.
            builder.append(matcherTag.group(1) + " ");
        }
        return builder.toString();
    }

    /**
     * Queues the download after downloadDelay once the storage permission is held. slowdownCheck
     * true animates the advanced panel's mainImage; false animates the quick panel's loadingImage.
     * Without the permission on API 23 and above, it requests it with code 786.
     * onRequestPermissionsResult then calls this method again, so the delay and animation start
     * only after the user answers.
     */
    private void startDownload(Boolean slowdownCheck) {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (slowdownCheck) {
                // Created on the calling thread, which is the main thread here, so the delayed
                // Runnable can touch views.
                final Handler handler = new Handler();
                // The "begin" animation plays on the preview during the wait; the "finish"
                // animation replaces it when the Runnable fires.
                final AnimatedVectorDrawableCompat animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_donwload_begin);
                mainImage.setImageDrawable(animatedVectorDrawableCompat);
                // setPadding takes pixels, so 80 px shrinks the animation inside the preview area
                // by a different physical amount on each screen density.
                mainImage.setPadding(80, 80, 80, 80);
                mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                animatedVectorDrawableCompat.start();
                handler.postDelayed(new Runnable() {
                    // This drawable is created when the Runnable is built, at post time, not when
                    // it runs.
                    Drawable mDrawable = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_downloading_finish);

                    @Override
                    public void run() {
                        mainImage.setImageDrawable(mDrawable);
                        mainImage.setPadding(80, 80, 80, 80);
                        mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ((Animatable) mDrawable).start();
                        // mediaUrl is read when the delay ends, not when startDownload is called.
                        enqueueDownload(mediaUrl);
                        Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
                        // After 1.5 seconds the preview, the download row and the copy-hashtags
                        // view are hidden, leaving only loadingText with the "started" message.
                        mainImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                copyHashtagsView.setVisibility(View.GONE);
                                loadingText.setText(getResources().getString(R.string.downloading_started));
                                mainImage.setVisibility(View.GONE);
                                downloadLinearView.setVisibility(View.GONE);
                            }
                        }, 1500);

                        Bundle itemSelection;
                        // Logged after the delay, once the download has been queued. The event
                        // name is shared by every analytics call in this class; content_type tells
                        // them apart.
                        if (!isVideo) {
                            itemSelection = new Bundle();
                            itemSelection.putString("content_type", "InApp Advanced Photo");
                        } else {
                            itemSelection = new Bundle();
                            itemSelection.putString("content_type", "InApp Advanced Video");
                        }
                        itemSelection.putString("item_id", "1");
                        analytics.logEvent("select_content", itemSelection);
                    }
                }, downloadDelay);
            } else {
                // Quick path: the same delay and queuing, but the status goes to the quick panel's
                // loadingImage and loadingTextAlt.
                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    Drawable mDrawable = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_downloading_finish);

                    @Override
                    public void run() {
                        // Queued before the animation starts, unlike the advanced path, which
                        // starts the animation first.
                        enqueueDownload(mediaUrl);
                        loadingImage.setImageDrawable(mDrawable);
                        ((Animatable) mDrawable).start();
                        loadingTextAlt.setText(getResources().getString(R.string.downloading_started));

                        // Hides the quick animation and the download row 1.5 seconds after
                        // queuing, while the status text stays.
                        loadingImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingImage.setVisibility(View.GONE);
                                downloadLinearView.setVisibility(View.GONE);
                            }
                        }, 1500);
                        Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
                        Bundle itemSelection;
                        if (!isVideo) {
                            itemSelection = new Bundle();
                            itemSelection.putString("content_type", "InApp Quick Photo");
                        } else {
                            itemSelection = new Bundle();
                            itemSelection.putString("content_type", "InApp Quick Video");
                        }
                        itemSelection.putString("item_id", "1");
                        analytics.logEvent("select_content", itemSelection);
                    }
                }, downloadDelay);


            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code 786 must match the case in onRequestPermissionsResult and the
                // one used by givePermissionButton. Below API 23 no request is made and nothing
                // further happens here.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);

            }
        }
    }

    /**
     * Called by fetchMedia's error listener when the post request returns 404. It requests the
     * same post URL, this time as an HTML page. The handler pulls the embedded page JSON out of it
     * to show the owner's avatar and name when it finds a ProfilePage entry. Every outcome ends on
     * the failure panel with a message, so this method never leads to a download.
     */
    private void fetchProfile(final String url) {
        Bundle params = new Bundle();
        params.putString("content_type", "InApp Private Account");
        params.putString("item_id", "2");
        // Logged before the request is sent, so it counts every 404 fallback whether or not the
        // page loads.
        analytics.logEvent("select_content", params);
        StringRequest instagramRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cut the embedded _sharedData JSON out of the profile page HTML
                        String jsonRaw = "/javascript\">window._sharedData = ";
                        // Offset 33 lands just after the '=' of the marker, leaving one space
                        // before the JSON, which JSONObject skips.
                        response = response.substring(response.indexOf(jsonRaw) + 33);
                        String jsonRaw1 = ";</script>";
                        // Cuts at the first ";</script>" after the marker, which ends the embedded
                        // object.
                        response = response.substring(0, response.indexOf(jsonRaw1));
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject entryData = jsonObj.getJSONObject("entry_data");
                            // A ProfilePage entry means the page describes an account. Its first
                            // element's graphql.user supplies the avatar and username.
                            if (entryData.has("ProfilePage")) {
                                JSONArray profilePage = entryData.getJSONArray("ProfilePage");
                                JSONObject graphql = profilePage.getJSONObject(0).getJSONObject("graphql");
                                JSONObject user = graphql.getJSONObject("user");
                                String profilePic = user.getString("profile_pic_url");

                                // Loading through the activity ties the request to its lifecycle.
                                // The circle crop turns the avatar round in failedIcon.
                                RequestBuilder<Drawable> glideRequest = Glide.with(ReceiveShareIntent.this.hostActivity).load(profilePic);
                                glideRequest.apply(RequestOptions.circleCropTransform());
                                glideRequest.into(failedIcon);

                                // A stored account with a positive user id selects the "session
                                // expired" wording; otherwise the "private account" wording is
                                // shown.
                                if (AppPreferences.getInstance(ReceiveShareIntent.this).getAccount().getUserId() > 0) {
                                    failedText.setText(getResources().getString(R.string.session_expired_private));
                                } else {
                                    failedText.setText(getResources().getString(R.string.private_account_error));
                                }
                                usernameText.setText("@" + user.getString("username"));
                            } else {
                                if (AppPreferences.getInstance(ReceiveShareIntent.this).getAccount().getUserId() > 0) {
                                    failedText.setText(getResources().getString(R.string.session_expired_private));
                                } else {
                                    failedText.setText(getResources().getString(R.string.private_account_error));
                                }

                                // With no profile data, the username is cleared so that no stale
                                // name stays on the panel.
                                usernameText.setText("");
                            }


                        } catch (JSONException e) {
                            // Malformed page JSON is reported as a parse error, and the failure
                            // panel below is still shown.
                            e.printStackTrace();
                            failedText.setText(getResources().getString(R.string.parse_error));
                        }

                        // Whatever the page held, it ends on the failure panel.
                        actionMenuView.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                        quickDownloadView.setVisibility(View.GONE);
                        advanceDownloadView.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The status code is compared as text: 404 private account, 500 server
                        // error, 403 too many downloads, 429 rate limit, 400 account problem,
                        // anything else the generic restart message. Only 500, 429 and unknown
                        // codes hide signInButton, and no toast is shown in this branch.
                        String finalError;
                        if (error.networkResponse != null) {
                            if (String.valueOf(error.networkResponse.statusCode).equals("404")) {
                                finalError = getResources().getString(R.string.private_account_error);
                                failedText.setText(finalError);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("500")) {
                                finalError = getResources().getString(R.string.instagram_server_error);
                                failedText.setText(finalError);
                                signInButton.setVisibility(View.GONE);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("403")) {
                                finalError = getResources().getString(R.string.instagram_tomany_downloads);
                                failedText.setText(finalError);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("429")) {
                                finalError = getResources().getString(R.string.insatgram_api_limit);
                                failedText.setText(finalError);
                                signInButton.setVisibility(View.GONE);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("400")) {
                                finalError = getResources().getString(R.string.instagram_account_problem);
                                failedText.setText(finalError);
                            } else {
                                finalError = getResources().getString(R.string.something_went_wrong_restart);
                                failedText.setText(finalError);
                                signInButton.setVisibility(View.GONE);
                            }

                        } else {
                            // With no error.networkResponse, the class of the error picks the message, starting
                            // from the generic restart text. Only this branch also shows a toast.
                            finalError = getResources().getString(R.string.something_went_wrong_restart);

                            // Checked top to bottom, so an error matching several types takes the
                            // first message that applies.
                            if (error instanceof NetworkError) {
                                finalError = getResources().getString(R.string.network_error_message);
                            } else if (error instanceof ServerError) {
                                finalError = getResources().getString(R.string.instagram_server_error);
                            } else if (error instanceof AuthFailureError) {
                                finalError = getResources().getString(R.string.network_error_message);
                            } else if (error instanceof ParseError) {
                                finalError = getResources().getString(R.string.parse_error);
                            } else if (error instanceof NoConnectionError) {
                                finalError = getResources().getString(R.string.network_error_message);
                            } else if (error instanceof TimeoutError) {
                                finalError = getResources().getString(R.string.time_out_error);
                            }
                            // The message appears both as a long toast and in failedText.
                            Toast.makeText(getApplicationContext(), finalError,
                                    Toast.LENGTH_LONG).show();

                            failedText.setText(finalError);
                            signInButton.setVisibility(View.GONE);
                        }

                        // Both branches end by replacing the action menu and mode panels with the
                        // failure panel.
                        actionMenuView.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                        quickDownloadView.setVisibility(View.GONE);
                        advanceDownloadView.setVisibility(View.GONE);
                    }
                }) {
            // Headers sent with the profile page request. The connection-speed value is drawn by
            // RandomUtils from 1000 to 3700 and suffixed "kbps", so it varies between requests.
            // The user agent string comes from UserAgent using this activity.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Connection", "Keep-Alive");
                headers.put("Accept", "*/*");
                headers.put("Accept-Language", "en-US");
                headers.put("X-IG-Capabilities", "3brTvw==");
                headers.put("X-IG-Connection-Speed", RandomUtils.randomInt(1000, 3700) + "kbps");
                headers.put("X-IG-Connection-Type", "WIFI");
                headers.put("X-IG-Bandwidth-Speed-KBPS", "-1.000");
                headers.put("X-IG-Bandwidth-TotalBytes-B", "0");
                headers.put("X-IG-Bandwidth-TotalTime-MS", "0");
                headers.put("X-IG-App-ID", "YOUR_IG_APP_ID");
                UserAgent userAgent = new UserAgent();
                headers.put("User-Agent", userAgent.buildUserAgent(ReceiveShareIntent.this));
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                return headers;
            }
        };
        // Sent through the shared queue held by RequestManager. The callbacks above handle the
        // result.
        RequestManager.getInstance(this).addToRequestQueue(instagramRequest);
    }


    /**
     * Loads the preview bitmap for the advanced flow. On success the bitmap is also kept for
     * repost and share. The loader is hidden either way; on failure mediaBitmap keeps its old
     * value.
     */
    private void loadImage(String imgUrl) {
        // Width and height of 0 tell Volley to decode the bitmap at full size. A null decode
        // config leaves the bitmap format to the decoder's default.
        final ImageRequest imageRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Kept in the field so that repost and share can write it to the cache later.
                mediaBitmap = response;
                mainImage.setImageBitmap(mediaBitmap);
                loaderView.setVisibility(View.GONE);
            }
        }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loaderView.setVisibility(View.GONE);
                    }
                });
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(imageRequest);
    }

    /**
     * isAlbum decides the format of _url: a JSON array string of URLs when true, a single URL
     * otherwise. Files go to Downloads/Selbezo/ as "selbezo_" plus the URL's last path
     * segment. The query string isn't part of that segment, so ".../abc.jpg?x=1" is saved as
     * "selbezo_abc.jpg".
     */
    private void enqueueDownload(String _url) {
        if (isAlbum) {

            try {
                // Each element must be a URL string. A failure while parsing or enqueuing stops
                // the loop, and the items already queued stay in DownloadManager.
                JSONArray albumArray = new JSONArray(_url);
                for (int i = 0; i < albumArray.length(); i++) {
                    Uri mediaUri = Uri.parse(albumArray.getString(i));
                    DownloadManager.Request request = new DownloadManager.Request(mediaUri);
                    // Allows both Wi-Fi and mobile data, so large videos can download on a metered
                    // connection.
                    request.setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    // The notification stays after the download ends, so the user can open the
                    // file from it.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setTitle(getResources().getString(R.string.app_name));
                    request.setVisibleInDownloadsUi(true);
                    // All album items go to the same Downloads/Selbezo folder; only their last
                    // path segments tell them apart.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Selbezo/" + "selbezo_" + mediaUri.getLastPathSegment());
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);

                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_restart), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                Uri mediaUri = Uri.parse(_url);
                DownloadManager.Request request = new DownloadManager.Request(mediaUri);
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(getResources().getString(R.string.app_name));
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Selbezo/" + "selbezo_" + mediaUri.getLastPathSegment());
                // The same system service as in the album branch, fetched through hostActivity
                // instead of this activity directly.
                DownloadManager manager = (DownloadManager) hostActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_restart), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Runs only when ads have not been removed. It builds a native banner from the placement id in
     * resources, and when it loads, renders it at the 120 height type into adContainer. The empty
     * callbacks ignore errors and clicks, so a failed load just leaves the container empty.
     */
    private void setupAds() {
        adContainer = (LinearLayout) findViewById(R.id.adView);
        bannerAd = new NativeBannerAd(appContext, getResources().getString(R.string.receiveIntentNativeBanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rendering with the application context and the loaded ad object. Each load
                // callback adds another view to the container.
                View adView = NativeBannerAdView.render(appContext, bannerAd, NativeBannerAdView.Type.HEIGHT_120);
                adContainer.addView(adView);

            }


            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        bannerAd.setAdListener(nativeAdListener);
        // Loading is asynchronous; the listener is attached first so that onAdLoaded can fire.
        bannerAd.loadAd();
    }

    /**
     * Requests the post as JSON and fills the shared fields from graphql.shortcode_media. A video
     * takes video_url. An album becomes a JSON array of each child's video_url or display_url,
     * taken in order. Anything else counts as a photo. For example, an album with one photo and
     * one video gives a two-element array holding the photo's display_url and the video's
     * video_url. The result then drives either an immediate quick download or the advanced
     * preview.
     */
    public void fetchMedia(final String url) {
        // "?__a=1" asks for the post as JSON
        StringRequest instagramRequest = new StringRequest(Request.Method.GET, url + "/?__a=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any missing key throws JSONException, which sends the whole response
                            // to the parse-error panel.
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject graphql = jsonObj.getJSONObject("graphql");
                            JSONObject media = graphql.getJSONObject("shortcode_media");

                            JSONObject edge_media_to_caption = media.getJSONObject("edge_media_to_caption");
                            JSONArray captionEdges = edge_media_to_caption.getJSONArray("edges");
                            // Only the first caption edge is read. A caption whose hashtags reduce
                            // to blank text is stored as null, so the copy button reports "no
                            // tags".
                            if (captionEdges.length() > 0) {
                                JSONObject edges = captionEdges.getJSONObject(0);
                                JSONObject node = edges.getJSONObject("node");
                                String caption = node.getString("text");
                                hashtags = extractHashtags(caption);
                                if (hashtags.trim().isEmpty()) {
                                    hashtags = null;
                                }
                            } else {
                                hashtags = null;
                            }
                            String type = media.getString("__typename");
                            // For a video, repost and share are hidden because they only handle
                            // bitmaps.
                            if (type.equals("GraphVideo")) {

                                mediaUrl = media.getString("video_url");
                                displayUrl = media.getString("display_url");
                                downloadButton.setText(getResources().getString(R.string.downloadVideo));
                                isVideo = true;
                                isAlbum = false;
                                repostButton.setVisibility(View.GONE);
                                shareButton.setVisibility(View.GONE);
                            } else if (type.equals("GraphSidecar")) {

                                // The parent post's image serves as the album preview, while the
                                // children supply the download URLs.
                                String thumb = media.getString("display_url");

                                JSONArray carouselMedia = media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                                JSONArray albumArray = new JSONArray();
                                for (int i = 0; i < carouselMedia.length(); i++) {
                                    JSONObject carouselItem = carouselMedia.getJSONObject(i);
                                    JSONObject node = carouselItem.getJSONObject("node");
                                    // Each child is checked separately, so an album may mix videos
                                    // and photos.
                                    boolean isCarouseVideo = node.getBoolean("is_video");
                                    if (isCarouseVideo) {
                                        String videoUrl = node.getString("video_url");
                                        albumArray.put(videoUrl);
                                    } else {
                                        String imgUrl = node.getString("display_url");
                                        albumArray.put(imgUrl);
                                    }
                                }
                                // Stored as JSON text; isAlbum true below tells enqueueDownload to
                                // parse it back into an array.
                                mediaUrl = albumArray.toString();
                                displayUrl = thumb;
                                downloadButton.setText(getResources().getString(R.string.donwload_album));
                                isVideo = false;
                                isAlbum = true;
                                // Repost and share are hidden for albums as well, leaving them
                                // only for single photos.
                                repostButton.setVisibility(View.GONE);
                                shareButton.setVisibility(View.GONE);
                            } else {
                                // For a photo the preview and the download share one URL, and
                                // repost and share keep their layout visibility.
                                mediaUrl = media.getString("display_url");
                                displayUrl = mediaUrl;
                                downloadButton.setText(getResources().getString(R.string.downloadPhoto));
                                isVideo = false;
                                isAlbum = false;

                            }

                            // Quick mode (0): the download starts without user input. Any other
                            // stored mode loads the preview and waits for the download button.
                            if (AppPreferences.getInstance(ReceiveShareIntent.this).getServiceDownloadingMode() == 0) {
                                // On API 23 through 28 the quick download goes through
                                // startDownload, which checks the storage permission and waits
                                // downloadDelay. On other levels it is queued at once, with no
                                // permission check and no delay.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    startDownload(false);
                                } else {
                                    final AnimatedVectorDrawableCompat animatedVectorDrawableCompat2 = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_downloading_finish);
                                    loadingImage.setImageDrawable(animatedVectorDrawableCompat2);
                                    animatedVectorDrawableCompat2.start();
                                    // Hides the finish animation 700 ms after it starts, leaving
                                    // only the status text.
                                    loadingImage.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingImage.setVisibility(View.GONE);
                                        }
                                    }, 700);
                                    loadingTextAlt.setText(getResources().getString(R.string.downloading_started));
                                    Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
                                    enqueueDownload(mediaUrl);
                                    Bundle itemSelection;
                                    if (!isVideo) {
                                        itemSelection = new Bundle();
                                        itemSelection.putString("content_type", "InApp Quick Photo");
                                        itemSelection.putString("item_id", "1");
                                    } else {
                                        itemSelection = new Bundle();
                                        itemSelection.putString("content_type", "InApp Quick Video");
                                        itemSelection.putString("item_id", "1");
                                    }
                                    analytics.logEvent("select_content", itemSelection);
                                }

                            } else {

                                // Advanced mode loads displayUrl, not mediaUrl, so video and album
                                // posts preview a still image.
                                loadImage(displayUrl);
                            }


                        } catch (JSONException e) {
                            // The parse-error text replaces the action menu with the failure
                            // panel, so nothing can be downloaded.
                            e.printStackTrace();
                            failedText.setText(getResources().getString(R.string.parse_error));
                            actionMenuView.setVisibility(View.GONE);
                            failedView.setVisibility(View.VISIBLE);
                            quickDownloadView.setVisibility(View.GONE);
                            advanceDownloadView.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String finalError;
                        // The status mapping matches fetchProfile's, except that 404 hands the
                        // same URL to fetchProfile. The return skips the failure panel here,
                        // because fetchProfile shows it itself.
                        if (error.networkResponse != null) {
                            if (String.valueOf(error.networkResponse.statusCode).equals("404")) {
                                fetchProfile(url);
                                return;
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("500")) {
                                finalError = getResources().getString(R.string.instagram_server_error);
                                failedText.setText(finalError);
                                signInButton.setVisibility(View.GONE);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("403")) {
                                finalError = getResources().getString(R.string.instagram_tomany_downloads);
                                failedText.setText(finalError);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("429")) {
                                finalError = getResources().getString(R.string.insatgram_api_limit);
                                failedText.setText(finalError);
                                signInButton.setVisibility(View.GONE);
                            } else if (String.valueOf(error.networkResponse.statusCode).equals("400")) {
                                finalError = getResources().getString(R.string.instagram_account_problem);
                                failedText.setText(finalError);
                            } else {
                                finalError = getResources().getString(R.string.something_went_wrong_restart);
                                failedText.setText(finalError);
                                signInButton.setVisibility(View.GONE);
                            }

                        } else {
                            // With no network response, the class of the error picks the message,
                            // starting from the generic restart text, and only this branch also
                            // shows a toast.
                            finalError = getResources().getString(R.string.something_went_wrong_restart);

                            if (error instanceof NetworkError) {
                                finalError = getResources().getString(R.string.network_error_message);
                            } else if (error instanceof ServerError) {
                                finalError = getResources().getString(R.string.instagram_server_error);
                            } else if (error instanceof AuthFailureError) {
                                finalError = getResources().getString(R.string.network_error_message);
                            } else if (error instanceof ParseError) {
                                finalError = getResources().getString(R.string.parse_error);
                            } else if (error instanceof NoConnectionError) {
                                finalError = getResources().getString(R.string.network_error_message);
                            } else if (error instanceof TimeoutError) {
                                finalError = getResources().getString(R.string.time_out_error);
                            }
                            Toast.makeText(getApplicationContext(), finalError,
                                    Toast.LENGTH_LONG).show();

                            failedText.setText(finalError);
                            signInButton.setVisibility(View.GONE);
                        }

                        // Every error except the 404 fallback ends with the failure panel shown
                        // and the action menu and mode panels hidden.
                        actionMenuView.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                        quickDownloadView.setVisibility(View.GONE);
                        advanceDownloadView.setVisibility(View.GONE);
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Unlike fetchProfile, this request takes its headers from the shared
                // RequestManager helper.
                return RequestManager.getHeaders(ReceiveShareIntent.this);
            }
        };
        // Sent through the shared RequestManager queue, so the callbacks above run when the
        // response arrives.
        RequestManager.getInstance(this).addToRequestQueue(instagramRequest);
    }

    public void fetchByShortcodeUrl(String url) {
        String parts[] = url.split("/", 6);
        // A link with one path segment, such as a profile, holds no shortcode.
        if (parts.length < 5) {
            // Ends the flow with a hint toast; no request is made and the panels stay as
            // setupViews left them.
            Toast.makeText(appContext, getResources().getString(R.string.enter_instagram_url), Toast.LENGTH_LONG).show();
            return;
        }
        // Always requested on the www host, whatever host form was shared.
        String request_url = "https://www.instagram.com/p/" + parts[4];
        fetchMedia(request_url);
    }


    /**
     * Reads the shared text and passes it to handleSharedUrl. Intents carrying the "InAPP" extra
     * come from within the app and are not counted as an external share. Without text, nothing
     * further happens and the screen keeps its initial panels.
     */
    void handleSharedIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!intent.hasExtra("InAPP")) {
            Bundle itemSelection = new Bundle();
            itemSelection.putString("content_type", "Share It");
            itemSelection.putString("item_id", "1");
            // analytics must already be set, which is why setupViews creates it before calling
            // this method.
            analytics.logEvent("select_content", itemSelection);
        }

        if (sharedText != null) {
            // Stored in the field because handleSharedUrl takes no argument.
            sharedUrl = sharedText;
            handleSharedUrl();
        }

    }


    /**
     * Handles the answer to the storage request with code 786. When granted, it restores the panel
     * of the stored mode and calls startDownload again: false for quick, true otherwise. An empty
     * result array, as when the request is cancelled, counts as a refusal and shows the
     * no-permission panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 786:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Boolean dwnProcessing = true;
                    if (AppPreferences.getInstance(this).getServiceDownloadingMode() == 0) {
                        // Restarts the quick panel's "begin" animation before startDownload swaps
                        // in the finish animation after the delay.
                        final AnimatedVectorDrawableCompat animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_donwload_begin);

                        loadingImage.setImageDrawable(animatedVectorDrawableCompat);
                        animatedVectorDrawableCompat.start();
                        // Quick mode needs the quick-panel variant of startDownload, so the flag
                        // is flipped before the call below.
                        dwnProcessing = false;
                        actionMenuView.setVisibility(View.VISIBLE);
                        noPermissionView.setVisibility(View.GONE);
                        quickDownloadView.setVisibility(View.VISIBLE);
                        advanceDownloadView.setVisibility(View.GONE);

                    } else {
                        actionMenuView.setVisibility(View.VISIBLE);
                        noPermissionView.setVisibility(View.GONE);
                        quickDownloadView.setVisibility(View.GONE);
                        advanceDownloadView.setVisibility(View.VISIBLE);
                    }

                    // Runs the permission check again, which now passes, so the delay, animation
                    // and queuing begin from here.
                    startDownload(dwnProcessing);
                } else {
                    // The no-permission panel offers givePermissionButton to ask again and
                    // notNowButton to leave.
                    actionMenuView.setVisibility(View.GONE);
                    noPermissionView.setVisibility(View.VISIBLE);
                    quickDownloadView.setVisibility(View.GONE);
                    advanceDownloadView.setVisibility(View.GONE);
                }
        }
    }

    public void handleSharedUrl() {

        try {
            URI uri = new URI(sharedUrl);
            String domain = uri.getHost();
            if (domain != null) {
                domain = domain.startsWith("www.") ? domain.substring(4) : domain;

                if (domain.equals("instagram.com")) {
                    fetchByShortcodeUrl(sharedUrl);
                } else {
                    Toast.makeText(appContext, getResources().getString(R.string.only_support_instagram), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(appContext, getResources().getString(R.string.only_support_instagram), Toast.LENGTH_LONG).show();
            }
        } catch (URISyntaxException e) {
            Toast.makeText(appContext, getResources().getString(R.string.only_support_instagram), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the whole screen in a fixed order. It sets up ads and the delay, then analytics and
     * the toolbar, then looks up the views and applies the stored mode. Next it configures remote
     * config, handles the incoming intent, and wires the click listeners. loaderView and
     * failedView are looked up only after handleSharedIntent returns, since they are used only
     * from the request callbacks.
     */
    void setupViews() {
        String removeAds = AppPreferences.getInstance(this).getRemoveAdsSetting();


        // The "remove_ads" setting skips the banner and cuts the wait before each download from
        // 3000 ms to 100 ms.
        if (removeAds.equals("remove_ads")) {
            downloadDelay = 100;
        } else {
            setupAds();
            downloadDelay = 3000;
        }
        analytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null, and setting the title to null leaves only the close icon as
        // the up button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_title_24dp);


        }

        // Get intent, action and MIME type
        Intent intent = getIntent();

        // The action and MIME type decide below whether the intent is treated as a share.
        String action = intent.getAction();
        String type = intent.getType();

        mainImage = (ImageView) findViewById(R.id.imageView);
        actionMenuView = findViewById(R.id.actionMenuCardView);
        quickDownloadView = findViewById(R.id.quickDownload);
        advanceDownloadView = findViewById(R.id.advanceDownload);
        noPermissionView = findViewById(R.id.noPermission);
        downloadLinearView = findViewById(R.id.downloadLinear);
        downloadButton = (Button) findViewById(R.id.downloadButton);
        repostButton = (Button) findViewById(R.id.repost);
        shareButton = (Button) findViewById(R.id.share);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        loadingText = (TextView) findViewById(R.id.loadingText);
        failedIcon = (ImageView) findViewById(R.id.failedicon);
        failedText = (TextView) findViewById(R.id.failedtext);
        usernameText = (TextView) findViewById(R.id.accountUsername);
        loadingTextAlt = (TextView) findViewById(R.id.loadingText1);
        notNowButton = (Button) findViewById(R.id.notNow);
        givePermissionButton = (Button) findViewById(R.id.givePermission);
        copyHashtagsView = findViewById(R.id.copyHashtags);
        signInButton = (Button) findViewById(R.id.signIn);
        downloadModeGroup = (RadioGroup) findViewById(R.id.downloadMode);
        // Applies the stored mode before the listener is attached, so these check calls neither
        // save the mode nor show the setting alerts.
        if (AppPreferences.getInstance(ReceiveShareIntent.this).getServiceDownloadingMode() == 0) {
            final AnimatedVectorDrawableCompat animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_donwload_begin);
            loadingImage.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
            downloadModeGroup.check(R.id.quick);
            quickDownloadView.setVisibility(View.VISIBLE);
            advanceDownloadView.setVisibility(View.GONE);
            actionMenuView.setVisibility(View.VISIBLE);
        } else {
            actionMenuView.setVisibility(View.VISIBLE);
            downloadModeGroup.check(R.id.advance);
            quickDownloadView.setVisibility(View.GONE);
            advanceDownloadView.setVisibility(View.VISIBLE);
        }

        // Choosing a mode saves it (0 quick, 1 advanced), shows the matching alert and switches
        // panels. It does not restart a download already shown; the new mode applies to the next
        // request.
        downloadModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.quick:
                        AppPreferences.getInstance(ReceiveShareIntent.this).setServiceDownloadingMode(0);
                        findViewById(R.id.quickSettingAlert).setVisibility(View.VISIBLE);
                        findViewById(R.id.advanceSettingAlert).setVisibility(View.GONE);
                        quickDownloadView.setVisibility(View.VISIBLE);
                        advanceDownloadView.setVisibility(View.GONE);
                        break;
                    case R.id.advance:
                        AppPreferences.getInstance(ReceiveShareIntent.this).setServiceDownloadingMode(1);
                        findViewById(R.id.advanceSettingAlert).setVisibility(View.VISIBLE);
                        findViewById(R.id.quickSettingAlert).setVisibility(View.GONE);
                        quickDownloadView.setVisibility(View.GONE);
                        advanceDownloadView.setVisibility(View.VISIBLE);
                        break;
                }
            }

        });


        // The 10-second minimum fetch interval lets remote values be refetched often;
        // setConfigSettingsAsync applies it in the background.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new
                FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(10L);
        FirebaseRemoteConfigSettings remoteConfigSettings = configSettings
                .build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // Only ACTION_SEND with type text/plain starts the flow. Any other launch leaves the
        // initial panels on screen.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedIntent(intent);
            }
        }

        // Looked up after handleSharedIntent; the request callbacks are the only code that uses
        // them.
        loaderView = findViewById(R.id.loader);
        failedView = findViewById(R.id.failed);

        // On API 23 through 28, the click goes through startDownload(true) for the permission
        // check and delay. On other levels it plays the finish animation, hides the button and
        // queues the download at once.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Until fetchMedia has read the post there is nothing to download.
                if (isVideo == null) return;
                Bundle itemSelection;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    final AnimatedVectorDrawableCompat animatedVectorDrawableCompat2 = AnimatedVectorDrawableCompat.create(ReceiveShareIntent.this, R.drawable.home_downloading_finish);
                    mainImage.setImageDrawable(animatedVectorDrawableCompat2);
                    // 60-pixel padding here, against 80 in startDownload, because this path shows
                    // only the finish animation.
                    mainImage.setPadding(60, 60, 60, 60);
                    mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    animatedVectorDrawableCompat2.start();
                    // The preview disappears 700 ms later; the download button is already hidden,
                    // so the download cannot be queued twice.
                    mainImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainImage.setVisibility(View.GONE);
                        }
                    }, 700);
                    downloadButton.setVisibility(View.GONE);
                    Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
                    enqueueDownload(mediaUrl);
                } else {
                    startDownload(true);
                }

                // Logged right after the click on both paths, labelled by isVideo.
                if (!isVideo) {
                    itemSelection = new Bundle();
                    itemSelection.putString("content_type", "InApp Advanced Photo");
                } else {
                    itemSelection = new Bundle();
                    itemSelection.putString("content_type", "InApp Advanced Video");
                }
                itemSelection.putString("item_id", "1");
                analytics.logEvent("select_content", itemSelection);

            }
        });

        // Copies the stored hashtag string as plain text labelled "hashTags". If the clipboard
        // service is unavailable it returns without a toast; with no hashtags it shows "no tags
        // found".
        copyHashtagsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hashtags != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("hashTags", hashtags);
                    if (clipboard == null)
                        return;
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(appContext, getResources().getString(R.string.tagscopied), Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(appContext, getResources().getString(R.string.notagsfound), Toast.LENGTH_SHORT).show();
            }
        });

        // Writes the bitmap to cache/images/image.png, overwriting the previous file, and offers
        // it only to the Instagram app. The authority must match the FileProvider declared for
        // this app, and the read grant lets the receiving app open the content URI. The event is
        // logged even for videos, or before the preview has loaded, where nothing is shared.
        repostButton.setOnClickListener(new View.OnClickListener() {
            // Runs only when a preview bitmap exists and the post is not a video. Albums never
            // reach here because the button is hidden for them.
            public void onClick(View v) {
                if (mediaBitmap != null && !isVideo) {
                    try {
                        File cachePath = new File(hostActivity.getApplication().getCacheDir(), "images");
                        // The images folder under the cache directory must exist before the stream
                        // opens; mkdirs does nothing if it already exists.
                        cachePath.mkdirs();
                        // Quality 100 is ignored for PNG, which is lossless, so the whole bitmap
                        // is written.
                        FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                        mediaBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File imagePath = new File(hostActivity.getApplication().getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    // The file URI comes from the same cache path written above, even if writing
                    // failed and an older image.png remains.
                    Uri contentUri = FileProvider.getUriForFile(appContext, "net.selbezo.android.fileprovider", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The MIME type comes from the content resolver for the provider's URI.
                        shareIntent.setDataAndType(contentUri, hostActivity.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // Setting the package limits the chooser to the one app with that package
                        // name.
                        shareIntent.setPackage("com.instagram.android");
                        Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.repostwithoutDownload));
                        // NEW_TASK starts the chooser in a task of its own.
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);

                    }
                }
                Bundle itemSelection = new Bundle();
                itemSelection.putString("content_type", "InApp Repost");
                itemSelection.putString("item_id", "1");
                analytics.logEvent("select_content", itemSelection);


            }
        });

        // Same cache write and content URI as repost, but with no package set, so the chooser
        // offers every app that accepts the image. The analytics event is logged even when nothing
        // is shared.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaBitmap != null && !isVideo) {
                    try {
                        File cachePath = new File(hostActivity.getApplication().getCacheDir(), "images");
                        cachePath.mkdirs();
                        FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                        mediaBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File imagePath = new File(hostActivity.getApplication().getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    Uri contentUri = FileProvider.getUriForFile(appContext, "net.selbezo.android.fileprovider", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(contentUri, hostActivity.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                        Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.shareWithoutDownld));
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);

                    }
                }
                Bundle itemSelection = new Bundle();
                itemSelection.putString("content_type", "InApp Share");
                itemSelection.putString("item_id", "1");
                analytics.logEvent("select_content", itemSelection);

            }
        });

        // Opens the login screen shown by the error panel; this activity stays on the back stack.
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReceiveShareIntent.this, InstaLogin.class);
                startActivity(intent);
            }
        });
        // Asks again with the same code 786, so a grant resumes the download through
        // onRequestPermissionsResult. Below API 23 the click does nothing.
        givePermissionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ReceiveShareIntent.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
                }
            }
        });
        // Leaves the no-permission panel by closing this activity without downloading.
        notNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Runs at the end of every setupViews call, after the share has been handled.
        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.checkForUpdate(this);
    }
}
