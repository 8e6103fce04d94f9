package com.alsavo.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final TestHost host = new TestHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void finishedScreenOpensThroughItsUri() {
        DDDownloadListActivity screen = host.open("download_finished_list", DDDownloadListActivity.class);
        assertTrue(TestHost.visibleText(screen.getWindow().getDecorView()).contains("Downloads"));
        assertEquals("0 downloading", ((TextView) screen.findViewById(R.id.tv_task_num)).getText().toString());
        assertTrue(TestHost.emptyShown(screen.findViewById(R.id.lv_download_finish)));
    }

    @Test
    public void downloadingScreenOpensThroughItsUri() {
        DDDownloadDoingActivity screen = host.open("downloading_list", DDDownloadDoingActivity.class);
        assertTrue(TestHost.visibleText(screen.getWindow().getDecorView()).contains("Downloading"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom_delete).getVisibility());
        assertTrue(TestHost.emptyShown(screen.findViewById(R.id.lv_download_doing)));
    }
}
