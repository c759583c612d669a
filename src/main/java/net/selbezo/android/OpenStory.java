/*
 * Shows one story item from intent extras: a preview picture fetched through the shared Volley
 * queue, plus buttons to download, share, repost or play it. handleIntent reads the preview URL,
 * the media URL and the media type, sets up the photo or video controls and starts the preview
 * load. Share and repost later write the preview bitmap to the cache. Downloads go to the system
 * DownloadManager. On API 23 to 28 they wait for the storage permission, which is requested with
 * code 786 and completed in onRequestPermissionsResult. Each action logs a SELECT_CONTENT
 * analytics event, and a native banner ad is loaded unless the remove-ads preference is set.
 */
package net.selbezo.android;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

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

public class OpenStory extends AppCompatActivity {
    /**
     * URL of the preview picture, taken from the display_picture extra; loadImage fetches it.
     */
    private String displayPicture;
    /**
     * URL of the media itself, used as the download source and as the video link for playback.
     */
    private String downloadUrl;
    /**
     * Placeholder over the ad area; hidden once the ad loads or fails, or at once when ads are
     * removed.
     */
    private View loadingView;

    private Context appContext;
    private Activity activity;
    private ImageView imageView;
    /**
     * Preview bitmap from loadImage; it stays null until the response arrives, and share and
     * repost do nothing while it is null.
     */
    private Bitmap bitmap;

    /**
     * Spinner shown while the preview loads; both the success and the failure callback hide it.
     */
    private View loaderView;
    /**
     * Shown by onRequestPermissionsResult when access is granted and hidden when it is denied,
     * taking turns with noPermissionView.
     */
    private View advanceDownloadView;
    private View noPermissionView;
    private View playIcon;
    /**
     * False only for media_type 1; set by handleIntent and read to pick the analytics label and to
     * block share and repost for videos.
     */
    private Boolean isVideo;
    private Button playButton,downloadButton, repostButton, shareButton,notNowButton,givePermissionButton;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adContainer;
    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;

    private Boolean permissionGranted = false;
    private Boolean buttonClicked = false;

