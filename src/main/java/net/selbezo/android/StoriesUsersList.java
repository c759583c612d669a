/*
 * Requests the reels tray once at creation and turns each tray entry's user into a DownloadEntry.
 * The list goes to FilterableUserAdapter, which the search field then filters as the user types.
 * The adapter exists only after a successful response, so typing before that does nothing. Network
 * and parse failures both show the failed view with a message, and its sign-in button opens
 * InstaLogin.
 */
package net.selbezo.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import net.selbezo.android.adapter.FilterableUserAdapter;
import net.selbezo.android.model.DownloadEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The followed users who have stories now, from Instagram's reels tray, filtered by the search
 * field. A user opens UserStories.
 */
public class StoriesUsersList extends AppCompatActivity {

    /**
     * Null until the first successful load, so the text watcher checks it before filtering.
     */
    private FilterableUserAdapter adapter;
    private RecyclerView usersList;
    private TextView noMatchText;
    private View loader;
    private View failedView;
    private TextView failedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories_users_list);
        usersList = (RecyclerView) findViewById(R.id.usersList);
        usersList.setLayoutManager(new LinearLayoutManager(this));
        noMatchText = (TextView) findViewById(R.id.noMatch);
        loader = findViewById(R.id.loader);
        failedView = findViewById(R.id.failed);
        failedText = (TextView) findViewById(R.id.failedtext);

        ((EditText) findViewById(R.id.searchUser)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filtering goes through the adapter's Filter, which does the work on a worker
                    // thread and publishes the results back on the UI thread.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list isn't reloaded when the user comes back from signing in, since
                // loadUsers runs only from onCreate.
                startActivity(new Intent(StoriesUsersList.this, InstaLogin.class));
            }
        });
        loadUsers();
    }

    /**
     * While true, a "no user matches" text stands in place of the list.
     */
    public void setSearching(boolean searching) {
        // The two views are toggled as a pair, so exactly one of them is visible.
        noMatchText.setVisibility(searching ? View.VISIBLE : View.GONE);
        usersList.setVisibility(searching ? View.GONE : View.VISIBLE);
    }

    private void loadUsers() {
        RequestManager.getInstance(this).addToRequestQueue(RequestManager.instagramRequest(this,
                "https://i.instagram.com/api/v1/feed/reels_tray/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden before parsing, so a parse failure leaves no
                        // spinner behind the error.
                        loader.setVisibility(View.GONE);
                        try {
                            JSONArray tray = new JSONObject(response).getJSONArray("tray");
                            List<DownloadEntry> users = new ArrayList<>();
                            // Tray order is kept. An entry missing user, pk, username, full_name
                            // or profile_pic_url aborts the whole list with the parse error
                            // instead of skipping that entry.
                            for (int i = 0; i < tray.length(); i++) {
                                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                                users.add(new DownloadEntry(user.getLong("pk"), user.getString("username"),
                                        user.getString("full_name"), user.getString("profile_pic_url")));
                            }
                            // An empty tray gives an empty list and shows no error or no-match
                            // text.
                            adapter = new FilterableUserAdapter(StoriesUsersList.this, users);
                            usersList.setAdapter(adapter);
                        } catch (JSONException e) {
                            showError(getResources().getString(R.string.parse_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing in this activity hides the failed view again or retries the
                        // request.
                        loader.setVisibility(View.GONE);
                        showError(RequestManager.errorMessage(StoriesUsersList.this, error));
                    }
                }));
    }

    private void showError(String message) {
        failedText.setText(message);
        failedView.setVisibility(View.VISIBLE);
    }
}
