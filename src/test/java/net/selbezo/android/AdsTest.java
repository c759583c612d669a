/*
 * Two end-to-end runs on API 28 contrast the free path and the paid path. Without a purchase, the
 * photos ad slot stays visible and a download is held back. With the remove_ads purchase, the slot
 * is gone and the download goes out at once. Both tests use AppRun's helpers to start activities,
 * run the main looper and count DownloadManager requests.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Pre-Android-10, where the share screen's download button waits out the ad delay. */
@Config(sdk = 28)
public class AdsTest extends AppRun {

    /** Opens a photo in advanced mode, presses download, and counts the downloads after the given wait. */
    private int downloadsAfter(long millis) {
        // Granted up front so that pressing the button reaches the download path without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs().setServiceDownloadingMode(1);
        ReceiveShareIntent share = start(ReceiveShareIntent.class, share("https://www.instagram.com/p/B1sunrise/"));
        // The button is pressed only once the share screen's loader is gone, meaning the post's
        // data has arrived.
        waitFor(() -> share.findViewById(R.id.loader).getVisibility() == View.GONE);
        share.findViewById(R.id.downloadButton).performClick();
        // idleFor advances the paused main looper's clock, so delayed tasks due within the wait
        // run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return downloads().size();
    }

    private static int photosAdSlot(Dashboard dashboard) {
        // Switching to Downloads builds PhotosFragment. The container is only looked up after the
        // wait, because the fragment's view appears once the transaction has run.
        dashboard.findViewById(R.id.navigationDownloads).performClick();
        waitFor(() -> dashboard.findViewById(R.id.native_banner_ad_container) != null);
        return dashboard.findViewById(R.id.native_banner_ad_container).getVisibility();
    }

    @Test
    public void adSlotsGetNoFillAndTheDownloadWaits() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBar3).getVisibility());
        assertEquals(View.VISIBLE, photosAdSlot(dashboard));

        // After 2000 ms nothing has been requested, yet 1100 ms more brings exactly one download,
        // so the delay ends between 2000 and 3100 ms after the press.
        assertEquals(0, downloadsAfter(2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, downloads().size());
    }

    @Test
    public void boughtRemoveAdsDropsTheAdsAndTheDelay() {
        BillingClient.setTestPurchases(new Purchase("remove_ads", Purchase.PurchaseState.PURCHASED));
        start(SplashPage.class, new Intent());
        // The splash screen stores the purchase asynchronously, so the test waits for the stored
        // value before opening the dashboard.
        waitFor(() -> prefs().getRemoveAdsSetting().equals("remove_ads"));

        assertEquals(View.GONE, photosAdSlot(start(Dashboard.class, new Intent())));

        // One download within 200 ms shows that the press skips the ad delay.
        assertEquals(1, downloadsAfter(200));
    }
}
