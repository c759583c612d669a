/*
 * Picks one of three start modes from the intent extras, then sends independent Instagram requests
 * through one helper. The stories feed fills a three-column grid, and for a user, a highlights
 * tray fills a horizontal strip through HighlightsAdapter. A stories link costs an extra profile
 * lookup first, to turn the username into the numeric id the feeds need. Requests finish in any
 * order and share one error path, so a failure shows the failed view while later successes still
 * fill their lists.
 */
package net.selbezo.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import net.selbezo.android.adapter.HighlightsAdapter;
import net.selbezo.android.adapter.StoryGalleryAdapter;
import net.selbezo.android.model.Highlight;
import net.selbezo.android.model.StoryMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's current stories and highlights, or one highlight's stories. Started with user_id,
 * full_name and username, with highlights_stories, highlights_id and title, or with direct_link
 * (a stories link, whose username is looked up first).
 */
public class UserStories extends AppCompatActivity {

    private RecyclerView storiesGrid;
    private RecyclerView highlightsList;
    private View loader;
    private View failedView;
    private TextView failedText;
    private TextView noStoriesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_stories);
        storiesGrid = (RecyclerView) findViewById(R.id.storiesGrid);
        storiesGrid.setLayoutManager(new GridLayoutManager(this, 3));
        highlightsList = (RecyclerView) findViewById(R.id.highlightsList);
        highlightsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        loader = findViewById(R.id.loader);
        failedView = findViewById(R.id.failed);
        failedText = (TextView) findViewById(R.id.failedtext);
        noStoriesText = (TextView) findViewById(R.id.noStories);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserStories.this, InstaLogin.class));
            }
        });

        Intent intent = getIntent();
        // The highlight flag is checked first, so an intent carrying both highlights_stories and
        // direct_link opens the highlight.
        if (intent.getBooleanExtra("highlights_stories", false)) {
            setTitle(intent.getStringExtra("title"));
            String highlightId = intent.getStringExtra("highlights_id");
            // The highlight id is used twice: as the reel_ids query, and as the key loadStories
            // uses to pick this reel out of the reels object.
            loadStories("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=" + highlightId, highlightId);
        } else if (intent.hasExtra("direct_link")) {
            // https://www.instagram.com/stories/<username>/<story id>/
            String username = Uri.parse(intent.getStringExtra("direct_link")).getPathSegments().get(1);
            // The username serves as the title until the lookup replaces it with the full name.
            setTitle(username);
            request("https://www.instagram.com/" + username + "/?__a=1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject user = new JSONObject(response).getJSONObject("graphql").getJSONObject("user");
                        setTitle(user.getString("full_name"));
                        // The feeds can be requested only once the profile answers, because they
                        // are keyed by the numeric id, not the username.
                        loadUser(user.getLong("id"));
                    } catch (JSONException e) {
                        showError(getResources().getString(R.string.parse_error));
                    }
                }
            });
        } else {
            setTitle(intent.getStringExtra("full_name"));
            // A missing user_id gives 0, which still goes into both feed URLs.
            loadUser(intent.getLongExtra("user_id", 0));
        }
    }

    private void loadUser(long userId) {
        // Stories and highlights are requested in parallel. The null reel id tells loadStories to
        // read items at the top level.
        loadStories("https://i.instagram.com/api/v1/feed/user/" + userId + "/reel_media/", null);
        request("https://i.instagram.com/api/v1/highlights/" + userId + "/highlights_tray/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray tray = new JSONObject(response).getJSONArray("tray");
                    List<Highlight> highlights = new ArrayList<>();
                    for (int i = 0; i < tray.length(); i++) {
                        JSONObject highlight = tray.getJSONObject(i);
                        // Each highlight needs id, title and
                        // cover_media.cropped_image_version.url. One missing key drops the whole
                        // strip and shows the parse error, though the stories may still load.
                        highlights.add(new Highlight(highlight.getString("id"), highlight.getString("title"),
                                highlight.getJSONObject("cover_media").getJSONObject("cropped_image_version").getString("url")));
                    }
                    // The highlights response never hides the spinner; only the stories response
                    // or showError does.
                    highlightsList.setAdapter(new HighlightsAdapter(UserStories.this, highlights));
                } catch (JSONException e) {
                    showError(getResources().getString(R.string.parse_error));
                }
            }
        });
    }

    /**
     * A highlight's items come keyed by its reel id; a user's come as they are.
     */
    private void loadStories(String url, final String reelId) {
        request(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reel = new JSONObject(response);
                    // For a highlight, the items sit under reels[reelId].items; for a user, they
                    // sit at the top level.
                    if (reelId != null) {
                        reel = reel.getJSONObject("reels").getJSONObject(reelId);
                    }
                    JSONArray items = reel.getJSONArray("items");
                    List<StoryMedia> stories = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        int mediaType = item.getInt("media_type");
                        // The first image candidate becomes the thumbnail. An item without
                        // candidates throws and fails the whole list.
                        String picture = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                        // Media type 2 downloads the first video_versions url. Every other type
                        // downloads the thumbnail itself; for example, type 1 gives a download
                        // equal to the picture.
                        String download = mediaType == 2 ? item.getJSONArray("video_versions").getJSONObject(0).getString("url") : picture;
                        stories.add(new StoryMedia(picture, download, mediaType));
                    }
                    // Reached only when every item parsed. An empty items array shows the
                    // no-stories text over an empty grid.
                    loader.setVisibility(View.GONE);
                    noStoriesText.setVisibility(stories.isEmpty() ? View.VISIBLE : View.GONE);
                    storiesGrid.setAdapter(new StoryGalleryAdapter(UserStories.this, stories));
                } catch (JSONException e) {
                    showError(getResources().getString(R.string.parse_error));
                }
            }
        });
    }

    /**
     * The listener handles only success. Failures from any request go to showError with
     * RequestManager's message.
     */
    private void request(String url, Response.Listener<String> listener) {
        RequestManager.getInstance(this).addToRequestQueue(RequestManager.instagramRequest(this, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(RequestManager.errorMessage(UserStories.this, error));
                    }
                }));
    }

    private void showError(String message) {
        // Hiding the spinner here covers failures of the highlights and profile requests, which do
        // no spinner handling of their own.
        loader.setVisibility(View.GONE);
        failedText.setText(message);
        failedView.setVisibility(View.VISIBLE);
    }
}
