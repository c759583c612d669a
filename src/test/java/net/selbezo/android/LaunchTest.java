/*
 * Starts whichever activity the launcher intent names and follows the screen it opens until the
 * Dashboard appears. The network is made available only after that first screen starts, and follow
 * turns the next started intent into a running Dashboard. The test then checks that the first
 * screen is finishing, that the dashboard text includes Story saver, and that version code 18 has
 * been stored in preferences.
 */
package net.selbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app: from the launcher activity the manifest names, with the stand-ins in
 * place, to the screen a user sees first. Prints that screen and writes its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppRun {

    @Test
    public void launcherOpensDashboard() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the launch intent, so the test follows the manifest rather
        // than naming the first screen itself.
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        networkAvailable();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Dashboard dashboard = follow(Dashboard.class);
        settle(300);

        List<String> texts = visibleTexts(dashboard.getWindow().getDecorView());
        System.out.println("Launched " + splash.getClass().getSimpleName() + ", now showing "
                + dashboard.getClass().getSimpleName() + ": " + texts);
        System.out.println("Screenshot: " + screenshot(dashboard, "dashboard").getAbsolutePath());
        assertTrue(splash.isFinishing());
        assertTrue(texts.contains("Story saver"));
        assertEquals(18, prefs().getVersionCode());
    }
}
