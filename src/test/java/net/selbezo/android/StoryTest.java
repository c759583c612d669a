/*
 * Walks the story screens with a signed-in session: the list of followed users who have stories, a
 * user's story grid and highlights, opening a photo or a video, reposting and downloading. Other
 * tests open stories from a link, a highlight or a user id, filter the list by search, tap repost
 * and share before the picture has arrived, and load the list without a session.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class StoryTest extends AppRun {

    private static final String MEDIA = "https://scontent.cdninstagram.com/v/t51/";

    /**
     * Waits until the adapter holds exactly items entries and that many rows are laid out, so
     * getChildAt(i) returns a row. If the count never matches, waitFor never passes.
     */
    private static RecyclerView loaded(android.app.Activity screen, int id, int items) {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == items && list.getChildCount() == items);
        return list;
    }

    /**
     * The view under id must be a TextView; anything else throws ClassCastException.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listUserStoriesAndDownloadOne() {
        signIn();
        // The tray gives two users in this order: Mountain Walks first, city.nights second.
        RecyclerView users = loaded(start(StoriesUsersList.class, new Intent()), R.id.usersList, 2);
        assertEquals("Mountain Walks", text(users.getChildAt(0), R.id.first_name));
        assertEquals("city.nights", text(users.getChildAt(1), R.id.username));

        users.getChildAt(0).performClick();
        UserStories stories = follow(UserStories.class);
        assertEquals("Mountain Walks", stories.getTitle().toString());
        RecyclerView grid = loaded(stories, R.id.storiesGrid, 2);
        // Item 1 is a video, so it shows the play icon; item 0 is a photo.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.playicon).getVisibility());
        assertEquals("Alps", text(loaded(stories, R.id.highlightsList, 1).getChildAt(0), R.id.title));

        grid.getChildAt(1).performClick();
        OpenStory video = follow(OpenStory.class);
        // Repost is hidden for a video. The video plays through PlayStoryVideo with its mp4 link.
        assertEquals(View.GONE, video.findViewById(R.id.repost).getVisibility());
        video.findViewById(R.id.playvideo).performClick();
        assertEquals(MEDIA + "story_river.mp4", follow(PlayStoryVideo.class).getIntent().getStringExtra("video_link"));

        grid.getChildAt(0).performClick();
        OpenStory photo = follow(OpenStory.class);
        // Repost needs the loaded picture, so the test waits for the loader to go first.
        waitFor(() -> photo.findViewById(R.id.loader).getVisibility() == View.GONE);
        photo.findViewById(R.id.repost).performClick();
        // The started intent wraps the inner one in EXTRA_INTENT. The inner intent targets the
        // Instagram app and carries a FileProvider URI for the saved image.
        Intent repost = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("content://net.selbezo.android.fileprovider/images/image.png",
                repost.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        photo.findViewById(R.id.downloadButton).performClick();
        // Each recorded download reads "source -> destination". The file lands in Download/Selbezo
        // under its name with a selbezo_ prefix.
        assertEquals(1, downloads().size());
        assertTrue(downloads().get(0).startsWith(MEDIA + "story_peak.png -> "));
        assertTrue(downloads().get(0).endsWith("/Download/Selbezo/selbezo_story_peak.png"));
    }

    @Test
    public void highlightAndStoriesLinkOpenTheirStories() {
        signIn();
        // Only a stories link is given. The user is resolved from it: titled Mountain Walks, with
        // one highlight and two stories.
        UserStories user = start(UserStories.class, new Intent()
                .putExtra("direct_link", "https://www.instagram.com/stories/mountain.walks/2468/"));
        RecyclerView highlights = loaded(user, R.id.highlightsList, 1);
        assertEquals("Mountain Walks", user.getTitle().toString());
        loaded(user, R.id.storiesGrid, 2);

        highlights.getChildAt(0).performClick();
        UserStories highlight = follow(UserStories.class);
        assertEquals("Alps", highlight.getTitle().toString());
        RecyclerView grid = loaded(highlight, R.id.storiesGrid, 2);
        grid.getChildAt(1).performClick();
        // The highlight's second item is a video, so it opens with media_type 2 and the mp4 as
        // download_url.
        Intent open = nextStarted();
        assertEquals(2, open.getIntExtra("media_type", 0));
        assertEquals(MEDIA + "alps_climb.mp4", open.getStringExtra("download_url"));

        // Opened by user_id, user 103 has one story, so noStories stays hidden; user 101 gets the
        // noStories view.
        UserStories quiet = start(UserStories.class, new Intent().putExtra("user_id", 103L).putExtra("full_name", "City Nights"));
        loaded(quiet, R.id.storiesGrid, 1);
        assertEquals(View.GONE, quiet.findViewById(R.id.noStories).getVisibility());
        UserStories none = start(UserStories.class, new Intent().putExtra("user_id", 101L));
        waitFor(() -> none.findViewById(R.id.noStories).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchWithoutMatchShowsTheNoMatchText() {
        signIn();
        StoriesUsersList list = start(StoriesUsersList.class, new Intent());
        RecyclerView users = loaded(list, R.id.usersList, 2);
        EditText search = list.findViewById(R.id.searchUser);
        // A search with no match hides the list and shows noMatch. "CITY" then matches one user
        // regardless of case.
        search.setText("zzz");
        waitFor(() -> list.findViewById(R.id.noMatch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, users.getVisibility());
        search.setText("CITY");
        waitFor(() -> users.getVisibility() == View.VISIBLE && users.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.noMatch).getVisibility());
    }

    @Test
    public void repostAndShareWaitForThePicture() {
        // Stopping the request queue keeps the picture from loading, so neither repost nor share
        // starts anything.
        RequestManager.getInstance(app).getRequestQueue().stop(); // the picture has not arrived yet
        OpenStory story = start(OpenStory.class, new Intent().putExtra("display_picture", MEDIA + "story_peak.png")
                .putExtra("download_url", MEDIA + "story_peak.png").putExtra("media_type", 1));
        story.findViewById(R.id.repost).performClick();
        story.findViewById(R.id.share).performClick();
        assertEquals(null, nextStarted());
    }

    @Test
    public void withoutSessionTheErrorOffersSignIn() {
        // Without signIn the tray fails with the session_expired text, and the error's sign-in
        // button opens InstaLogin.
        StoriesUsersList list = start(StoriesUsersList.class, new Intent());
        waitFor(() -> list.findViewById(R.id.failed).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.session_expired), ((TextView) list.findViewById(R.id.failedtext)).getText().toString());
        list.findViewById(R.id.signIn).performClick();
        assertEquals(InstaLogin.class.getName(), nextStarted().getComponent().getClassName());
    }
}