    /**
     * Fetches the picture through the shared Volley queue. Max width and height of 0 mean no
     * downscaling, and a null config decodes with the default. On failure the loader gives way to
     * the failed view.
     */
    private void loadImage(String url) {
        // request the display picture as a bitmap
        ImageRequest imgReq = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Kept in the field so the share and repost handlers can write it to the cache
                // later.
                bitmap = response;
                imageView.setImageBitmap(bitmap);
                loaderView.setVisibility(View.GONE);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loaderView.setVisibility(View.GONE);
                findViewById(R.id.failed).setVisibility(View.VISIBLE);
            }
        });

        RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(imgReq);
    }

    /**
     * Enqueues a download of url with the system DownloadManager and returns at once. The transfer
     * runs in the system service, not in this activity, and a notification shows while it runs and
     * after it completes. The activity argument supplies both the title string and the system
     * service, and the method is static so other classes in the package can call it with their own
     * activity.
     */
    static void downloadFile(Activity activity, String url)  {
        final Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Either Wi-Fi or mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(activity.getResources().getString(R.string.app_name));
        request.setVisibleInDownloadsUi(true);
        // Saved as Download/Selbezo/selbezo_<last path segment>, so ".../abc.jpg?x=1"
        // becomes "Download/Selbezo/selbezo_abc.jpg" because the query is not part of the
        // segment. PhotosFragment lists this folder back.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
            "Selbezo/selbezo_" + uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept, so this code does not follow the progress or the
        // outcome.
        downloadManager.enqueue(request);
    }

    /**
     * Downloads straight away when WRITE_EXTERNAL_STORAGE is held. Otherwise it only asks for the
     * permission with code 786 and returns, and onRequestPermissionsResult starts the download if
     * the user grants it. The download button uses this on API 23 to 28.
     */
    private void startDownloadWithPermission(){
         if(ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
             // requestPermissions exists on Activity only from API 23, hence the guard.
             if(Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
             }
         }else {
             playIcon.setVisibility(View.GONE);
             // Swaps the preview for the download-finished animation, drawn inset by 60 px on each
             // side and centred without cropping.
             AnimatedVectorDrawableCompat drawableAni = AnimatedVectorDrawableCompat.create(this, R.drawable.home_downloading_finish);
             imageView.setImageDrawable(drawableAni);
             imageView.setPadding(60,60,60,60);
             imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
             drawableAni.start();
             downloadButton.setVisibility(View.GONE);
             // After 1500 ms the image view is hidden altogether, so the animation shows for that
             // long.
             imageView.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     imageView.setVisibility(View.GONE);
                 }
             }, 1500);
             Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
             downloadFile(activity, downloadUrl);
         }
    }

    /**
     * Loads a native banner ad with the placement id from openStoryNativeBanner and, once it has
     * loaded, renders it with the HEIGHT_120 template into the adView container. The loading
     * placeholder is hidden on load and on error alike, so it does not stay once the ad request
     * ends.
     */
    private void loadNativeAd(){
        adContainer = (LinearLayout) findViewById(R.id.adView);
        nativeBannerAd = new NativeBannerAd(appContext, getResources().getString(R.string.openStoryNativeBanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeBannerAdView.render(appContext, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                adContainer.addView(adView);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Copies the extras into fields and configures the screen for a photo or a video. It must run
     * after onCreate has looked up the buttons, since it sets their text and visibility, and it
     * ends by starting the preview load.
     */
    void handleIntent(Intent intent) {
        displayPicture =  intent.getStringExtra("display_picture");
        // Turns HTML-escaped ampersands back into plain ones so query parameters survive, e.g.
        // "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        downloadUrl = intent.getStringExtra("download_url").replace("&amp;", "&");

        // A missing media_type reads as 0, so anything but 1 is treated as a video; for example
        // media_type 2, or no extra at all, takes the video branch.
        Integer mediaType = intent.getIntExtra("media_type",0);
        if(mediaType == 1) {
            isVideo = false;
            downloadButton.setText(getResources().getString(R.string.downloadPhoto));
        }else{
            isVideo = true;
            // Share and repost are hidden for videos because those handlers only send the preview
            // bitmap of a photo.
            repostButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            downloadButton.setText(getResources().getString(R.string.downloadVideo));
            playButton.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
        }
        // The preview is loaded for photos and videos alike.
        reloadImage();
    }

    /**
     * The toolbar's close icon acts as the back button, and the event is reported as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_story);
        activity = OpenStory.this;
        appContext = getApplicationContext();
        loadingView = findViewById(R.id.loading);
        AppPreferences appPreferences = AppPreferences.getInstance(OpenStory.this);
        // The "remove_ads" preference value skips loading the ad entirely.
        if(appPreferences.getRemoveAdsSetting().equals("remove_ads")){
            loadingView.setVisibility(View.GONE);
        }else {
            loadNativeAd();
        }
        analytics = FirebaseAnalytics.getInstance(OpenStory.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows only the close drawable as its up indicator, with no title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_title_24dp);
        }
        Intent intent = getIntent();

        imageView = (ImageView) findViewById(R.id.imageView);
        advanceDownloadView = findViewById(R.id.advanceDownload);
        noPermissionView = findViewById(R.id.noPermission);
        playIcon = findViewById(R.id.playicon);
        downloadButton = (Button) findViewById(R.id.downloadButton);
        repostButton = (Button) findViewById(R.id.repost);
        shareButton = (Button) findViewById(R.id.share);
        ProgressBar progressBar =  (ProgressBar) findViewById(R.id.progressBar3);
        ImageView loadingImageView =  (ImageView) findViewById(R.id.loadingImage);
        ImageView failedImageView =  (ImageView) findViewById(R.id.failedicon);
        TextView accountTextView =  (TextView) findViewById(R.id.accountUsername);
        TextView loadingTextView =  (TextView) findViewById(R.id.loadingText1);
        playButton = (Button) findViewById(R.id.playvideo);
        notNowButton = (Button) findViewById(R.id.notNow);
        givePermissionButton = (Button) findViewById(R.id.givePermission);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Only settings are applied here: remote values may be refetched at most every 10 seconds.
        configSettings.setMinimumFetchIntervalInSeconds(10);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        // An intent without display_picture closes the screen instead of showing it.
        if(intent.hasExtra("display_picture")) {
            handleIntent(intent);
        } else {
            finish();
        }
        loaderView = findViewById(R.id.loader);
        final View failedView = findViewById(R.id.failed);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 29 and up, and API below 23, download at once without a runtime permission
                // request, while API 23 to 28 go through startDownloadWithPermission. For example,
                // API 30 and API 22 download directly, while API 26 may prompt first.
                if(Build.VERSION.SDK_INT >= 29 || Build.VERSION.SDK_INT < 23){
                            playIcon.setVisibility(View.GONE);
                            AnimatedVectorDrawableCompat drawableAni = AnimatedVectorDrawableCompat.create(OpenStory.this, R.drawable.home_downloading_finish);
                            imageView.setImageDrawable(drawableAni);
                            imageView.setPadding(60, 60, 60, 60);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            drawableAni.start();
                            downloadButton.setVisibility(View.GONE);
                            imageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                }
                            }, 1500);
                            Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
                            downloadFile(activity, downloadUrl);
                }else {
                    startDownloadWithPermission();
                }

                // The event is logged on every tap, whichever path ran and whether or not the
                // download started. It is labelled photo or video from isVideo.
                Bundle bundle = new Bundle();
                if(!isVideo){
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Story Download Photo");
                } else {
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Story Download Video");
                }
                // Every event in this class uses the same item id "3", so only the content type
                // tells them apart.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the bitmap to cache/images/image.png, and every call overwrites that one
                // file; nothing happens before the preview has loaded. The authority passed to
                // getUriForFile must match the FileProvider declared for the app, or it throws.
                if(bitmap != null && !isVideo) {
                    try {
                        File file = new File(activity.getApplication().getCacheDir(), "images");
                        file.mkdirs();
                        FileOutputStream stream = new FileOutputStream(file + "/image.png");
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File imagePath = new File(activity.getApplication().getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    Uri contentUri = androidx.core.content.FileProvider.getUriForFile(appContext, "net.selbezo.android.fileprovider", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The receiving app gets read access to this URI, because it cannot
                        // otherwise open a file in this app's cache.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The MIME type is looked up from the provider for the content URI, so the
                        // image.png name yields image/png.
                        shareIntent.setDataAndType(contentUri, activity.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // Restricted to one target package, so the chooser offers only that app,
                        // and it lists none if that package is absent.
                        shareIntent.setPackage("com.instagram.android");
                        Intent intent = Intent.createChooser(shareIntent, getResources().getString(R.string.repostwithoutDownload));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // Logged on every tap, even when no bitmap was ready or the item is a video.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "InApp Story Repost");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Follows the same cache-file and provider steps as repost, but the chooser is not tied to
        // one package, so any app that takes ACTION_SEND with a stream can receive the image. Both
        // handlers write the same image.png, so each call overwrites the file the other one wrote.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bitmap != null && !isVideo) {
                    try {
                        File file = new File(activity.getApplication().getCacheDir(), "images");
                        file.mkdirs();
                        FileOutputStream stream = new FileOutputStream(file + "/image.png");
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File imagePath = new File(activity.getApplication().getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    Uri contentUri = androidx.core.content.FileProvider.getUriForFile(appContext, "net.selbezo.android.fileprovider", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(contentUri, activity.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        Intent intent = Intent.createChooser(shareIntent, getResources().getString(R.string.shareWithoutDownld));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "InApp Story Share");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Opens PlayStoryVideo with downloadUrl as the video_link extra.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playIntent = new Intent(OpenStory.this, PlayStoryVideo.class);
                playIntent.putExtra("video_link", downloadUrl);
                startActivity(playIntent);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Story Play Video");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // The play icon over the preview does the same as the play button and logs the same event.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playIntent = new Intent(OpenStory.this, PlayStoryVideo.class);
                playIntent.putExtra("video_link", downloadUrl);
                startActivity(playIntent);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Story Play Video");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Opens InstaLogin; this screen does not wait for a result from it.
        View signInBtn = findViewById(R.id.signIn);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent instalogin = new Intent(OpenStory.this, InstaLogin.class);
                startActivity(instalogin);
            }
        });

        // Requests with the same code 786 as startDownloadWithPermission, so the answer lands in
        // the same branch of onRequestPermissionsResult and starts the download on a grant.
        givePermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
                }
            }
        });
        // Closes this screen without downloading.
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Handles code 786 from either request site. On a grant it swaps the no-permission view for
     * the advanceDownload view, plays the download animation and enqueues the download; unlike the
     * other download paths, the preview view is not hidden after a delay. On a denial, or on an
     * empty result when the request is interrupted, it shows the no-permission view with its
     * give-permission and not-now buttons.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 786){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                permissionGranted = true;
                    noPermissionView.setVisibility(View.GONE);
                    advanceDownloadView.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    AnimatedVectorDrawableCompat drawableAni = AnimatedVectorDrawableCompat.create(this, R.drawable.home_downloading_finish);
                    imageView.setImageDrawable(drawableAni);
                    imageView.setPadding(60, 60, 60, 60);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    drawableAni.start();
                    downloadButton.setVisibility(View.GONE);
                    Toast.makeText(appContext, getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
                    downloadFile(activity, downloadUrl);
            }else{
                permissionGranted = false;
                    noPermissionView.setVisibility(View.VISIBLE);
                    advanceDownloadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queues a new preview request for displayPicture on each call; handleIntent calls it once.
     */
    public void reloadImage() {
        // Reloading fresh image
        loadImage(displayPicture);
    }
}
