/*
 * Tests how the messaging service turns a push message into a notification. deliver creates the
 * service, passes it a RemoteMessage built from a Bundle, and returns the first notification
 * posted, or null when none was posted. notification fills the gcm.n keys that carry a title and
 * body, and each test adds extra keys to change where a tap leads.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import net.selbezo.android.Services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppRun {

    /** The push server's part: a message delivered to the app's service. */
    private Notification deliver(Bundle message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getAllNotifications is read twice, so an empty list gives null instead of an index
        // error.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static Bundle notification(String title, String body) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        return message;
    }

    @Test
    public void notificationWithUrlOpensTheLink() {
        Bundle message = notification("New feature", "Save highlights now");
        // A url key makes the notification's tap intent ACTION_VIEW on that link.
        message.putString("url", "https://example.org/news");
        Notification shown = deliver(message);
        assertEquals("New feature", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Save highlights now", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/news", tap.getDataString());
    }

    @Test
    public void notificationWithoutUrlOpensTheSplashScreen() {
        // Without a url, the tap opens SplashPage, and adding a campaign key does not change that.
        Notification shown = deliver(notification("Hello", "Thanks for using Selbezo"));
        assertEquals(SplashPage.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Bundle campaign = notification("Hello", "Thanks for using Selbezo");
        campaign.putString("campaign", "welcome");
        shown = deliver(campaign);
        assertEquals(SplashPage.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        // A message with a url but no notification keys posts nothing, so deliver returns null.
        Bundle message = new Bundle();
        message.putString("url", "https://example.org/news");
        assertEquals(null, deliver(message));
    }
}
