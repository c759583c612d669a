/*
 * Tests the downloads tab, which lists files from Download/Selbezo on external storage, opens one
 * in ImageDetail and drops it after ImageDetail reports a deletion. downloadsTab starts the
 * dashboard, clicks the tab and waits for the grid, because the grid's view only exists after the
 * switch. The listing tests grant storage permission before opening the tab; without it, the tab
 * is expected to show a permission panel instead.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PhotosTest extends AppRun {

    private File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Selbezo");
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists, so folder() can be called many times.
        folder.mkdirs();
        return folder;
    }

    private static File photo(File folder, String name, long age) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        // Backdating the modification time by age milliseconds sets the order: a file 1000 ms old
        // is expected before one 60000 ms old.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    private Dashboard downloadsTab() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        dashboard.findViewById(R.id.navigationDownloads).performClick();
        waitFor(() -> dashboard.findViewById(R.id.PhoneImageGrid) != null);
        return dashboard;
    }

    @Test
    public void gridListsNewestFirstAndDeletesFromTheViewer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File older = photo(folder(), "selbezo_older.jpg", 60000);
        File newer = photo(folder(), "selbezo_newer.jpg", 1000);
        // The mp4 file is created too, but the grid is expected to hold only the two jpg files.
        photo(folder(), "selbezo_clip.mp4", 0);
        Dashboard dashboard = downloadsTab();
        GridView grid = dashboard.findViewById(R.id.PhoneImageGrid);
        waitFor(() -> grid.getChildCount() == 2);

        // Clicking position 0 opens the newer file, which confirms the list is newest first.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = nextStarted();
        assertEquals(newer.getAbsolutePath(), open.getStringExtra("image"));
        ImageDetail detail = start(ImageDetail.class, open);
        detail.findViewById(R.id.share).performClick();
        // Share starts a wrapper intent, and the actual share intent is inside it as EXTRA_INTENT.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + newer.getAbsolutePath(), shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        detail.findViewById(R.id.repost).performClick();
        // Repost targets the Instagram app's package.
        assertEquals("com.instagram.android", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        detail.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertFalse(newer.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail screen's result is passed to the dashboard by hand, and only after that is
        // the grid expected to drop to one cell.
        shadowOf(dashboard).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(older.exists());
    }

    @Test
    public void emptyFolderShowsNoContent() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the folder but leaves it empty.
        folder();
        Dashboard dashboard = downloadsTab();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noContent).getVisibility());
        assertEquals(0, ((GridView) dashboard.findViewById(R.id.PhoneImageGrid)).getAdapter().getCount());
    }

    @Test
    public void withoutPermissionItIsAskedAndADenialExplains() {
        Dashboard dashboard = downloadsTab();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noPermission).getVisibility());
        dashboard.findViewById(R.id.givePermission).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        PhotosFragment photos = (PhotosFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The denial is delivered straight to the fragment, which answers with a dialog whose
        // negative button reads retry.
        photos.onRequestPermissionsResult(786, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
