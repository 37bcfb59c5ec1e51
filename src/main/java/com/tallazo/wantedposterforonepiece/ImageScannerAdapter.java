/*
 * scanImage stores the path and starts a scan of the file, which runs asynchronously. The scanner
 * calls onScanCompleted when it is done, and that records the media store Uri. Until that callback
 * arrives, getUri builds a file Uri from the stored path.
 */
package com.tallazo.wantedposterforonepiece;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has a saved image scanned into the media store, so galleries show it, and gives its Uri.
 */
public class ImageScannerAdapter implements MediaScannerConnection.OnScanCompletedListener {

    private final Context context;
    private String path;
    private Uri scannedUri;

    public ImageScannerAdapter(Context context) {
        this.context = context;
    }

    public void scanImage(String path) {
        this.path = path;
        // The file is scanned as a JPEG, and this object receives the answer.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedUri = uri;
    }

    /** The media store's Uri once the scan is done, the file's Uri until then. */
    public Uri getUri() {
        // scanImage must come first: without it path is null, and new File(null) throws a
        // NullPointerException.
        return scannedUri != null ? scannedUri : Uri.fromFile(new File(path));
    }
}
