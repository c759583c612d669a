/*
 * Base for the Robolectric suites. freshApp runs before each test and resets the process-wide
 * singletons by reflection, so each test builds them again against its own application. The
 * helpers drive the app the way the system and a user would: starting activities from intents,
 * following the activity the app asked for, and advancing the main looper until a condition holds.
 * They read results back from shadows of the DownloadManager, the view tree or a drawn bitmap.
 * Typical order: freshApp, start, then waitFor or settle before asserting.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.selbezo.android.model.Account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.instagram.InstagramServer;

/**
 * What every job's run shares: a fresh app (the singletons of the app and its libraries keep the
 * context of the test that made them), the Instagram stand-in answering, nothing bought, the
 * default remote config, and ways to let the app's asynchronous work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /** The session the stand-in's data knows, as Instagram's login page leaves it in the cookies. */
    static final String SESSION_COOKIES = "mid=Xq1; csrftoken=Tok3n; sessionid=5173922904%3AxSelbezoDemo; ds_user_id=101";

    protected Application app;

    @Before
    public void freshApp() throws Exception {
        // Robolectric makes a new application for each test, so this replaces the previous test's
        // app.
        app = RuntimeEnvironment.getApplication();
        // Started before anything the app builds can send a request.
        InstagramServer.start();
        // The old queue is stopped only if a previous test created one; calling getInstance
        // otherwise would create a queue just to stop it.
        if (getStatic(RequestManager.class, "instance") != null) {
            RequestManager.getInstance(app).getRequestQueue().stop();
        }
        // Clearing the static fields makes the next getInstance calls build a fresh RequestManager
        // and AppPreferences for this test's context.
        setStatic(RequestManager.class, "instance", null);
        setStatic(AppPreferences.class, "instance", null);
        // Drops Glide's singleton so that it is rebuilt for the new application.
        Glide.tearDown();
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        // No arguments means no purchases, so every test starts with ads on unless it sets its own
        // purchases.
        BillingClient.setTestPurchases();
        // Set again for every test, which undoes any announce from an earlier one.
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, "stubs/remote-config.json");
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class. setAccessible lifts the
        // private check, and the null target reads the static value.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Has the remote config server announce this value for the build's key. */
    static void announce(String value) throws Exception {
        // Each call writes a new temp file holding one JSON object with that single key; for
        // example, announce("x") writes {"selbezo_setup_build_18":"x"}. Pointing the property at
        // this file replaces the default for the rest of the test.
        File server = File.createTempFile("remote-config", ".json");
        Files.write(server.toPath(), new JSONObject().put("selbezo_setup_build_18", value).toString().getBytes());
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, server.getPath());
    }

    static AppPreferences prefs() {
        // Always goes through the current application, so it gets the instance rebuilt after
        // freshApp's reset.
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves the account of the stand-in's known session, as a sign-in does. */
    static void signIn() {
        // The cookie carries the "Cookie: " prefix, as Account expects it to be stored.
        prefs().saveAccount(new Account(101L, "sunny.days", "Sunny Days", "Cookie: " + SESSION_COOKIES,
                "https://scontent.cdninstagram.com/v/t51/avatar_sunny.png", "Tok3n"));
    }

    /** Lets the main thread run, its clock moving on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit. On timeout, the text of the last toast goes into the
        // failure to show what the app last reported.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            // Each round moves the looper clock 50 ms and runs whatever fell due. It then sleeps 5
            // ms so background threads, such as network responses, can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits on real time, not the looper clock. For example, settle(500) keeps pumping in 50 ms
     * looper steps until half a second of wall time has passed, which can move the looper clock
     * much further.
     */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The system's part at launch: the default network becomes available. */
    void networkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callbacks are copied first, so one that registers or unregisters in onAvailable
        // doesn't change the list while it is being iterated.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // laid out and showing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Intent nextStarted() {
        // Each call takes the next intent off the shadow's queue, so a started activity can be
        // read only once.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for last, which must be of the given type. */
    <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        // The intent must name a component. The check compares class names and fails with both
        // names when the app started something else.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static Intent share(String text) {
        // The explicit class name sends the intent straight to ReceiveShareIntent, as if the user
        // had picked the app from a share sheet.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(RuntimeEnvironment.getApplication(), ReceiveShareIntent.class.getName());
    }

    /** The DownloadManager requests so far, in order, as source URL -> destination. */
    List<String> downloads() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> requests = new ArrayList<>();
        // Request ids are probed upward from 0 until as many requests as the shadow counts have
        // been found. Ids with no request are skipped, so gaps in the numbering don't end the scan
        // early.
        for (long id = 0; requests.size() < shadowOf(manager).getRequestCount(); id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request == null) {
                continue;
            }
            // Each entry is the source URI, an arrow, and the destination file path.
            requests.add(shadowOf(request).getUri() + " -> " + shadowOf(request).getDestination().getPath());
        }
        return requests;
    }

    /** The texts a user sees on the screen. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A text counts only when it is non-empty and the view and all its ancestors are visible.
        // Hints are not read.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children of a hidden group are still visited, but their own isShown check fails, so
        // nothing hidden is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because its current width and height size the
        // bitmap; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Parent directories are created as needed. The path is relative to the test run's working
        // directory, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality argument, so 100 doesn't change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
