/*
 * Turns incoming Firebase messages that carry a notification payload into a system notification.
 * Tapping it opens either a link from the message data or the splash screen. onMessageReceived
 * passes the title, body and message to showNotification, which takes one of two paths by API
 * level. On Android 8.0 and later it creates channel "0" once and posts under id 0. On older
 * versions it builds a big-text notification and posts under id 1251. Each path reuses its fixed
 * id, so a new message replaces the earlier notification from the same path.
 */
package net.selbezo.android.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.selbezo.android.R;
import net.selbezo.android.SplashPage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched on first use and reused for later messages handled by this service instance.
     */
    private NotificationManager notificationManager;
    /**
     * Created once per service instance. Its name and description come from the first message
     * shown, and later messages reuse it.
     */
    private NotificationChannel notificationChannel;

    private void showNotification(String title, String body, RemoteMessage message) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Notification channels exist only from API 26 (O). The builder below targets channel "0",
        // so that channel must be created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent resultPendingIntent;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent notificationIntent;
            // A "url" data entry is parsed as the link to open. Without one, the splash page opens
            // instead.
            if (message.getData().get("url") != null) {
                String url = message.getData().get("url");
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                notificationIntent = new Intent(this, SplashPage.class);
            }
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("0", title, importance);
                notificationChannel.setDescription(body);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "0");

            // setFlags replaces the flags added above instead of adding to them, leaving exactly
            // SINGLE_TOP and CLEAR_TOP.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            resultPendingIntent = PendingIntent.getActivity(this, 1251,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
            notificationBuilder.setContentText(body);
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
            notificationBuilder.setColor(this.getColor(R.color.colorPrimary));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_web));
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setSound(soundUri);

            Notification notification = notificationBuilder.build();

            // Posted under the fixed id 0, so each new notification on this path replaces the
            // previous one.
            notificationManager.notify(0, notification);
        } else {
            PendingIntent contentIntent;
            Intent notificationIntent;
            if (message.getData().get("url") != null) {
                String url = message.getData().get("url");
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                notificationIntent = new Intent(this, SplashPage.class);
            }

            // Uses the application context and request code 0, unlike the request code 1251 used
            // on the other path.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The builder constructor without a channel id is used here because pre-O devices have
            // no channels.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setAutoCancel(true);
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setSound(uri);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_web));
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setContentIntent(contentIntent);
            // Big-text style lets a long body expand instead of being cut to one line.
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.setBigContentTitle(title);
            s.bigText(body);
            builder.setStyle(s);

            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted under the fixed id 1251, so a newer message on this path replaces the older
            // one.
            nManager.notify(1251, builder.build());
        }

    }


    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Messages whose getNotification() is null produce no notification.
        if (message.getNotification() != null) {
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody(), message);
        }
    }
}
