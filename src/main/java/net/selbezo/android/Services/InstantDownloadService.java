/*
 * Watches the primary clipboard from onCreate to onDestroy and forwards qualifying links to
 * ReceiveShareIntent as plain-text shares. The listener and onStartCommand share lastUrl, which
 * suppresses repeats; a start intent can seed it with a link the caller already handles.
 * onStartCommand must run for the service to go foreground with its low-importance, ongoing
 * notification.
 */
package net.selbezo.android.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import net.selbezo.android.R;
import net.selbezo.android.ReceiveShareIntent;

/**
 * Runs in the foreground while instant download is on. Each Instagram post, tv or reel link newly
 * copied to the clipboard, other than the last one handled, opens the share screen.
 */
public class InstantDownloadService extends Service {

    private ClipboardManager clipboard;
    /**
     * Holds the last link forwarded or received via inputURL. A clip equal to it is ignored, so
     * copying the same link again does nothing until a different link has been copied in between.
     */
    private String lastUrl;

    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboard.getPrimaryClip();
            // Clips that are empty, or whose first item has no text, are skipped. Only the first
            // item is ever read.
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                return;
            }
            String text = clip.getItemAt(0).getText().toString().trim();
            // The trimmed text is compared, so a copy that differs only in surrounding whitespace
            // counts as a repeat.
            if (text.equals(lastUrl) || !isInstagramLink(text)) {
                return;
            }
            // Recorded before the activity starts, so a second change event for the same clip is
            // dropped.
            lastUrl = text;
            Intent downloadIntent = new Intent(InstantDownloadService.this, ReceiveShareIntent.class);
            downloadIntent.putExtra(Intent.EXTRA_TEXT, text);
            downloadIntent.setType("text/plain");
            downloadIntent.setAction(Intent.ACTION_SEND);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(downloadIntent);
        }
    };

    private static boolean isInstagramLink(String text) {
        String host = Uri.parse(text).getHost();
        return host != null && (host.equals("instagram.com") || host.equals("www.instagram.com"))
                && (text.contains("/p/") || text.contains("/tv/") || text.contains("/reel/"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent carrying inputURL replaces lastUrl, so that link isn't forwarded again
        // when it shows up on the clipboard. A null intent leaves lastUrl as it was.
        if (intent != null && intent.hasExtra("inputURL")) {
            lastUrl = intent.getStringExtra("inputURL");
        }
        // Notification channels exist only from Android 8.0 on. Creating the channel again on
        // every start leaves an existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("instant_download",
                    getString(R.string.instant_download), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, "instant_download")
                .setContentTitle(getString(R.string.instant_download))
                .setContentText(getString(R.string.instant_download_running))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(true)
                .build();
        // Notification id 1 is reused, so repeated starts update the one ongoing notification.
        startForeground(1, notification);
        // With START_STICKY, the system recreates the service after killing it and calls
        // onStartCommand with a null intent, which the inputURL check allows for.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops forwarding once the service ends.
        clipboard.removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
