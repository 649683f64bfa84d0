package com.sc.lib.ui.video;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner index one saved file, so a snapshot shows up in the gallery: connects to
 * the scanner, scans the file once connected, and disconnects when the scan is done.
 */
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private File file;

    /**
     * Connecting starts here, so constructing the notifier is all a caller does. The scan then
     * follows asynchronously.
     */
    public MediaScannerNotifier(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // the MIME type follows from the file's extension
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Each notifier scans one file, so the connection ends with its first completed scan.
        connection.disconnect();
    }
}
