/*
 * Signs a user in to Instagram inside a WebView and turns the resulting session into a saved
 * account. Each page start shows the loader, and a finished load on any page other than the home
 * page hides it. The first time a load finishes on the home page, the page's window._sharedData is
 * read through JavaScript. The viewer's id, username, full name and picture URL from it, plus the
 * cookie string and csrftoken, go into an Account passed to AppPreferences.saveAccount. WebView
 * cookies are then cleared and the app moves on to SplashPage with a login-success action; any
 * failure hides the loader and shows an error toast.
 */
package net.selbezo.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.selbezo.android.model.Account;

import org.json.JSONObject;

public class InstaLogin extends AppCompatActivity {

    private WebView webView;
    /**
     * Guards against onPageFinished firing more than once for the home page. It is set before the
     * asynchronous JavaScript call and never cleared here, so extraction runs at most once per
     * activity instance.
     */
    private Boolean loginInProgress = false;
    private View loader;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_login);
        // Cookies must be accepted so that the session cookie, including csrftoken, can be read
        // after login.
        CookieManager.getInstance().setAcceptCookie(true);
        webView = (WebView) findViewById(R.id.mWebview);
        loader = findViewById(R.id.loader);
        analytics = FirebaseAnalytics.getInstance(this);

        webView.loadUrl("https://www.instagram.com/accounts/login/");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the exact home-page URL counts as a finished login.
                if (url.equals("https://www.instagram.com/")) {
                    if (loginInProgress) {
                        return;
                    } else {
                        loginInProgress = true;
                        // evaluateJavascript returns the value as a JSON string on the main
                        // thread. If _sharedData is undefined the string is "null", and the
                        // JSONObject parse below throws into the catch.
                        view.evaluateJavascript("(function() { return window._sharedData; })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("method", "InstaLogin");
                                        // Logged before parsing, so the event is recorded even
                                        // when the attempt fails.
                                        analytics.logEvent("login", bundle);
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            // A missing config or viewer key throws JSONException,
                                            // which the catch turns into the error toast.
                                            JSONObject account = jsonObject.getJSONObject("config")
                                                    .getJSONObject("viewer");

                                            // Pull the csrftoken value out of the cookie string
                                            String cookie = CookieManager.getInstance().getCookie(view.getUrl());
                                            // Example: "a=1; csrftoken=abc; b=2" gives x just
                                            // after "csrftoken=" and y at the next ';' (or the
                                            // end, when it is the last cookie), so the token is
                                            // "abc". Without a csrftoken cookie it is empty.
                                            int x = cookie.indexOf("csrftoken=") + "csrftoken=".length();
                                            int y = cookie.indexOf(";", x);
                                            if (y < 0) y = cookie.length();

                                            String csrftoken = cookie.contains("csrftoken=") ? cookie.substring(x, y) : "";
                                            // An empty token is stored as the literal text "NULL".
                                            if (csrftoken == null || csrftoken.length() <= 0) csrftoken = "NULL";

                                            // The cookie is kept in header form, prefixed with
                                            // "Cookie: ".
                                            Account a = new Account(
                                                    account.getLong("id"),
                                                    account.getString("username"),
                                                    account.getString("full_name"),
                                                    "Cookie: " + cookie,
                                                    account.getString("profile_pic_url"),
                                                    csrftoken
                                            );
                                            AppPreferences.getInstance(getApplicationContext()).saveAccount(a);
                                            // Clears all WebView cookies once the account holds a
                                            // copy; the null argument means no completion
                                            // callback.
                                            CookieManager.getInstance().removeAllCookies(null);

                                            Intent intent = new Intent(InstaLogin.this, SplashPage.class);
                                            intent.putExtra("action", "loginsuccess");
                                            Toast.makeText(InstaLogin.this,
                                                    getResources().getString(R.string.account_loggedin),
                                                    Toast.LENGTH_LONG).show();
                                            startActivity(intent);
                                            // finishAffinity also closes the earlier activities of
                                            // this task, so pressing back from SplashPage does not
                                            // return to the login screens.
                                            finishAffinity();

                                        } catch (Exception e) {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.something_went_wrong_restart),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                } else {
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loader.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps every navigation inside this WebView rather than handing the link to
                // another app.
                view.loadUrl(request.getUrl().toString());
                return false;
            }
        });

    }
}
