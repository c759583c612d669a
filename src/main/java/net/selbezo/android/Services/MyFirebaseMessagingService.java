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

import androidx.core.app.i_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.b_2;

import net.selbezo.android.R;
import net.selbezo.android.SplashPage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationManager notificationManager;
    private NotificationChannel notificationChannel;

    private void showNotification(String title, String body, b_2 message) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent resultPendingIntent;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent notificationIntent;
            // A non-empty e() must contain a "url" entry, which is parsed as the link to open.
            // With no entries, the splash page opens instead.
            if (message.e().size() > 0) {
                String url = message.e().get("url");
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                notificationIntent = new Intent(this, SplashPage.class);
            }
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The channel is created once per service instance, with the first message's title and
            // body. Later messages reuse channel "0".
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("0", title, importance);
                notificationChannel.setDescription(body);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            i_2.e_2 notificationBuilder = new i_2.e_2(this, "0");

            // setFlags replaces the flags added earlier, leaving only these two.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 1251 with FLAG_ONE_SHOT means the pending intent can fire only once.
            resultPendingIntent = PendingIntent.getActivity(this, 1251,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            notificationBuilder.b(title);
            notificationBuilder.e(R.drawable.ic_notification_icon);
            notificationBuilder.a((CharSequence) body);
            notificationBuilder.b(Notification.PRIORITY_LOW);
            notificationBuilder.a(this.getColor(R.color.colorPrimary));
            notificationBuilder.a(true);
            notificationBuilder.a(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_web));
            notificationBuilder.a(resultPendingIntent);
            notificationBuilder.a(soundUri);

            Notification notification = notificationBuilder.a();

            // Every notification in this branch uses id 0, so each one replaces the previous.
            notificationManager.notify(0, notification);
        } else {
            PendingIntent contentIntent;
            Intent notificationIntent;
            if (message.e().size() > 0) {
                String url = message.e().get("url");
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                notificationIntent = new Intent(this, SplashPage.class);
            }

            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            i_2.e_2 builder = new i_2.e_2(this);
            builder.b(title);
            builder.a((CharSequence) body);
            builder.a(true);
            builder.a(getResources().getColor(R.color.colorPrimary));
            builder.a(uri);
            builder.d(1);
            builder.a(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_web));
            builder.e(R.drawable.ic_notification_icon);
            builder.a(contentIntent);
            i_2.c_2 s = new i_2.c_2();
            s.b(title);
            s.a(body);
            builder.a(s);

            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The pre-O branch always uses id 1251, so only the latest notification stays visible.
            nManager.notify(1251, builder.a());
        }

    }


    @Override
    public void a(b_2 message) {

        // Messages whose f() is null produce no notification.
        if (message.f() != null) {
            showNotification(message.f().b(), message.f().a(), message);
        }
    }
}
