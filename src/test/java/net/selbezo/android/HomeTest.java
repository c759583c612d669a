/*
 * Drives the home screen under Robolectric: the link field with its paste and search buttons, the
 * three cards, the review banner and the help pager. search fills the field, clears any earlier
 * error and clicks search, then returns whatever screen that click started. The review test
 * rewrites the rater preferences before each start, because the screen decides whether to show the
 * banner when it starts. The two help tests share secondHelpPage and differ only in SDK level.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HomeTest extends AppRun {

    /**
     * One day in milliseconds: 24 * 60 * 60 = 86,400 seconds, and 86,400 * 1000L = 86,400,000 ms,
     * kept as a long by the L suffix.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Intent search(Dashboard home, String link) {
        EditText field = home.findViewById(R.id.instaURL);
        field.setText(link);
        // Clearing the error first means a message left by the previous invalid link cannot
        // satisfy the error check for the next one.
        field.setError(null);
        home.findViewById(R.id.searchBtn).performClick();
        // The test treats a null result here as the screen refusing the link and starting nothing,
        // which the invalid-link loop depends on.
        return nextStarted();
    }

    @Test
    public void linksAndCardsOpenTheirScreens() {
        Dashboard home = start(Dashboard.class, new Intent());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts a post link on the system clipboard, so the paste button has a link to copy into
        // the field.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/B1sunrise/"));
        home.findViewById(R.id.pasteURL).performClick();
        EditText field = home.findViewById(R.id.instaURL);
        assertEquals("https://www.instagram.com/p/B1sunrise/", field.getText().toString());

        // Post, tv and reel paths are all expected to reach the same share screen, with the link
        // passed unchanged as EXTRA_TEXT and the InAPP flag set.
        for (String link : new String[]{"https://www.instagram.com/p/B1sunrise/", "https://instagram.com/tv/B2waves/",
                "https://www.instagram.com/reel/B2waves/"}) {
            Intent share = search(home, link);
            assertEquals(ReceiveShareIntent.class.getName(), share.getComponent().getClassName());
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(share.getBooleanExtra("InAPP", false));
        }
        // A stories link goes to UserStories instead, carrying the full link as direct_link.
        Intent stories = search(home, "https://www.instagram.com/stories/mountain.walks/2468/");
        assertEquals(UserStories.class.getName(), stories.getComponent().getClassName());
        assertEquals("https://www.instagram.com/stories/mountain.walks/2468/", stories.getStringExtra("direct_link"));

        // An empty string, a link on another host and plain text are each rejected: nothing starts
        // and the field shows the enter-URL error.
        for (String wrong : new String[]{"", "https://example.com/p/B1sunrise/", "not a link at all"}) {
            assertNull(search(home, wrong));
            assertEquals(app.getString(R.string.enter_instagram_url), field.getError().toString());
        }

        home.findViewById(R.id.profilePictureCard).performClick();
        assertEquals(ProfilePictureDownloader.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.storySaverCard).performClick();
        // The story saver card is expected to pass through LoginActionNeed first, with the action
        // tagged as story.
        Intent login = nextStarted();
        assertEquals(LoginActionNeed.class.getName(), login.getComponent().getClassName());
        assertEquals("story", login.getStringExtra("action"));
        home.findViewById(R.id.helpMe).performClick();
        assertEquals(HelpMe.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reviewBannerAfterTenLaunchesAndThreeDays() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // Writes 9 stored launches and a first launch 2 days ago, and expects no banner; moving
        // the first launch back to 4 days makes it appear, so the day threshold falls between
        // those two.
        rater.edit().putLong("launch_count", 9).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        assertEquals(View.GONE, start(Dashboard.class, new Intent()).findViewById(R.id.beggingForReview).getVisibility());

        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        Dashboard home = start(Dashboard.class, new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.beggingForReview).getVisibility());
        // Dismissing with ratingNoop hides the banner, and the next start keeps it hidden even
        // though the dates still qualify.
        home.findViewById(R.id.ratingNoop).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.beggingForReview).getVisibility());
        assertEquals(View.GONE, start(Dashboard.class, new Intent()).findViewById(R.id.beggingForReview).getVisibility());

        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        home = start(Dashboard.class, new Intent());
        home.findViewById(R.id.ratingOk).performClick();
        // Accepting opens this package's store page through a market URI.
        assertEquals("market://details?id=net.selbezo.android", nextStarted().getDataString());
        // Even with the first launch 9 days back, the banner stays hidden once the user has
        // accepted.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 9 * DAY).commit();
        assertEquals(View.GONE, start(Dashboard.class, new Intent()).findViewById(R.id.beggingForReview).getVisibility());
    }

    /**
     * Opens help, checks both tab titles, moves to the second page and waits until its android10
     * view exists before returning.
     */
    private View secondHelpPage() {
        HelpMe help = start(HelpMe.class, new Intent());
        ViewPager pager = help.findViewById(R.id.viewPager);
        assertEquals("Method 1", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Method 2", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        waitFor(() -> help.findViewById(R.id.android10) != null);
        // Returning the root view lets the tests look up both the android10 and oldandroid views
        // in the same tree.
        return help.findViewById(R.id.android10).getRootView();
    }

    @Test
    public void helpShowsTheAndroid10Method() {
        View page = secondHelpPage();
        // At the default SDK level, the Android 10 instructions show and the older ones are
        // hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.android10).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.oldandroid).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.android10)).getText().toString().contains("Share to"));
    }

    @Test
    @Config(sdk = 28)
    public void helpShowsTheOlderMethodBelowAndroid10() {
        View page = secondHelpPage();
        assertEquals(View.GONE, page.findViewById(R.id.android10).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.oldandroid).getVisibility());
    }
}
