package com.alsavo.app.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alsavo.dduri.DDUriController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric: boots the app from its manifest, opens each URI of the
 * "uris" property (comma-separated, by default the finished-downloads screen), lets downloads
 * settle, then prints the toasts shown and the visible text of the screen on top. The default
 * test run leaves it out; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        TestHost host = new TestHost();
        // The first URI opens from host.caller(); each screen it starts then opens the next URI.
        Activity top = host.caller();
        for (String uri : System.getProperty("uris", "alsavo://download/download_finished_list").split(",")) {
            DDUriController.openUri(top, uri.trim());
            // Waits up to 60 s for no task to be downloading, so the printed screen shows a
            // settled state. It returns early when none runs.
            host.waitFor(() -> DDDownloadManager.getDownloadManager().getTasksCurrentState()
                    != DDDownloadManager.TASKS_HAVE_DOWNLOADING, 60_000);
            Intent started = shadowOf(host.app).getNextStartedActivity();
            // An intent with no component starts no screen here, and the previous one stays on
            // top.
            if (started != null && started.getComponent() != null) {
                top = (Activity) Robolectric.buildActivity(activityClass(started), started).setup().get();
            }
        }
        // The condition never holds, so this is a 200 ms wait for the last toasts and layout.
        host.waitFor(() -> false, 200);
        StringBuilder out = new StringBuilder("== toasts\n");
        for (Toast toast : shadowOf(host.app).getShownToasts()) {
            out.append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text")).append('\n');
        }
        out.append("== screen: ").append(top.getClass().getSimpleName()).append('\n')
                .append(TestHost.visibleText(top.getWindow().getDecorView()));
        System.out.println(out);
        host.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The started component is taken to be an Activity; a missing class ends the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
