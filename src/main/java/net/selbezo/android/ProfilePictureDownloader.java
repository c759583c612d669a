/*
 * Takes a username and requests that profile's JSON through RequestManager. On success it shows
 * the full name and the HD picture and reveals the download button. The picture URL waits in a
 * field between the lookup and the button press. The button is hidden while a lookup runs. Network
 * failures and parse failures both end as a message in the full-name text.
 */
package net.selbezo.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a user's full-size profile picture by username, shows it and downloads it.
 */
public class ProfilePictureDownloader extends AppCompatActivity {

    private EditText usernameInput;
    private ImageView profileImage;
    private TextView fullNameText;
    private Button downloadButton;
    private View loader;
    /**
     * Written when a response has profile_pic_url_hd and read by the download button. Until a new
     * lookup parses, it keeps the previous user's URL.
     */
    private String pictureUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_downloader);
        usernameInput = (EditText) findViewById(R.id.username);
        profileImage = (ImageView) findViewById(R.id.profileImage);
        fullNameText = (TextView) findViewById(R.id.fullName);
        downloadButton = (Button) findViewById(R.id.downloadButton);
        loader = findViewById(R.id.loader);

        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so an entry of only spaces counts as empty and
                // shows the field error instead of sending a request.
                String username = usernameInput.getText().toString().trim();
                if (username.isEmpty()) {
                    usernameInput.setError(getResources().getString(R.string.enter_username));
                } else {
                    findPicture(username);
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored URL goes to OpenStory's downloader unchanged. The toast appears
                // straight after, without waiting for the download to begin.
                OpenStory.downloadFile(ProfilePictureDownloader.this, pictureUrl);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.downloading_started), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void findPicture(String username) {
        // The spinner shows and the download button hides until this request answers, so the
        // previous picture can't be downloaded mid-search.
        loader.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        // The trimmed username becomes the path. The body is parsed as JSON, with the profile
        // under graphql.user.
        RequestManager.getInstance(this).addToRequestQueue(RequestManager.instagramRequest(this,
                "https://www.instagram.com/" + username + "/?__a=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.setVisibility(View.GONE);
                        try {
                            JSONObject user = new JSONObject(response).getJSONObject("graphql").getJSONObject("user");
                            // Any missing key throws JSONException and lands in the catch, which
                            // leaves the download button hidden. If only full_name is missing,
                            // pictureUrl already holds the new URL.
                            pictureUrl = user.getString("profile_pic_url_hd");
                            fullNameText.setText(user.getString("full_name"));
                            Glide.with(ProfilePictureDownloader.this).load(pictureUrl).into(profileImage);
                            downloadButton.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            fullNameText.setText(getResources().getString(R.string.parse_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both outcomes hide the spinner first. Errors pass through
                        // RequestManager.errorMessage to get readable text, shown in place of the
                        // name.
                        loader.setVisibility(View.GONE);
                        fullNameText.setText(RequestManager.errorMessage(ProfilePictureDownloader.this, error));
                    }
                }));
    }
}
