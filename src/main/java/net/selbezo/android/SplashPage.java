/*
 * Shows a splash screen that waits for an internet connection and then runs two independent jobs.
 * One connects to Google Play Billing to restore the remove-ads entitlement into AppPreferences,
 * consume donation purchases and call AppSetup.configure. The other fetches a Firebase Remote
 * Config JSON that routes the user to either an update screen or the dashboard. The path is
 * onCreate, then checkConnection, then initialize, with results arriving in asynchronous
 * callbacks. billingClient is shared with consumePurchase, and networkCallback is shared with
 * onDestroy.
 */
package net.selbezo.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

import org.json.JSONObject;

public class SplashPage extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built in initialize and reused by consumePurchase and the acknowledge call, so neither may
     * run before initialize has set it.
     */
    private BillingClient billingClient;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Read only in onWindowFocusChanged to decide whether a focus gain reaches the superclass.
     */
    private boolean handled = false;
    /**
     * Non-null only while a registered callback is still waiting for a network; onAvailable and
     * the registration fallback clear it, so onDestroy unregisters only a pending one.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created; the
        // flags let the layout extend under the status and navigation bars.
        setTheme(R.style.AppSplashTheme);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_page);
        checkConnection();
    }

    private void openDashboard() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus loss is never passed to the superclass; focus gain is passed only while handled is
        // false.
        if (hasFocus) {
            if (!handled)
                super.onWindowFocusChanged(hasFocus);
        }
    }

    private void checkConnection() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 29 the code waits on a default-network callback; older versions make a one-shot
        // NetworkInfo check and offer a retry dialog.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override public void onAvailable(@NonNull Network network) {
                        // initialize runs first, and unregistering right after ensures later
                        // network changes do not start billing and Remote Config a second time.
                        initialize();
                        connectivityManager.unregisterNetworkCallback(this);
                        networkCallback = null;
                    }
                    @Override public void onLost(@NonNull Network network) {
                        Toast.makeText(getApplicationContext(), "Internet Connection Lost!", Toast.LENGTH_LONG).show();
                    }
                    @Override public void onUnavailable() {
                        Toast.makeText(getApplicationContext(), "No Internet Connection Found!", Toast.LENGTH_LONG).show();
                    }
                };
                // A default-network callback gets onAvailable soon after registration when a
                // network already exists, so an online device proceeds at once.
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                // The default network callback never reports that there is no network at all.
                if (connectivityManager.getActiveNetwork() == null) networkCallback.onUnavailable();
            } catch (Exception ignored) {
                // If registration throws, the screen proceeds as if connected rather than waiting
                // forever.
                networkCallback = null;
                initialize();
            }
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // activeNetwork is null when there is no default network, so the null test must come
            // first.
            boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
            if (isConnected) {
                initialize();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashPage.this);
                builder.setTitle(getResources().getString(R.string.network_error_title));
                // A non-cancelable dialog leaves Retry as the only way out.
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.network_error_message));
                builder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reruns the whole check, so if the device is still offline a fresh
                        // dialog appears.
                        checkConnection();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Left before any network came: the callback goes with the screen.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }

    public void openPrivacy(View view) {
        startActivity(new Intent(this, PrivacyPolicy.class));
    }

    /**
     * Billing setup and the Remote Config fetch start together and neither waits for the other, so
     * AppSetup.configure and the dashboard launch can happen in either order.
     */
    public void initialize() {
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A lost billing connection is treated as having no remove-ads entitlement.
                AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                AppSetup.configure(SplashPage.this);
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On a non-OK setup result nothing is stored, and AppSetup.configure is not called
                // from this callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only in-app purchases are queried; the result comes back synchronously from
                    // the client.
                    Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    try {
                        // An empty list goes to the else branch, and any exception goes to the
                        // catch; both store "null" and configure.
                        if (!purchaseResult.getPurchasesList().isEmpty() && purchaseResult.getPurchasesList() != null) {
                            for (Purchase purchase : purchaseResult.getPurchasesList()) {
                                String sku = purchase.getSku();
                                // Donation products are consumed so they can be bought again, and
                                // continue skips the configure call at the loop's end for them.
                                if ("buy_me_a_coffee".equals(sku) || "buy_me_lunch".equals(sku) || "pay_my_internet_bill".equals(sku)) {
                                    consumePurchase(purchase);
                                    continue;
                                } else if ("remove_ads".equals(sku)) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (!purchase.isAcknowledged()) {
                                            // Google Play refunds purchases that are not
                                            // acknowledged within three days, so an owned,
                                            // unacknowledged remove_ads purchase is acknowledged
                                            // here.
                                            AcknowledgePurchaseParams.Builder acknowledgeParams = AcknowledgePurchaseParams.newBuilder();
                                            acknowledgeParams.setPurchaseToken(purchase.getPurchaseToken());
                                            AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeParams.build();
                                            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                                // The acknowledge result is ignored, so the
                                                // entitlement below is stored without waiting for
                                                // it.
                                                @Override public void onAcknowledgePurchaseResponse(BillingResult billingResult) { }
                                            };
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                                        }
                                        // Each purchase writes the setting again, so with several
                                        // purchases the value from the last one processed remains.
                                        AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("remove_ads");
                                        continue;
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                        // A pending payment grants nothing until it completes.
                                        AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                        AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                                    } else {
                                        // Any other state is consumed and the entitlement cleared.
                                        consumePurchase(purchase);
                                        AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                                    }
                                } else {
                                    AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                                }
                                // Runs once for each purchase that reaches it, so configure may
                                // run several times in one launch.
                                AppSetup.configure(SplashPage.this);
                            }
                        } else {
                            AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                            AppSetup.configure(SplashPage.this);
                        }
                    } catch (Exception ex) {
                        AppPreferences.getInstance(SplashPage.this).setRemoveAdsSetting("null");
                        AppSetup.configure(SplashPage.this);
                    }
                }
            }
        });
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A five-second minimum interval means almost every launch fetches fresh values instead of
        // reusing cached ones.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(5L)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);
        final Intent intent = getIntent();
        // With an open_activity extra, the fetch and routing are skipped; only "signin" opens
        // InstaLogin, and the splash stays in the back stack.
        if (intent.hasExtra("open_activity")) {
            if (intent.getStringExtra("open_activity").equals("signin")) {
                startActivity(new Intent(getApplicationContext(), InstaLogin.class));
            }
        } else {
            // Passing the activity ties the listener to its lifecycle, so it is removed when the
            // activity stops and the callback does not fire after the screen is left.
            remoteConfig.fetchAndActivate().addOnCompleteListener(SplashPage.this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (!task.isSuccessful()) {
                        // A failed fetch still opens the dashboard, using whatever preferences
                        // earlier runs saved.
                        openDashboard();
                    } else {
                        try {
                            // The JSON must hold instagram_page, current_version_code,
                            // isForceUpdate, message and updateLink; a missing key throws into the
                            // catch below.
                            JSONObject jsonObject = new JSONObject(remoteConfig.getString("selbezo_setup_build_18"));
                            AppPreferences.getInstance(SplashPage.this).setInstagramPageUrl(jsonObject.getString("instagram_page"));
                            // A remote version code above this build's (18) means an update is available
                            if (jsonObject.getInt("current_version_code") > 18) {
                                AppPreferences.getInstance(SplashPage.this).setVersionCode(jsonObject.getInt("current_version_code"));
                                Intent newUpdateIntent = new Intent(SplashPage.this, NewUpdate.class);
                                // The force flag is both stored in preferences and passed as an
                                // extra, so the update screen and later screens both see it.
                                if (jsonObject.getBoolean("isForceUpdate")) {
                                    AppPreferences.getInstance(SplashPage.this).setAppUpdateAction(true);
                                } else {
                                    AppPreferences.getInstance(SplashPage.this).setAppUpdateAction(false);
                                }
                                newUpdateIntent.putExtra("message", jsonObject.getString("message"));
                                newUpdateIntent.putExtra("isForceUpdate", jsonObject.getBoolean("isForceUpdate"));
                                newUpdateIntent.putExtra("updateLink", jsonObject.getString("updateLink"));
                                startActivity(newUpdateIntent);
                                // The splash is finished so Back from the update screen does not
                                // return here.
                                finish();
                            } else {
                                // With no newer version, this build's own code is stored.
                                AppPreferences.getInstance(SplashPage.this).setVersionCode(18);
                                openDashboard();
                            }
                        } catch (Exception ex) {
                            // Malformed JSON or a missing key falls back to the dashboard, though
                            // the Instagram URL may already have been saved by then.
                            openDashboard();
                        }
                    }
                }
            });
        }
    }

    /**
     * Required by the listener the client is built with; purchase updates arriving here are
     * ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }

    /**
     * Consumes the purchase by its token through the shared client and ignores the result, so a
     * failed consume is only retried on the next launch's query.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) { }
        };
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams1 = consumeParams.build();
        billingClient.consumeAsync(consumeParams1, consumeResponseListener);
    }
}
