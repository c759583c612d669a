/*
 * Launches SplashPage under varied conditions and checks which screen it starts next and what it
 * writes to prefs(). The conditions are the privacy link, the sign-in extra, purchases set on
 * BillingClient, remote config answers given through announce, and a missing network. The last
 * test drives NewUpdate on its own, once as an optional update and once as a forced one.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppRun {

    /**
     * The class is set on the caller's intent, so callers pass only extras. networkAvailable is
     * called after start, once the activity exists.
     */
    private SplashPage launch(Intent intent) {
        SplashPage splash = start(SplashPage.class, intent.setClass(app, SplashPage.class));
        networkAvailable();
        return splash;
    }

    @Test
    public void privacyLinkAndSignInExtra() {
        SplashPage splash = launch(new Intent());
        // Called directly with a null View, as a click handler would be. Opening the privacy page
        // doesn't stop the splash: it still finishes and starts Dashboard.
        splash.openPrivacy(null);
        assertTrue(visibleTexts(follow(PrivacyPolicy.class).getWindow().getDecorView()).contains("Privacy policy"));
        waitFor(splash::isFinishing);
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());

        // The open_activity extra "signin" sends the splash to InstaLogin instead. Settling and
        // then finding no further start shows that Dashboard is not started as well.
        launch(new Intent().putExtra("open_activity", "signin"));
        assertEquals(InstaLogin.class.getName(), nextStarted().getComponent().getClassName());
        settle(500);
        assertEquals(null, nextStarted());
    }

    @Test
    public void billingAnswers() {
        // Two purchased items are set. After launch the remove_ads setting is stored, remove_ads
        // stays listed and acknowledged, and buy_me_a_coffee no longer appears, leaving a list of
        // one.
        BillingClient.setTestPurchases(new Purchase("buy_me_a_coffee", Purchase.PurchaseState.PURCHASED),
                new Purchase("remove_ads", Purchase.PurchaseState.PURCHASED));
        launch(new Intent());
        waitFor(() -> prefs().getRemoveAdsSetting().equals("remove_ads"));
        Purchase kept = new BillingClient().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
        assertEquals("remove_ads", kept.getSku());
        assertTrue(kept.isAcknowledged());
        assertEquals(1, new BillingClient().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

        // A pending remove_ads purchase leaves the setting as the text "null", not a null
        // reference.
        BillingClient.setTestPurchases(new Purchase("remove_ads", Purchase.PurchaseState.PENDING));
        launch(new Intent());
        waitFor(() -> prefs().getRemoveAdsSetting().equals("null"));
    }

    @Test
    public void remoteConfigAnswers() throws Exception {
        // This answer makes the splash start NewUpdate with its message, link and force flag. It
        // also stores version code 20, the update action and the Instagram page URL.
        announce("{\"instagram_page\":\"https://www.instagram.com/selbezo/\",\"current_version_code\":20,"
                + "\"isForceUpdate\":true,\"message\":\"Faster stories\",\"updateLink\":\"https://example.org/app\"}");
        SplashPage splash = launch(new Intent());
        waitFor(splash::isFinishing);
        Intent update = nextStarted();
        assertEquals(NewUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals("Faster stories", update.getStringExtra("message"));
        assertEquals("https://example.org/app", update.getStringExtra("updateLink"));
        assertTrue(update.getBooleanExtra("isForceUpdate", false));
        assertEquals(20, prefs().getVersionCode());
        assertTrue(prefs().getAppUpdateAction());
        assertEquals("https://www.instagram.com/selbezo/", prefs().getInstagramPageUrl());

        // Two failing answers, each falling back to Dashboard: a body that isn't JSON, and, for
        // the null entry, a server property pointing at a missing file.
        for (String server : new String[]{"not json", null}) {
            if (server == null) {
                System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, "/nonexistent/remote-config.json");
            } else {
                announce(server);
            }
            SplashPage next = launch(new Intent());
            waitFor(next::isFinishing);
            assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    /**
     * The original NetworkInfo is kept so the retry finds a network again. While the active
     * network is null, the splash shows an AlertDialog whose positive button retries and then goes
     * on to Dashboard.
     */
    @Test
    @Config(sdk = 28)
    public void retriesUntilConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashPage splash = start(SplashPage.class, new Intent(app, SplashPage.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineLaunchSaysSoAndGoesOnOnceConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        SplashPage splash = start(SplashPage.class, new Intent(app, SplashPage.class));
        assertEquals("No Internet Connection Found!", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        networkAvailable();
        waitFor(splash::isFinishing);
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void updateScreenButtons() {
        // An optional update: the "not now" button leads to Dashboard, and "update now" opens the
        // link with ACTION_VIEW and finishes the screen.
        Intent optional = new Intent(app, NewUpdate.class).putExtra("message", "Faster stories")
                .putExtra("updateLink", "https://example.org/app").putExtra("isForceUpdate", false);
        NewUpdate update = start(NewUpdate.class, optional);
        assertEquals("Faster stories", ((TextView) update.findViewById(R.id.updateMessage)).getText().toString());
        update.findViewById(R.id.nowNowButton).performClick();
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        update.findViewById(R.id.updateNow).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/app", link.getDataString());
        assertTrue(update.isFinishing());

        // The same intent is reused with isForceUpdate set to true. A forced update hides the "not
        // now" button, and the screen stays open.
        NewUpdate forced = start(NewUpdate.class, optional.putExtra("isForceUpdate", true));
        assertEquals(View.GONE, forced.findViewById(R.id.nowNowButton).getVisibility());
        assertFalse(forced.isFinishing());
    }
}
