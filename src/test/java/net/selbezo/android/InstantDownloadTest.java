/*
 * Tests the instant download switch and the clipboard-watching service it starts. The switch test
 * follows the order the code needs: a storage permission request, its result delivered to the home
 * fragment by hand, a dialog whose positive button opens the overlay-permission settings, that
 * screen's result, and only then the service start. A second test starts InstantDownloadService
 * directly and checks which clipboard changes open the share screen and which are ignored.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.selbezo.android.Services.InstantDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** HomeFragment shows the switch only below Android 10. */
@Config(sdk = 28)
public class InstantDownloadTest extends AppRun {

    /**
     * The one permission the switch asks for, shared by the request, grant and deny steps.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static AlertDialog dialog() {
        // Cast to the AppCompat dialog, because the buttons are read through
        // AlertDialog.getButton.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Each click is followed by settle(100), so the click's follow-up work has run before the
        // next dialog or intent is checked.
        settle(100);
    }

    @Test
    public void switchRunsThePermissionAndAdStepsThenTheService() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        Switch instant = dashboard.findViewById(R.id.switch1);
        instant.setChecked(true);
        // Turning the switch on asks for storage before any dialog appears or any service starts.
        assertEquals(STORAGE[0], shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        // The permission result is not delivered automatically in this setup, so the test grants
        // the permission and then calls the fragment's callback itself.
        home.onRequestPermissionsResult(786, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent overlay = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay permission is set before the settings result is fed back, so the flow can
        // continue to the service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(dashboard).receiveResult(overlay, Activity.RESULT_OK, null);
        settle(100);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(InstantDownloadService.class.getName(), service.getComponent().getClassName());
        // The service receives its link as the inputURL extra.
        assertEquals("https://www.instagram.com/p/a/", service.getStringExtra("inputURL"));
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // Dismissing the follow-up dialog with its negative button turns off the popup-message
        // preference.
        assertFalse(prefs().getPopupShowMessage());

        instant.setChecked(false);
        // Turning the switch off stops the same service class that was started.
        assertEquals(InstantDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(app).denyPermissions(STORAGE);
        instant.setChecked(true);
        // With storage denied, the switch flips back off, a dialog shows the storage error and no
        // service is started.
        home.onRequestPermissionsResult(786, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(instant.isChecked());
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.storagePermissionError),
                ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void copiedInstagramLinksOpenTheShareScreen() {
        // Creates the service and runs one start command with the same link the switch flow
        // passes, skipping the switch itself.
        ServiceController<InstantDownloadService> controller = Robolectric.buildService(InstantDownloadService.class,
                new Intent().putExtra("inputURL", "https://www.instagram.com/p/a/")).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The service runs in the foreground with an ongoing notification.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/a/"));
        // Copying the link the service was started with opens nothing.
        assertNull(nextStarted());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/reel/B2waves/"));
        // A new Instagram link opens the share screen. The new-task flag is needed because the
        // activity is started from a service context.
        Intent share = nextStarted();
        assertEquals(ReceiveShareIntent.class.getName(), share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://www.instagram.com/reel/B2waves/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((share.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Copying the same reel link again, or a link on another host, opens nothing, so repeated
        // links are ignored.
        for (String copied : new String[]{"https://www.instagram.com/reel/B2waves/", "https://example.com/p/B1sunrise/"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", copied));
            assertNull(copied, nextStarted());
        }
        controller.destroy();
        // After destroy, the service no longer reacts to a new Instagram link on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/B1sunrise/"));
        assertNull(nextStarted());
    }
}
