package com.alsavo.app.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.utils.DDDownloadFileUtils;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.dduri.DDUriController;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's and the host's part in tests: network state, free storage, FileDownloader's
 * service start, a file server on 127.0.0.1 and bounded waits on the main looper.
 */
public class TestHost {
    public final Application app;
    private HttpServer server;

    /** Singletons of the module outlive the Application; each test starts them afresh. */
    public TestHost() {
        DDDownloadManager.manager = null;
        DDDownloadSQLite.mDownloadSQLite = null;
        app = RuntimeEnvironment.getApplication();
        wifi();
        File folder = new File(DDDownloadFileUtils.getSaveFilePath());
        folder.mkdirs();
        // Gives the save folder's file system 2^20 blocks, 2^19 of them free and available, so
        // code reading free space there sees room.
        ShadowStatFs.registerStats(folder, 1 << 20, 1 << 19, 1 << 19);
    }

    public void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    public void mobile() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    public void noNetwork() {
        // With no active network info the app sees no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** A connected network as the system reports it, with its type name. */
    private void network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset, and getTypeName reads this field.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(connectivity()).setActiveNetworkInfo(info);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Serves body at path; with slow set it sends 4 KB every 50 ms. Unknown paths get 404. */
    public String serve(String path, byte[] body, boolean slow) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; the URL reads it back from getAddress.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Handlers run on their own threads, so a slow body does not hold up other requests.
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }
        server.createContext(path, exchange -> {
            // createContext matches by path prefix, so "/song-unknown" also reaches this handler;
            // only the exact path gets the body.
            if (!exchange.getRequestURI().getPath().equals(path)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = body.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                // The limit of -1 keeps the trailing empty part, so "bytes=100-" gives ["100", ""]
                // and parts[1] exists.
                String[] parts = range.substring(6).split("-", -1);
                from = Integer.parseInt(parts[0]);
                if (!parts[1].isEmpty()) {
                    // The end is clamped to the last byte: a 10-byte body asked for "bytes=4-"
                    // sends bytes 4 to 9 with "bytes 4-9/10", 6 bytes in all.
                    to = Math.min(to, Integer.parseInt(parts[1]));
                }
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Each 4 KB chunk is flushed so the client sees progress; with slow set, 100 KB is
                // 25 chunks, about 1.25 s.
                for (int at = from; at <= to; at += 4096) {
                    out.write(body, at, Math.min(4096, to + 1 - at));
                    out.flush();
                    if (slow) {
                        Thread.sleep(50);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client went away, as a pause does
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Pauses what is still downloading and lets FileDownloader's callbacks through before the
     * server stops: a callback still queued when the looper is reset for the next test would
     * hold up FileDownloader's later ones.
     */
    public void stop() {
        FileDownloader.getImpl().pauseAll();
        // The condition is never met, so this always idles the full 500 ms.
        waitFor(() -> false, 500);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Idles the main looper, starting FileDownloader's service when the app asks, until done. */
    public boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            startDownloaderService();
            // Advances the main looper's clock by 10 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // A real pause, so the server and FileDownloader threads get time between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private void startDownloaderService() {
        Intent intent = shadowOf(app).peekNextStartedService();
        // Robolectric only records started services; FileDownloader's shared service is built and
        // run here. Peeking first leaves any other service's intent queued.
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName()
                .equals(FileDownloadService.SharedMainProcessService.class.getName())) {
            shadowOf(app).getNextStartedService();
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
        }
    }

    /** A screen of the host app, from which URIs are opened, as the host does. */
    public Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens alsavo://download/ACTION from a host screen and shows the screen it starts. */
    public <T extends Activity> T open(String action, Class<T> cls) {
        DDUriController.openUri(caller(), "alsavo://download/" + action);
        T screen = startedActivity(cls);
        // Lets work the new screen posts run before it is returned.
        waitFor(() -> false, 50);
        return screen;
    }

    /** Taps a row of the list in a ListViewLayout; position 0 is its header row. */
    public void tap(View listViewLayout, int position) {
        ((ListViewLayout) listViewLayout).getListView().performItemClick(null, position, position);
        waitFor(() -> false, 50);
    }

    /** The stored state of the download, or MIN_VALUE once its row is gone. */
    public static int state(DDDownloadBean bean) {
        DDDownloadBean row = DDDownloadSQLite.getDownloadSqlite().findDBDataById(bean.getId());
        // MIN_VALUE cannot be confused with any stored state.
        return row == null ? Integer.MIN_VALUE : row.getState();
    }

    /** Builds and shows the activity that the app last started. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startedActivity(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idle();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("not started: " + cls.getName() + ", got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ListViewLayout && emptyShown(view)) {
            text.append("[empty list image]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Whether a ListViewLayout shows its empty image. */
    public static boolean emptyShown(View listViewLayout) {
        // The empty image is taken to be the layout's second child.
        View image = ((ViewGroup) listViewLayout).getChildAt(1);
        return image instanceof ImageView && image.getVisibility() == View.VISIBLE;
    }

    public static String toast() {
        // Runs posted work first, so a toast shown from the main looper is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
