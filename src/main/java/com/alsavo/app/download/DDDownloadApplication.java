package com.alsavo.app.download;

import com.alsavo.app.download.receiver.DDNetWorkStateReceiver;
import com.alsavo.app.download.uri.DDDownloadUriContext;
import com.alsavo.base.context.DDApplication;
import com.alsavo.dduri.DDUriController;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * The app's start: sets up FileDownloader, listens to network changes and routes
 * alsavo://download/... URIs to the download actions.
 */
public class DDDownloadApplication extends DDApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before the receiver and URI routes below, since both can start or pause downloads
        // through FileDownloader.
        FileDownloader.setup(this);
        DDNetWorkStateReceiver.registeNetWorkStateReceiver(this);
        DDUriController.register("download", new DDDownloadUriContext());
    }
}
