/*
 * Tests the profile picture screen. find types a username, clicks search, waits for the loader to
 * hide and returns the full-name text, which holds either the account's name or the not-found
 * message. In the found case the test waits for the picture before downloading. It then expects
 * one recorded download, from the avatar URL to selbezo_ plus the file name under
 * Download/Selbezo.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class ProfilePictureTest extends AppRun {

    private static String find(ProfilePictureDownloader screen, String username) {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        screen.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        return ((TextView) screen.findViewById(R.id.fullName)).getText().toString();
    }

    @Test
    public void foundPictureIsShownAndDownloaded() {
        ProfilePictureDownloader screen = start(ProfilePictureDownloader.class, new Intent());
        assertEquals("Mountain Walks", find(screen, "mountain.walks"));
        waitFor(() -> ((android.widget.ImageView) screen.findViewById(R.id.profileImage)).getDrawable() != null);
        screen.findViewById(R.id.downloadButton).performClick();
        assertEquals(1, downloads().size());
        assertTrue(downloads().get(0).startsWith("https://scontent.cdninstagram.com/v/t51/avatar_mountain.png -> "));
        assertTrue(downloads().get(0).endsWith("/Download/Selbezo/selbezo_avatar_mountain.png"));
    }

    @Test
    public void emptyFieldOrUnknownUser() {
        ProfilePictureDownloader screen = start(ProfilePictureDownloader.class, new Intent());
        // Searching with an empty field only sets an error on the field.
        screen.findViewById(R.id.searchBtn).performClick();
        assertEquals(app.getString(R.string.enter_username), ((EditText) screen.findViewById(R.id.username)).getError().toString());
        assertEquals(app.getString(R.string.user_not_found), find(screen, "nobody.here"));
        // For an unknown user the download button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.downloadButton).getVisibility());
    }
}
