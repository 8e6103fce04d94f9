package com.alsavo.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.app.download.utils.DDOpenPageOffLineUtil;
import com.alsavo.base.exception.DDException;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.parse.base.DDPageCmpsParser;
import com.alsavo.baseui.utils.DDOffLineCacheUtils;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v3.attribute.DDViewConfig;
import com.alsavo.commons.v3.context.DDViewContext;
import com.alsavo.dduri.DDContext;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.DDUriController;
import com.alsavo.dduri.callback.DDUriCallback;
import com.alsavo.view.DDPage;
import com.alsavo.view.DDView;
import com.alsavo.view.page.list.DDPageList;
import com.alsavo.view.page.list.DDViewSubList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UriActionsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh TestHost. Its
     * constructor resets the module singletons and selects Wi-Fi. It must run before the storage
     * field below, so that storage is the freshly created instance.
     */
    private final TestHost host = new TestHost();
    private final Activity caller = host.caller();
    private final DDDownloadSQLite storage = DDDownloadSQLite.getDownloadSqlite();
    /**
     * Callback outcomes, in the order they arrive; only the get_downloaded_file test checks them.
     */
    private final List<String> results = new ArrayList<>();
    private final DDUriCallback callback = new DDUriCallback() {
        @Override
        public void success(Object result) {
            results.add("success " + result);
        }

        @Override
        public void error(DDException e) {
            results.add("error " + e.getMessage());
        }
    };

    @After
    public void tearDown() {
        // Pauses running downloads and drains their callbacks before the server stops, so nothing
        // from this test reaches the next one.
        host.stop();
    }

    private Object open(String action, String url) {
        String query = url == null ? "" : "fileurl=" + Uri.encode(url) + "&";
        return DDUriController.openUri(new DDContext(caller, null), "alsavo://download/" + action + "?" + query + "title=Song", callback, null);
    }

    private boolean finished(String url) {
        // A URL counts as finished once storage lists a downloaded row for it.
        return !storage.getDownloadedListByUrl(url).isEmpty();
    }

    @Test
    public void fetchQueuesRefusesWhileRunningThenReportsTheFile() throws Exception {
        // The path /song has no extension. The body is a 100 KB pdf test body whose first three
        // bytes become ID3, and the .mp3 suffix checked below is expected for it, while an
        // unchanged body gives .pdf in the search test.
        byte[] mp3 = DownloadsTest.pdf(100 * 1024);
        System.arraycopy("ID3".getBytes(), 0, mp3, 0, 3);
        // Slow serving sends 25 chunks of 4 KB, one every 50 ms, so the download lasts about 1.25
        // s. That keeps it running when the second fetch arrives, which must be refused as already
        // downloading.
        String url = host.serve("/song", mp3, true);
        open("fetch", url);
        assertEquals("Added to downloads", TestHost.toast());
        open("fetch", url);
        assertEquals("This file is already downloading", TestHost.toast());
        // Bounded at 30 s; waitFor returns false on timeout, which fails the assertTrue.
        assertTrue(host.waitFor(() -> finished(url), 30_000));
        open("fetch", url);
        String path = storage.getLocalPathByUrl(url);
        assertTrue(path.endsWith(".mp3"));
        assertEquals("Already downloaded to " + path, TestHost.toast());
        // Only the first log line under this tag is checked: queuing an audio file reports
        // download_audio.
        assertEquals("download_audio", ShadowLog.getLogsForTag("DDEventUpdateUtils").get(0).msg);
    }

    @Test
    public void fetchWithoutNetworkOrUrlQueuesNothing() throws Exception {
        String url = host.serve("/song", DownloadsTest.pdf(10), false);
        // Clearing the active network makes the module see no connection at all, not merely a
        // disconnected one.
        host.noNetwork();
        open("fetch", url);
        assertEquals("No network connection", TestHost.toast());
        assertTrue(storage.getDownloadingListByUrl(url).isEmpty());
        host.wifi();
        // Reset so that the count below only covers toasts from the open without a URL.
        ShadowToast.reset();
        // Without fileurl, fetch shows no toast and stores no mission at all.
        open("fetch", null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(storage.getAllDownloadMissionList().isEmpty());
    }

    @Test
    public void fileQueuesRefusesWhileRunningThenSaysDone() throws Exception {
        // Served slowly for the same reason as in the fetch test: the second open must find the
        // download still running.
        String url = host.serve("/paper", DownloadsTest.pdf(100 * 1024), true);
        open("file", url);
        assertEquals("Added to downloads", TestHost.toast());
        open("file", url);
        assertEquals("This file is already downloading", TestHost.toast());
        assertTrue(host.waitFor(() -> finished(url), 30_000));
        open("file", url);
        assertEquals("This file is already downloaded", TestHost.toast());
    }

    @Test
    public void searchAndGetDownloadedFileGiveTheLocalPath() throws Exception {
        String url = host.serve("/found", DownloadsTest.pdf(10), false);
        open("fetch", url);
        assertTrue(host.waitFor(() -> finished(url), 30_000));
        String path = storage.getLocalPathByUrl(url);
        assertTrue(path.endsWith(".pdf"));
        // search hands the local path back as openUri's return value and gives an empty string for
        // an unknown URL. It does not call the callback, since results ends up holding only the
        // three get_downloaded_file outcomes.
        assertEquals(path, open("search", url));
        assertEquals("", open("search", url + "-unknown"));

        // get_downloaded_file both returns the path and reports it through success. A missing URL
        // and an unknown URL each reach error, with the messages asserted below.
        assertEquals(path, open("get_downloaded_file", url));
        open("get_downloaded_file", null);
        open("get_downloaded_file", url + "-unknown");
        assertEquals(Arrays.asList("success " + path, "error KEY_URL empty", "error path empty"), results);
    }

    private static DDContentBean content(String json) {
        return new DDContentBean(json);
    }

    /** A page of one sub-list holding a video component with two leaves, and a sub-list that fails. */
    private DDPageList page(String pageUri, List<String> urls) {
        // The first bean holds urls 0 to 3 as indexpic, two pics and m3u8. The second holds url 0
        // again, as cover. The first bean appears both as a top-level component and inside the
        // group, so url 0 occurs three times, yet the test expects four children, one per distinct
        // URL.
        DDContentBean first = content("{\"indexpic\":\"{\\\"url\\\":\\\"" + urls.get(0) + "\\\"}\",\"pics\":\"[{\\\"url\\\":\\\""
                + urls.get(1) + "\\\"},{\\\"url\\\":\\\"" + urls.get(2) + "\\\"}]\",\"m3u8\":\"" + urls.get(3) + "\"}");
        DDContentBean second = content("{\"cover\":\"{\\\"url\\\":\\\"" + urls.get(0) + "\\\"}\"}");
        DDComponentBean group = new DDComponentBean(null);
        group.cmpItems = Arrays.asList(new DDComponentBean(first), new DDComponentBean(second));
        // The video config maps indexpic to cover, which the second bean uses for its picture.
        DDViewConfig config = new DDViewConfig();
        config.view = "detail_component_video";
        config.maps.put("indexpic", "cover");
        DDViewConfig plain = new DDViewConfig();
        DDPageCmpsParser parser = new DDPageCmpsParser(new DDViewContext(), Arrays.asList(plain, config),
                Arrays.asList(new DDComponentBean(first), group));
        HashMap<String, Object> option = new HashMap<>();
        // The content bean's id, c1, joins the page key: md5 of the page URI plus
        // "&content_id=c1".
        option.put("__contentbean__", content("{\"id\":\"c1\"}"));
        option.put("__isDataStatic__", true);
        Map<String, Object> values = new HashMap<>();
        values.put("__pageUri__", pageUri);
        values.put("__option__", option);
        // The second sub-list has no parser. Persistence is still expected to succeed and queue
        // the first sub-list's resources.
        return new DDPageList(values, Arrays.asList(new DDViewSubList(parser), new DDViewSubList(null)));
    }

    private void persist(Object caller) {
        // The object to persist travels as the DDContext's second argument. No callback is passed,
        // so outcomes show only as toasts and rows.
        DDUriController.openUri(new DDContext(this.caller, caller), "alsavo://download/persistence?title=Page", null, null);
    }

    @Test
    public void persistenceQueuesEveryResourceOfThePage() throws Exception {
        List<String> urls = new ArrayList<>();
        for (String name : new String[]{"/cover", "/pic1", "/pic2", "/video.m3u8"}) {
            urls.add(host.serve(name, DownloadsTest.pdf(10), false));
        }
        String pageUri = "alsavo://page/detail?id=7";
        persist(new DDView(page(pageUri, urls)));
        assertEquals("Added to downloads", TestHost.toast());

        String key = DDUtil.md5(pageUri + "&content_id=c1");
        assertTrue(DDOffLineCacheUtils.getCacheFile(key).exists());
        DDDownloadBean parent = storage.getPageOffLineCacheListByUrl(key).get(0);
        assertEquals("page_detail", parent.getDownLoadType());
        assertEquals(pageUri, parent.getPageUri());
        List<DDDownloadBean> children = storage.getPageDetailDownloadChildList(parent.getId());
        HashSet<String> queued = new HashSet<>();
        for (DDDownloadBean child : children) {
            queued.add(child.getDownLoadUrl());
        }
        assertEquals(4, children.size());
        assertEquals(new HashSet<>(urls), queued);
        // The parent row reaches state 3, the value the storage test lists as finished, only after
        // its children have downloaded.
        assertTrue(host.waitFor(() -> storage.findDBDataById(parent.getId()).getState() == 3, 30_000));
    }

    @Test
    public void persistenceRefusals() throws Exception {
        // Nothing serves these URLs; the test only checks refusals and the rows stored for them.
        List<String> urls = Arrays.asList("http://127.0.0.1:9/a", "http://127.0.0.1:9/b", "http://127.0.0.1:9/c", "http://127.0.0.1:9/d");
        host.noNetwork();
        persist(new DDView(page("alsavo://page/detail?id=1", urls)));
        // The network check comes first, so the page is refused before anything is read from it.
        assertEquals("No network connection, the page cannot be saved", TestHost.toast());
        host.wifi();
        ShadowToast.reset();
        // These three refusals come from: a caller that is not a view, a view over a plain DDPage,
        // and a DDPageList with no values and no sub-lists. Each shows one toast, three in all,
        // with the same text.
        persist("not a view");
        persist(new DDView(new DDPage()));
        persist(new DDView(new DDPageList(new HashMap<>(), new ArrayList<>())));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("This page cannot be saved for offline reading", ShadowToast.getTextOfLatestToast());

        host.noNetwork();
        String key = DDUtil.md5("alsavo://page/detail?id=2&content_id=c1");
        // The parent row is stored under the same key that persisting the id=2 page computes, so
        // the later persist finds it and refuses.
        DDDownloadBean cached = DDDownloadBean.buildDownloadMultiEntity(urls, "Page", "", key, "alsavo://page/detail?id=2", "{}");
        DDDownloadManager.getDownloadManager().doDownLoad(cached, null);
        host.wifi();
        persist(new DDView(page("alsavo://page/detail?id=2", urls)));
        assertEquals("This page is already saved for offline reading", TestHost.toast());
    }

    @Test
    public void pagesWithoutContentOrOptionAreKeyedByTheirOwnUri() {
        List<String> urls = Arrays.asList("http://127.0.0.1:9/a", "http://127.0.0.1:9/b", "http://127.0.0.1:9/c", "http://127.0.0.1:9/d");
        persist(new DDView(page("alsavo://page/detail?id=4", urls)));
        DDPageList list = page("alsavo://page/list", urls);
        ((Map<?, ?>) list.getFragmentPageValue("__option__")).remove("__contentbean__");
        persist(new DDView(list));
        // Two pages were persisted above; only the latest toast is read here.
        assertEquals("Added to downloads", TestHost.toast());
        DDDownloadBean listParent = storage.getPageOffLineCacheListByUrl(DDUtil.md5("alsavo://page/list")).get(0);
        assertEquals("{\"__isDataStatic__\":true}", listParent.getOption());

        // A page with no option value at all is stored with a null option.
        persist(new DDView(new DDPageList(Collections.singletonMap("__pageUri__", "alsavo://page/other"), list.getViewSubList())));
        assertNull(storage.getPageOffLineCacheListByUrl(DDUtil.md5("alsavo://page/other")).get(0).getOption());
        ShadowToast.reset();
        // Without a page URI there is no key, so the page is refused.
        persist(new DDView(new DDPageList(new HashMap<>(), list.getViewSubList())));
        assertEquals("This page cannot be saved for offline reading", TestHost.toast());
    }

    @Test
    public void cachedPageReopensWithItsSavedExtras() {
        final List<Object> opened = new ArrayList<>();
        DDUriController.register("page", new DDUriContext() {
            @Override
            public Object openUri(DDContext ctx, Uri uri, DDUriCallback callback, Object option) {
                opened.add(uri.toString());
                opened.add(option);
                return null;
            }
        });
        try {
            // The saved option stores the content bean as a nested JSON string. Opening the page
            // has to rebuild it as a DDContentBean.
            DDDownloadBean bean = DDDownloadBean.buildDownloadMultiEntity(Arrays.asList("http://127.0.0.1:9/a"), "Page", "",
                    "k", "alsavo://page/detail?id=3", "{\"__contentbean__\":\"{\\\"id\\\":\\\"c9\\\"}\",\"__isDataStatic__\":true}");
            DDOpenPageOffLineUtil.openPage(caller, bean);
            DDOpenPageOffLineUtil.openPage(caller, DDDownloadBean.buildDownloadMultiEntity(Arrays.asList("http://127.0.0.1:9/a"),
                    "Page", "", "k2", "alsavo://page/list", null));
        } finally {
            DDUriController.register("page", null);
        }
        assertEquals("alsavo://page/detail?id=3", opened.get(0));
        Map<?, ?> extras = (Map<?, ?>) opened.get(1);
        assertEquals("c9", ((DDContentBean) extras.get("__contentbean__")).getId());
        assertEquals(true, extras.get("__isDataStatic__"));
        // A bean saved with a null option reopens with an empty map, not null.
        assertEquals(Arrays.asList("alsavo://page/list", new HashMap<>()), opened.subList(2, 4));
    }
}
