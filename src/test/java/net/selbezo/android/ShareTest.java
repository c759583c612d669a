/*
 * Tests the screen that receives a shared link. In quick mode it downloads at once; in advanced
 * mode it shows the post with download, repost, share and hashtag buttons; error answers show a
 * failure panel. shareAndWait sets quick mode before starting and waits for the download count.
 * downloads() keeps growing through a test, so later calls pass a running total. Each entry reads
 * source URL, then " -> ", then the target path, which MEDIA and SAVED check.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppRun {

    private static final String MEDIA = "https://scontent.cdninstagram.com/v/t51/";
    private static final String SAVED = "/Download/Selbezo/selbezo_";

    /** Shares the link in quick mode and waits for its downloads. */
    private ReceiveShareIntent shareAndWait(String link, int downloads) {
        // Mode 0 is quick mode, as the quick button later confirms. It is set before the start so
        // the new screen sees it.
        prefs().setServiceDownloadingMode(0);
        ReceiveShareIntent share = start(ReceiveShareIntent.class, share(link));
        waitFor(() -> downloads().size() == downloads);
        return share;
    }

    private static String text(ReceiveShareIntent share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedPhotoDownloadsAtOnceInQuickMode() throws Exception {
        // The igshid query on the link is accepted, and the one photo is saved as
        // selbezo_sunrise.png.
        ReceiveShareIntent share = shareAndWait("https://www.instagram.com/p/B1sunrise/?igshid=1x2", 1);
        assertTrue(downloads().get(0).startsWith(MEDIA + "sunrise.png -> "));
        assertTrue(downloads().get(0).endsWith(SAVED + "sunrise.png"));
        assertEquals(app.getString(R.string.downloading_started), text(share, R.id.loadingText1));
        settle(1000);
        screenshot(share, "share");
    }

    @Test
    public void videoAlbumAndAdvancedMode() throws Exception {
        ReceiveShareIntent video = shareAndWait("https://www.instagram.com/tv/B2waves/", 1);
        assertTrue(downloads().get(0).startsWith(MEDIA + "waves.mp4 -> "));
        // A video hides repost, and copying hashtags from a post without tags only shows the
        // notagsfound toast.
        assertEquals(View.GONE, video.findViewById(R.id.repost).getVisibility());
        video.findViewById(R.id.copyHashtags).performClick();
        assertEquals(app.getString(R.string.notagsfound), ShadowToast.getTextOfLatestToast());

        // 3 is a running total: one from the video plus the album's two items, a png and an mp4,
        // listed in that order.
        shareAndWait("https://www.instagram.com/p/B3trail/", 3);
        assertTrue(downloads().get(1).startsWith(MEDIA + "trail1.png -> ") && downloads().get(1).endsWith(SAVED + "trail1.png"));
        assertTrue(downloads().get(2).startsWith(MEDIA + "trail2.mp4 -> ") && downloads().get(2).endsWith(SAVED + "trail2.mp4"));

        // Mode 1 is advanced: the screen shows the post but downloads nothing until asked, so the
        // count stays at 3.
        prefs().setServiceDownloadingMode(1);
        ReceiveShareIntent photo = start(ReceiveShareIntent.class, share("https://www.instagram.com/p/B1sunrise/"));
        waitFor(() -> photo.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.advanceDownload).getVisibility());
        assertEquals(3, downloads().size());

        photo.findViewById(R.id.copyHashtags).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied hashtags are each followed by a space, including the last one.
        assertEquals("#sunrise #sea ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        photo.findViewById(R.id.repost).performClick();
        Intent repost = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());
        Uri image = repost.getParcelableExtra(Intent.EXTRA_STREAM);
        // Repost writes the image to images/image.png under the cache folder and passes it through
        // the package's FileProvider content URI, typed image/png.
        assertEquals("content://net.selbezo.android.fileprovider/images/image.png", image.toString());
        assertEquals("image/png", repost.getType());
        assertTrue(new File(app.getCacheDir(), "images/image.png").length() > 0);
        photo.findViewById(R.id.share).performClick();
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share reuses the same URI but names no target package, so any app can take it.
        assertEquals(null, shared.getPackage());
        assertEquals(image, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals(app.getString(R.string.downloadPhoto), ((Button) photo.findViewById(R.id.downloadButton)).getText().toString());
        // The photo download button adds a fourth entry, saved under the same sunrise file name.
        photo.findViewById(R.id.downloadButton).performClick();
        assertEquals(4, downloads().size());
        assertTrue(downloads().get(3).endsWith(SAVED + "sunrise.png"));

        // quick and advance switch the stored mode and the visible panel, and choosing advanced
        // also shows the settings alert.
        photo.findViewById(R.id.quick).performClick();
        assertEquals(0, prefs().getServiceDownloadingMode());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.quickDownload).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.advanceDownload).getVisibility());
        photo.findViewById(R.id.advance).performClick();
        assertEquals(1, prefs().getServiceDownloadingMode());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.advanceSettingAlert).getVisibility());
    }

    private ReceiveShareIntent failure(String shortcode) {
        // Waits for the failure panel and checks that the quick panel stays hidden.
        ReceiveShareIntent share = start(ReceiveShareIntent.class, share("https://www.instagram.com/p/" + shortcode + "/"));
        waitFor(() -> share.findViewById(R.id.failed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, share.findViewById(R.id.quickDownload).getVisibility());
        return share;
    }

    @Test
    public void errorAnswersShowTheirPanel() {
        ReceiveShareIntent hidden = failure("B4roses");
        // A private post shows its account name and the private-account error. After signIn the
        // same post gives the session-expired message instead.
        assertEquals("@secret.garden", text(hidden, R.id.accountUsername));
        assertEquals(app.getString(R.string.private_account_error), text(hidden, R.id.failedtext));
        signIn();
        assertEquals(app.getString(R.string.session_expired_private), text(failure("B4roses"), R.id.failedtext));

        // Each row holds the shortcode's status number, the expected message and the expected
        // visibility of signIn. Only 403 and 400 offer sign-in.
        int[][] answers = {{500, R.string.instagram_server_error, View.GONE}, {403, R.string.instagram_tomany_downloads, View.VISIBLE},
                {429, R.string.insatgram_api_limit, View.GONE}, {400, R.string.instagram_account_problem, View.VISIBLE},
                {503, R.string.something_went_wrong_restart, View.GONE}};
        for (int[] answer : answers) {
            ReceiveShareIntent share = failure("E" + answer[0]);
            assertEquals(Arrays.toString(answer), app.getString(answer[1]), text(share, R.id.failedtext));
            assertEquals(answer[2], share.findViewById(R.id.signIn).getVisibility());
        }
        // An E200 post also fails, with the parse-error message.
        assertEquals(app.getString(R.string.parse_error), text(failure("E200"), R.id.failedtext));

        // A link on another host and a profile link are each refused with a toast rather than a
        // failure panel.
        start(ReceiveShareIntent.class, share("https://example.com/p/B1sunrise/"));
        assertEquals(app.getString(R.string.only_support_instagram), ShadowToast.getTextOfLatestToast());
        start(ReceiveShareIntent.class, share("https://www.instagram.com/sunny.days?igshid=1x2"));
        assertEquals(app.getString(R.string.enter_instagram_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsWaitForThePostAndItsPreview() {
        ReceiveShareIntent quick = shareAndWait("https://www.instagram.com/p/B1sunrise/", 1);
        // In quick mode no preview has been loaded, so even after switching to advanced, repost
        // and share start nothing.
        quick.findViewById(R.id.advance).performClick();
        quick.findViewById(R.id.repost).performClick();
        quick.findViewById(R.id.share).performClick();
        assertEquals(null, nextStarted());

        RequestManager.getInstance(app).getRequestQueue().stop(); // Instagram has not answered yet
        ReceiveShareIntent loading = start(ReceiveShareIntent.class, share("https://www.instagram.com/p/B1sunrise/"));
        // While the post is still loading, the download click adds no entry and the button stays
        // visible; the one entry is from the quick share above.
        loading.findViewById(R.id.downloadButton).performClick();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(1, downloads().size());
    }

    @Test
    @Config(sdk = 28)
    public void storagePermissionIsAskedFirstBeforeAndroid10() {
        // At API 28 the screen asks for storage with request code 786 before any download.
        prefs().setServiceDownloadingMode(0);
        ReceiveShareIntent share = start(ReceiveShareIntent.class, share("https://www.instagram.com/p/B1sunrise/"));
        waitFor(() -> shadowOf(share).getLastRequestedPermission() != null);
        assertEquals(786, shadowOf(share).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        share.onRequestPermissionsResult(786, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the permission panel replaces the quick panel.
        assertEquals(View.VISIBLE, share.findViewById(R.id.noPermission).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.quickDownload).getVisibility());

        // The first request is kept so the test can show that givePermission makes a new one.
        Object asked = shadowOf(share).getLastRequestedPermission();
        share.findViewById(R.id.givePermission).performClick();
        assertNotSame(asked, shadowOf(share).getLastRequestedPermission());
        assertEquals(786, shadowOf(share).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        share.onRequestPermissionsResult(786, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the quick panel returns and the download it was waiting for
        // goes ahead.
        assertEquals(View.VISIBLE, share.findViewById(R.id.quickDownload).getVisibility());
        waitFor(() -> downloads().size() == 1);
        assertTrue(downloads().get(0).endsWith(SAVED + "sunrise.png"));

        share.findViewById(R.id.notNow).performClick();
        // notNow closes the screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void forcedUpdateSendsTheShareToTheSplashScreen() throws Exception {
        // The announced update carries version code 21 with the force flag, and the share screen
        // stores both.
        announce("{\"current_version_code\":21,\"isForceUpdate\":true}");
        start(ReceiveShareIntent.class, share("https://www.instagram.com/p/B1sunrise/"));
        waitFor(() -> prefs().getVersionCode() == 21);
        assertTrue(prefs().getAppUpdateAction());

        // Clears earlier starts so the next check sees only the hand-off to SplashPage.
        shadowOf(app).clearNextStartedActivities();
        ReceiveShareIntent next = start(ReceiveShareIntent.class, share("https://www.instagram.com/p/B1sunrise/"));
        // With the force flag stored, the next share screen finishes at once and starts
        // SplashPage.
        assertTrue(next.isFinishing());
        assertEquals(SplashPage.class.getName(), nextStarted().getComponent().getClassName());
    }
}
