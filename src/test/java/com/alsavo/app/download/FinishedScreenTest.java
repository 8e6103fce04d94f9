/*
 * Checks the finished-downloads screen under Robolectric. Tests write state-3 rows straight into
 * DDDownloadSQLite: single files of 2048 bytes, and page groups with two children. They then open
 * the screen, read its visible text, tap list positions and drive delete mode. Position 0 of the
 * list holds no download, so the first stored item sits at position 1, and an emptied list still
 * has an adapter count of 1. A live download served by the host shows the downloading count and
 * the list following the manager as the task runs and ends.
 */
package com.alsavo.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.utils.DDDownloadFileUtils;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.utils.DDOffLineCacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FinishedScreenTest {
    private final TestHost host = new TestHost();
    private final DDDownloadSQLite storage = DDDownloadSQLite.getDownloadSqlite();

    @After
    public void tearDown() {
        host.stop();
    }

    /** A finished download as storage keeps it; with a suffix its file exists. */
    private DDDownloadBean finished(String title, String name, String suffix) throws IOException {
        // The URL is never fetched; the bean is only built to be stored as finished.
        DDDownloadBean bean = DDDownloadBean.buildDownloadEntity("http://127.0.0.1:9/" + name, title, "");
        bean.setState(3);
        bean.setTotalSize(2048);
        // The suffix is appended to the path the bean built; with an empty suffix no file is
        // written, which the Lost row relies on.
        String path = bean.getFileAbsolutePath() + suffix;
        bean.setFileAbsolutePath(path);
        if (!suffix.isEmpty()) {
            Files.write(new File(path).toPath(), new byte[2048]);
        }
        storage.addDownloadEntityToDB(bean);
        return bean;
    }

    private DDDownloadBean finishedPage(String key) {
        // Tapping the group opens the route URI given here; each child is also set to 3 before
        // being stored.
        DDDownloadBean parent = DDDownloadBean.buildDownloadMultiEntity(Arrays.asList("http://127.0.0.1:9/a", "http://127.0.0.1:9/b"),
                "Page", "", key, "alsavo://page/detail?id=5", "{\"__isDataStatic__\":true}");
        parent.setState(3);
        storage.addDownloadEntityToDB(parent);
        for (DDDownloadBean child : parent.getChileBeans()) {
            child.setState(3);
            storage.addDownloadEntityToDB(child);
        }
        return parent;
    }

    /**
     * Reads the whole window, so checks see the header and bottom bar as well as the rows.
     */
    private static String text(DDDownloadListActivity screen) {
        return TestHost.visibleText(screen.getWindow().getDecorView());
    }

    private static ListView list(DDDownloadListActivity screen) {
        return ((ListViewLayout) screen.findViewById(R.id.lv_download_finish)).getListView();
    }

    @Test
    public void emptyScreenOpensThroughItsUri() {
        DDDownloadListActivity screen = host.open("download_finished_list", DDDownloadListActivity.class);
        // An empty store still shows the title, a zero downloading count and the empty view.
        assertTrue(text(screen).contains("Downloads"));
        assertEquals("0 downloading", ((TextView) screen.findViewById(R.id.tv_task_num)).getText().toString());
        assertTrue(TestHost.emptyShown(screen.findViewById(R.id.lv_download_finish)));
    }

    @Test
    public void rowsAndTheDownloadingCountFollowTheManager() throws Exception {
        finished("Report", "report.pdf", ".pdf");
        finishedPage("k1");
        DDDownloadListActivity screen = host.open("download_finished_list", DDDownloadListActivity.class);
        String shown = text(screen);
        assertTrue(shown, shown.contains("Report.pdf"));
        // 2048 bytes in thousands is 2.048, so both roundings are accepted.
        assertTrue(shown, shown.contains("2.0kB") || shown.contains("2.05kB"));
        assertTrue(shown, shown.contains("Page"));
        // Each of the page's two children shows one Offline page resource line; split with -1
        // keeps a trailing empty piece, so the number of pieces minus one counts the lines.
        assertEquals(2, shown.split("Offline page resource", -1).length - 1);
        // Unlike the in-progress screen, finished rows show no Finished status.
        assertFalse(shown, shown.contains("Finished"));
        assertFalse(TestHost.emptyShown(screen.findViewById(R.id.lv_download_finish)));
        assertTrue(shown, shown.contains("0 downloading"));

        String url = host.serve("/song.mp3", DownloadsTest.pdf(100 * 1024), true);
        // A live download from the host moves the count from 0 to 1 and back.
        DDDownloadManager.getDownloadManager().doDownLoad(url, "Song", "");
        assertTrue(host.waitFor(() -> text(screen).contains("1 downloading"), 10_000));
        // A count of 4 is the position-0 entry plus Report, Page and Song; the new download lands
        // at position 3, after the stored rows.
        assertTrue(host.waitFor(() -> text(screen).contains("0 downloading") && list(screen).getCount() == 4, 30_000));
        assertEquals("Song", ((DDDownloadBean) list(screen).getItemAtPosition(3)).getTitle());

        // The link starts the in-progress screen, and startedActivity checks its class.
        screen.findViewById(R.id.rl_go_download_doing).performClick();
        host.startedActivity(DDDownloadDoingActivity.class);
    }

    @Test
    public void tappedItemsOpenByType() throws Exception {
        finished("Book", "book.pdf", ".pdf");
        finished("Film", "film.mp4", ".mp4");
        finished("Photo", "photo.png", ".png");
        finished("Lost", "lost.png", "");
        finishedPage("k2");
        DDDownloadListActivity screen = host.open("download_finished_list", DDDownloadListActivity.class);

        // Position 0 holds no download, so this tap starts nothing; Book, Film, Photo, Lost and
        // Page sit at 1 to 5, in the order they were stored.
        host.tap(screen.findViewById(R.id.lv_download_finish), 0);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.tap(screen.findViewById(R.id.lv_download_finish), 1);
        // A pdf opens through the reader URI with its path and title, and the toast shown then is
        // checked too.
        Intent reader = shadowOf(host.app).getNextStartedActivity();
        assertTrue(reader.getDataString().startsWith("alsavo://reader/open_ebook?file="));
        assertTrue(reader.getDataString().endsWith(".pdf&title=Book"));
        assertEquals("请先开启电子书模块", TestHost.toast());
        host.tap(screen.findViewById(R.id.lv_download_finish), 2);
        // An mp4 starts no activity here; the call is seen only through a log line under
        // DDVideoReflectUtils that holds the path and title.
        assertTrue(ShadowLog.getLogsForTag("DDVideoReflectUtils").get(0).msg.contains(".mp4 Film"));
        host.tap(screen.findViewById(R.id.lv_download_finish), 3);
        // A png with no app for ACTION_VIEW gives a toast.
        assertEquals("No app can open this file", TestHost.toast());
        Intent view = new Intent(Intent.ACTION_VIEW);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        // Registers a viewer for exactly the intent the screen builds: the Photo file's Uri with
        // type image/png. Photo is index 2 in storage order, one less than its list position of 3.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(
                        new File(storage.getDownloadFinishList().get(2).getFileAbsolutePath())), "image/png"), viewer);
        // The same tap now starts the viewer.
        host.tap(screen.findViewById(R.id.lv_download_finish), 3);
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals("image/png", opened.getType());
        host.tap(screen.findViewById(R.id.lv_download_finish), 4);
        // Lost has a path but no file, so the tap shows the missing-file toast.
        assertEquals("The file is missing or the storage is unavailable", TestHost.toast());
        host.tap(screen.findViewById(R.id.lv_download_finish), 5);
        // A page group opens the route URI it was stored with.
        assertEquals("alsavo://page/detail?id=5", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteModeSelectsAndRemovesItems() throws Exception {
        DDDownloadBean report = finished("Report", "report.pdf", ".pdf");
        DDDownloadBean page = finishedPage("k3");
        // A cache file for key k3 is created so the test can check that deleting the page removes
        // it.
        DDOffLineCacheUtils.getCacheFile("k3").getParentFile().mkdirs();
        DDOffLineCacheUtils.getCacheFile("k3").createNewFile();
        DDDownloadListActivity screen = host.open("download_finished_list", DDDownloadListActivity.class);
        // Both views are read from the activity's private fields by name.
        View deleteIcon = ReflectionHelpers.getField(screen, "img_delete_file");
        TextView cancel = ReflectionHelpers.getField(screen, "tv_cancel_delete");
        TextView delete = screen.findViewById(R.id.tv_delete);

        deleteIcon.performClick();
        // A condition that never holds makes waitFor spend its 50 ms, giving the screen time to
        // enter delete mode.
        host.waitFor(() -> false, 50);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom_delete).getVisibility());
        assertEquals(View.VISIBLE, list(screen).getChildAt(1).findViewById(R.id.img_item_choose).getVisibility());
        assertEquals("Delete", delete.getText().toString());
        // Nothing is chosen yet, so the button reads Delete and is unclickable.
        assertFalse(delete.isClickable());

        host.tap(screen.findViewById(R.id.lv_download_finish), 1);
        assertEquals("Delete(1)", delete.getText().toString());
        assertTrue(delete.isClickable());
        // Choose all counts the two top items, Report and Page, not the page's children.
        screen.findViewById(R.id.tv_choose_all).performClick();
        host.waitFor(() -> false, 50);
        assertEquals("Delete(2)", delete.getText().toString());
        // A second press clears the choice.
        screen.findViewById(R.id.tv_choose_all).performClick();
        host.waitFor(() -> false, 50);
        assertEquals("Delete", delete.getText().toString());

        // Cancel leaves delete mode: the bottom bar hides and the delete icon shows again.
        cancel.performClick();
        host.waitFor(() -> false, 50);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom_delete).getVisibility());
        assertEquals(View.VISIBLE, deleteIcon.getVisibility());

        deleteIcon.performClick();
        screen.findViewById(R.id.tv_choose_all).performClick();
        host.waitFor(() -> false, 50);
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait accepts either sign of the end; the next line insists on a count of 1, the
        // position-0 entry.
        assertTrue(host.waitFor(() -> TestHost.emptyShown(screen.findViewById(R.id.lv_download_finish))
                || list(screen).getAdapter().getCount() == 1, 10_000));
        assertEquals(1, list(screen).getAdapter().getCount());
        // The delete also removes the page's child rows, the report's file and the page's cache
        // file.
        assertTrue(storage.getAllDownloadMissionList().isEmpty());
        assertTrue(storage.getPageDetailDownloadChildList(page.getId()).isEmpty());
        assertFalse(new File(report.getFileAbsolutePath()).exists());
        assertFalse(DDOffLineCacheUtils.getCacheFile("k3").exists());
    }
}
