package com.alsavo.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.callback.DDDownloadListener;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.app.download.utils.DDFileTypeInterpreter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final TestHost host = new TestHost();
    private final DDDownloadManager manager = DDDownloadManager.getDownloadManager();
    private final DDDownloadSQLite storage = DDDownloadSQLite.getDownloadSqlite();
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        host.stop();
    }

    static byte[] pdf(int size) {
        byte[] body = new byte[size];
        Arrays.fill(body, (byte) 'x');
        System.arraycopy("%PDF-1.4".getBytes(StandardCharsets.US_ASCII), 0, body, 0, 8);
        return body;
    }

    private DDDownloadListener recorder() {
        return new DDDownloadListener() {
            @Override
            public void onStart(long location) {
                events.add("start");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onFail(String msg) {
                events.add("fail");
            }
        };
    }

    /** The file is laid out at full size first; the served bytes are all non-zero. */
    private static long bytesWritten(File file) throws java.io.IOException {
        long count = 0;
        for (byte b : Files.readAllBytes(file.toPath())) {
            count += b == 0 ? 0 : 1;
        }
        return count;
    }

    @Test
    public void downloadRunsToTheFileWithItsTypeSuffix() throws Exception {
        byte[] body = pdf(64 * 1024);
        String url = host.serve("/report", body, true);
        List<Integer> counts = new ArrayList<>();
        List<Integer> taskStates = new ArrayList<>();
        manager.setDownloadTaskCountListener(counts::add);
        manager.setDownloadTasksStateListener(taskStates::add);
        DDDownloadBean bean = DDDownloadBean.buildDownloadEntity(url, "Report", "");
        manager.doDownLoad(bean, recorder());

        List<Integer> states = new ArrayList<>();
        assertTrue(host.waitFor(() -> {
            int now = TestHost.state(bean);
            if (states.isEmpty() || states.get(states.size() - 1) != now) {
                states.add(now);
            }
            return now == 3;
        }, 30_000));
        assertEquals(Arrays.asList(1, 2, 3), states);
        DDDownloadBean row = storage.findDBDataById(bean.getId());
        assertTrue(row.getFileAbsolutePath().startsWith(com.alsavo.app.download.utils.DDDownloadFileUtils.getSaveFilePath()));
        assertTrue(row.getFileAbsolutePath().endsWith(".pdf"));
        assertArrayEquals(body, Files.readAllBytes(new File(row.getFileAbsolutePath()).toPath()));
        assertEquals(Arrays.asList("start", "complete"), events);
        assertEquals(Integer.valueOf(0), counts.get(counts.size() - 1));
        assertEquals(Integer.valueOf(DDDownloadManager.TASKS_NO_DOWNLOAD), taskStates.get(taskStates.size() - 1));
        assertTrue(taskStates.contains(DDDownloadManager.TASKS_HAVE_DOWNLOADING));
    }

    @Test
    public void suffixComesFromTheUrlWhenTheBytesTellNothing() throws Exception {
        byte[] zip = {'P', 'K', 3, 4, 0, 0, 0, 0};
        DDDownloadBean bean = DDDownloadBean.buildDownloadEntity(host.serve("/book.epub", zip, false) + "?v=2", "Book", "");
        DDDownloadBean plain = DDDownloadBean.buildDownloadEntity(host.serve("/plain", zip, false), "Plain", "");
        String plainPath = plain.getFileAbsolutePath();
        manager.doDownLoad(bean, null);
        manager.doDownLoad(plain, null);
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 3 && TestHost.state(plain) == 3, 30_000));
        assertTrue(storage.findDBDataById(bean.getId()).getFileAbsolutePath().endsWith(".epub"));
        assertEquals(plainPath, storage.findDBDataById(plain.getId()).getFileAbsolutePath());
    }

    @Test
    public void failingUrlEndsFailed() throws Exception {
        DDDownloadBean bean = DDDownloadBean.buildDownloadEntity(host.serve("/there", pdf(10), false) + "-not", "Gone", "");
        manager.doDownLoad(bean, recorder());
        assertTrue(host.waitFor(() -> TestHost.state(bean) == -1, 30_000));
        assertTrue(host.waitFor(() -> events.contains("fail"), 5_000));
    }

    @Test
    public void pausedDownloadStopsAndContinues() throws Exception {
        byte[] body = pdf(400 * 1024);
        DDDownloadBean bean = DDDownloadBean.buildDownloadEntity(host.serve("/big", body, true), "Big", "");
        manager.doDownLoad(bean, null);
        assertTrue(host.waitFor(() -> bean.getCurrentLocation() > 0, 30_000));
        manager.pauseDownload(bean.getId());
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 0, 5_000));
        File temp = new File(bean.getFileAbsolutePath() + ".temp");
        host.waitFor(() -> false, 300);
        long written = bytesWritten(temp);
        host.waitFor(() -> false, 500);
        assertEquals(written, bytesWritten(temp));
        assertTrue(written > 0 && written < body.length);

        manager.continueDownload(bean.getId(), recorder());
        assertTrue(host.waitFor(() -> TestHost.state(bean) == 3, 30_000));
        assertArrayEquals(body, Files.readAllBytes(new File(storage.findDBDataById(bean.getId()).getFileAbsolutePath()).toPath()));
    }

    @Test
    public void groupedDownloadFinishesWithItsLastChild() throws Exception {
        List<String> urls = Arrays.asList(host.serve("/one", pdf(100), false), host.serve("/two", pdf(200 * 1024), true));
        manager.doDownLoad(urls, "Page", "", "key1", "alsavo://page/detail", "{}");
        List<DDDownloadBean> parents = storage.getPageOffLineCacheListByUrl("key1");
        DDDownloadBean parent = parents.get(0);
        assertEquals("page_detail", parent.getDownLoadType());
        List<DDDownloadBean> children = storage.getPageDetailDownloadChildList(parent.getId());
        assertEquals(2, children.size());
        assertTrue(host.waitFor(() -> TestHost.state(children.get(0)) == 3, 30_000));
        assertTrue(TestHost.state(parent) != 3);
        assertTrue(host.waitFor(() -> TestHost.state(parent) == 3, 30_000));
        assertEquals(3, TestHost.state(children.get(1)));
    }

    @Test
    public void unfinishedDownloadsCompleteAfterARestart() throws Exception {
        String url = host.serve("/later", pdf(1000), false);
        host.noNetwork();
        manager.doDownLoad(url, "Later", "");
        assertEquals("Please connect to a network", TestHost.toast());
        DDDownloadBean waiting = storage.getDownloadingListByUrl(url).get(0);
        assertEquals(1, waiting.getState());

        DDDownloadManager.manager = null;
        DDDownloadSQLite.mDownloadSQLite = null;
        host.wifi();
        DDDownloadManager.getDownloadManager().startAllDownloadTask();
        assertTrue(host.waitFor(() -> TestHost.state(waiting) == 3, 30_000));
    }

    @Test
    public void fileTypeComesFromTheLeadingBytes() throws Exception {
        File dir = host.app.getCacheDir();
        String[][] cases = {
                {"%PDF-1.7", "pdf"}, {"\u0089PNG\r\n", "png"}, {"\u00ff\u00d8\u00ff\u00e0", "jpg"}, {"GIF89a", "gif"},
                {"ID3\u0004", "mp3"}, {"\u00ff\u00fb\u0090\u0000", "mp3"}, {"\u0000\u0000\u0000\u0018ftypmp42", "mp4"},
                {"RIFF\u0000\u0000\u0000\u0000WAVE", "wav"}, {"RIFF\u0000\u0000\u0000\u0000AVI ", "avi"},
                {"OggS\u0000", "ogg"}, {"Rar!\u001a", "rar"}, {"PK\u0003\u0004zip", ""}, {"hello world", ""}, {"ab", ""}};
        for (String[] c : cases) {
            File file = new File(dir, "sample");
            Files.write(file.toPath(), c[0].getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(c[0], c[1], DDFileTypeInterpreter.getFileType(file.getPath()));
        }
        assertEquals("", DDFileTypeInterpreter.getFileType(new File(dir, "missing").getPath()));
        assertEquals("", DDFileTypeInterpreter.getFileType(""));
        assertEquals("", DDFileTypeInterpreter.getFileType(null));
    }
}
