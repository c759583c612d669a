/*
 * Drives the Instagram sign-in under Robolectric: a click on LoginActionNeed's button leads to
 * InstaLogin, whose WebView is given cookies, a finished home page and a script result, and the
 * tests then read back what prefs() saved. The cases cover a full sign-in followed by a tray load
 * that uses the saved session, where the csrf token is found among the cookies, and a page with no
 * viewer.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import net.selbezo.android.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppRun {

    /**
     * Shared data with viewer id "101"; the sign-in turns it into the Long 101 and copies username
     * and full_name into the account.
     */
    private static final String VIEWER = "{\"config\":{\"viewer\":{\"id\":\"101\",\"username\":\"sunny.days\",\"full_name\":\"Sunny Days\","
            + "\"profile_pic_url\":\"https://scontent.cdninstagram.com/v/t51/avatar_sunny.png\"}}}";

    /** Plays Instagram's login page: the session's cookies, the home page loaded, the script's answer. */
    private InstaLogin logIn(String sharedData) {
        return logIn(SESSION_COOKIES, sharedData);
    }

    /**
     * The order matters. The login URL is checked first. Cookies go into CookieManager before
     * onPageFinished, so the page-finished handling finds them. The script answer comes last,
     * because getLastEvaluatedJavascriptCallback only holds a callback once the client has
     * evaluated something.
     */
    private InstaLogin logIn(String cookies, String sharedData) {
        start(LoginActionNeed.class, new Intent()).findViewById(R.id.loginWithInsta).performClick();
        InstaLogin login = follow(InstaLogin.class);
        WebView webView = login.findViewById(R.id.mWebview);
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());
        // setCookie takes one cookie per call, so "sessionid=x; csrftoken=Tok3n" becomes two
        // calls.
        for (String cookie : cookies.split("; ")) {
            CookieManager.getInstance().setCookie("https://www.instagram.com/", cookie);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.instagram.com/");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(sharedData);
        return login;
    }

    @Test
    public void signInSavesTheViewerAndItsSession() {
        logIn(VIEWER);
        Account account = prefs().getAccount();
        assertEquals(Long.valueOf(101), account.getUserId());
        assertEquals("sunny.days", account.getUsername());
        assertEquals("Sunny Days", account.getName());
        assertEquals("Tok3n", account.getCsrfToken());
        // The whole cookie string is kept with a "Cookie: " prefix, and the WebView's own cookies
        // are cleared afterwards.
        assertEquals("Cookie: " + SESSION_COOKIES, account.getCookie());
        assertNull(CookieManager.getInstance().getCookie("https://www.instagram.com/"));
        assertEquals(app.getString(R.string.account_loggedin), ShadowToast.getTextOfLatestToast());
        assertEquals(SplashPage.class.getName(), nextStarted().getComponent().getClassName());

        // With the account saved, the story saver card leads to the list, whose tray needs the session.
        Dashboard dashboard = start(Dashboard.class, new Intent());
        dashboard.findViewById(R.id.storySaverCard).performClick();
        StoriesUsersList list = follow(StoriesUsersList.class);
        // The tray request runs with the session just saved, so once the loader is gone the
        // failure view must still be hidden.
        waitFor(() -> list.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.findViewById(R.id.failed).getVisibility());
    }

    @Test
    public void csrfTokenAsLastCookieOrAbsent() {
        // Each logIn overwrites the saved account. Without a csrftoken cookie the token is the
        // text "NULL", not a null reference.
        logIn("sessionid=5173922904%3AxSelbezoDemo; csrftoken=Tok3n", VIEWER);
        assertEquals("Tok3n", prefs().getAccount().getCsrfToken());
        logIn("mid=Xq1; sessionid=5173922904%3AxSelbezoDemo", VIEWER);
        assertEquals("NULL", prefs().getAccount().getCsrfToken());
    }

    @Test
    public void pageWithoutViewerShowsTheError() {
        // A null viewer shows the restart toast, hides the loader and saves nothing, so getUserId
        // stays at -1.
        InstaLogin login = logIn("{\"config\":{\"viewer\":null}}");
        assertEquals(app.getString(R.string.something_went_wrong_restart), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());
        assertEquals(Long.valueOf(-1), prefs().getAccount().getUserId());
    }
}
