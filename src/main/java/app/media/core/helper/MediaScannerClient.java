/*
 * Scans one file with the media scanner: a caller sets file and mimeType, then calls
 * connection.connect(); the connected callback starts the scan and its completion disconnects.
 */
package app.media.core.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file once the media scanner is connected, then disconnects.
 */
public class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Must be set before the connection calls back, since that callback reads it.
     */
    public File file;
    public String mimeType;
    public MediaScannerConnection connection;

    public MediaScannerClient(Context context) {
        connection = new MediaScannerConnection(context, this);
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
