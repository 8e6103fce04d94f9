/*
 * Drives the in-progress downloads screen under Robolectric. Each test either writes task rows
 * straight into DDDownloadSQLite or starts real downloads from the host through DDDownloadManager.
 * It then opens the screen, acts on it by row taps, the bottom button, delete mode or connectivity
 * broadcasts, and waits on task states with host.waitFor. The states waited on are 2 for a started
 * task, 0 for a paused one, 3 for a finished one and -2 after a switch to mobile pauses it. The
 * host's network type and the enableDownload setting are set before each step, so their order
 * decides what every step expects.
 */
package com.alsavo.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.baseui.context.DDSettingSharePreference;
import com.alsavo.baseui.listview.ListViewLayout;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoingScreenTest {
    /**
     * JUnit builds a new instance of this class for each test method, so each test gets its own
     * host, which tearDown stops.
     */
    private final TestHost host = new TestHost();
    private final DDDownloadManager manager = DDDownloadManager.getDownloadManager();
    private final DDDownloadSQLite storage = DDDownloadSQLite.getDownloadSqlite();

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the host never outlives its test.
        host.stop();
    }

    /**
     * Position 0 of this list holds no task, so the tests read and tap download rows from position
     * 1.
     */
    private static ListView list(DDDownloadDoingActivity screen) {
        return ((ListViewLayout) screen.findViewById(R.id.lv_download_doing)).getListView();
    }

    /** A download that runs for a few seconds from the test server. */
    private DDDownloadBean running(String name) throws Exception {
        // 300 KB is 75 chunks of 4 KB, so at one chunk per 50 ms the task runs about 3.75 s, long
        // enough to be caught while started.
        return running(name, 300 * 1024);
    }

    /** A download of size bytes at 4 KB every 50 ms from the test server. */
    private DDDownloadBean running(String name, int size) throws Exception {
        // The body is size bytes starting with %PDF-1.4 and padded with 'x'.
        DDDownloadBean bean = DDDownloadBean.buildDownloadEntity(host.serve("/" + name, DownloadsTest.pdf(size), true), name, "");
        manager.doDownLoad(bean, null);
        // Returns only once the task reaches state 2, so every caller starts from a started task;
        // if that takes over 10 s, the test fails here.
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 2, 10_000));
        return bean;
    }

    /**
     * Presses the latest dialog's positive button, then calls TestHost.toast() and drops its
     * result.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.toast();
    }

    @Test
    public void rowsShowStatusSizeProgressAndChildren() {
        // These URLs are never fetched: the rows go straight into storage and nothing starts them.
        DDDownloadBean clip = DDDownloadBean.buildDownloadEntity("http://127.0.0.1:9/clip.mp4", "Clip", "");
        clip.setTotalSize(4096);
        // 1024 of 4096 bytes gives the progress of 25 checked below (1024 * 100 / 4096).
        clip.setCurrentLocation(1024);
        storage.addDownloadEntityToDB(clip);
        DDDownloadBean page = DDDownloadBean.buildDownloadMultiEntity(Arrays.asList("http://127.0.0.1:9/a", "http://127.0.0.1:9/b"),
                "Page", "", "k", "alsavo://page/detail?id=1", "{}");
        storage.addDownloadEntityToDB(page);
        // Only the second child is marked finished, so the group row must show one Paused child
        // and one Finished child.
        page.getChileBeans().get(1).setState(3);
        for (DDDownloadBean child : page.getChileBeans()) {
            storage.addDownloadEntityToDB(child);
        }
        DDDownloadDoingActivity screen = host.open("downloading_list", DDDownloadDoingActivity.class);
        // Row 1 is Clip, stored first; row 2 is the page group.
        View row = list(screen).getChildAt(1);
        String shown = TestHost.visibleText(row);
        // Clip takes .mp4 from its URL, shows Paused since nothing started it, and its 4096-byte
        // size shows as text containing 4.1.
        assertTrue(shown, shown.contains("Clip.mp4") && shown.contains("Paused") && shown.contains("4.1"));
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress());
        String group = TestHost.visibleText(list(screen).getChildAt(2));
        assertTrue(group, group.contains("Page") && group.contains("Offline page resource\nPaused")
                && group.contains("Offline page resource\nFinished"));
        // With no task running, the bottom button offers to start all.
        assertEquals("Start all", ((TextView) screen.findViewById(R.id.tv_all_operate)).getText().toString());
    }

    @Test
    public void openingWithoutNetworkOrOffWifiPausesAll() throws Exception {
        DDDownloadBean first = running("first");
        // With no network, opening the screen shows a toast and pauses the started task to 0 at
        // once.
        host.noNetwork();
        host.open("downloading_list", DDDownloadDoingActivity.class);
        assertEquals("No network connection", TestHost.toast());
        assertEquals(0, TestHost.state(first));

        host.wifi();
        DDDownloadBean second = running("second");
        // On mobile with the setting off, opening pauses the task too, but here the test waits for
        // state 0 instead of checking it at once.
        host.mobile();
        host.open("downloading_list", DDDownloadDoingActivity.class);
        assertEquals("Not on Wi-Fi: downloads paused", TestHost.toast());
        assertTrue(host.waitFor(() -> TestHost.state(second) == 0, 5_000));

        // With enableDownload(true), the later open on mobile shows no toast and leaves the task
        // at state 2.
        DDSettingSharePreference.getSp().enableDownload(true);
        host.wifi();
        // The earlier open paused this task, so it is resumed under Wi-Fi before the switch to
        // mobile.
        manager.continueDownload(second.getId(), null);
        assertTrue(host.waitFor(() -> TestHost.state(second) == 2, 10_000));
        host.mobile();
        // Clears earlier toasts so that the zero count covers only this open.
        ShadowToast.reset();
        host.open("downloading_list", DDDownloadDoingActivity.class);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(2, TestHost.state(second));
    }

    @Test
    public void tapPausesAndResumesATask() throws Exception {
        DDDownloadBean bean = running("clip");
        DDDownloadDoingActivity screen = host.open("downloading_list", DDDownloadDoingActivity.class);
        // Tapping a started row pauses it.
        host.tap(screen.findViewById(R.id.lv_download_doing), 1);
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 0, 5_000));

        host.noNetwork();
        // With no network, a tap on the paused row only shows a toast and leaves it at 0.
        host.tap(screen.findViewById(R.id.lv_download_doing), 1);
        assertEquals("No network connection", TestHost.toast());
        assertEquals(0, TestHost.state(bean));

        host.mobile();
        // On mobile, the tap asks first: the task stays at 0 until the dialog is confirmed.
        host.tap(screen.findViewById(R.id.lv_download_doing), 1);
        assertEquals(0, TestHost.state(bean));
        assertEquals("You are not on Wi-Fi. Download over the mobile network?", org.robolectric.Shadows.shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming turns on the download-without-Wi-Fi setting; the task then runs to 3, and
        // finished tasks leave this screen, so the list ends empty.
        confirm();
        assertTrue(DDSettingSharePreference.getSp().isDownloadWithoutWifi());
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 3, 30_000));
        assertTrue(host.waitFor(() -> TestHost.emptyShown(screen.findViewById(R.id.lv_download_doing)), 5_000));
    }

    @Test
    public void bottomButtonPausesAndStartsAll() throws Exception {
        DDDownloadDoingActivity empty = host.open("downloading_list", DDDownloadDoingActivity.class);
        // With nothing stored, the button only shows a toast.
        empty.findViewById(R.id.rl_all_operate).performClick();
        assertEquals("Nothing to download", TestHost.toast());

        DDDownloadBean one = running("one");
        DDDownloadBean two = running("two");
        DDDownloadDoingActivity screen = host.open("downloading_list", DDDownloadDoingActivity.class);
        TextView button = screen.findViewById(R.id.tv_all_operate);
        // While tasks run, the button offers to pause all; one click pauses both and flips the
        // label to Start all.
        assertEquals("Pause all", button.getText().toString());
        screen.findViewById(R.id.rl_all_operate).performClick();
        assertTrue(host.waitFor(() -> TestHost.state(one) == 0 && TestHost.state(two) == 0, 5_000));
        assertTrue(host.waitFor(() -> button.getText().toString().equals("Start all"), 5_000));

        host.mobile();
        // On mobile, start all waits for the dialog: task one stays at 0 until confirm.
        screen.findViewById(R.id.rl_all_operate).performClick();
        assertEquals(0, TestHost.state(one));
        confirm();
        assertTrue(host.waitFor(() -> button.getText().toString().equals("Pause all"), 5_000));
        assertTrue(host.waitFor(() -> TestHost.state(one) == 3 && TestHost.state(two) == 3, 30_000));
    }

    @Test
    public void deleteModeStopsAndRemovesTasks() throws Exception {
        // 8 MB cannot finish before the row is tapped, however slow the start.
        DDDownloadBean bean = running("gone", 8 << 20);
        DDDownloadDoingActivity screen = host.open("downloading_list", DDDownloadDoingActivity.class);
        // The delete icon is read from the activity's private field img_delete_file.
        View deleteIcon = ReflectionHelpers.getField(screen, "img_delete_file");
        deleteIcon.performClick();
        // A condition that never holds makes waitFor spend its whole 50 ms, giving the screen time
        // to enter delete mode before the checks.
        host.waitFor(() -> false, 50);
        // Delete mode hides the bottom button, and the delete action stays unclickable until a row
        // is chosen.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_all_operate).getVisibility());
        TextView delete = screen.findViewById(R.id.tv_delete);
        assertFalse(delete.isClickable());
        host.tap(screen.findViewById(R.id.lv_download_doing), 1);
        assertEquals("Delete(1)", delete.getText().toString());
        delete.performClick();
        confirm();
        // After confirming, the row leaves both the list and storage, and the downloader then
        // reports this URL and path as paused.
        assertTrue(host.waitFor(() -> TestHost.emptyShown(screen.findViewById(R.id.lv_download_doing)), 10_000));
        assertNull(storage.findDBDataById(bean.getId()));
        assertTrue(host.waitFor(() -> FileDownloader.getImpl().getStatus(bean.getDownLoadUrl(), bean.getFileAbsolutePath()) == FileDownloadStatus.paused, 5_000));
        // With the only task deleted, start all finds nothing, and the bottom button is visible
        // again.
        manager.startAllDownloadTask();
        assertEquals(DDDownloadManager.TASKS_NO_DOWNLOAD, manager.getTasksCurrentState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_all_operate).getVisibility());
    }

    @Test
    public void networkChangesStartOrPauseTasks() throws Exception {
        DDDownloadBean bean = running("net");
        // The broadcast carries no extras, so between sends only the network type set on the host
        // changes.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        host.mobile();
        host.app.sendBroadcast(change);
        // A switch to mobile with the setting off gives -2 rather than the 0 of a manual pause,
        // along with a toast.
        assertTrue(host.waitFor(() -> TestHost.state(bean) == -2, 5_000));
        assertEquals("Not on Wi-Fi: downloads paused", TestHost.toast());

        host.wifi();
        host.app.sendBroadcast(change);
        // Back on Wi-Fi, the -2 task starts again by itself.
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 2, 10_000));

        host.noNetwork();
        host.app.sendBroadcast(change);
        // Losing the network pauses it to 0.
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 0, 5_000));

        // With enableDownload(true), a switch to mobile lets the task run on to state 3.
        DDSettingSharePreference.getSp().enableDownload(true);
        host.mobile();
        host.app.sendBroadcast(change);
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 3, 30_000));
    }
}
