// Stand-in for the image chooser library's ImageChooserManager: it starts the system's pick-image
// (type 291) or image-capture (type 294) activity, copies what comes back to a file of its own in
// the app's files and hands the file's path to the ImageChooserListener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserManager {

    private static final int PICK_PICTURE = 291;
    private static final int CAPTURE_PICTURE = 294;

    private final Activity activity;
    private final int type;
    private final File folder;
    private Bundle extras;
    private ImageChooserListener listener;
    private String capturePath;

    /** The flag is accepted as callers give it; this stand-in makes no thumbnails either way. */
    public ImageChooserManager(Activity activity, int type, boolean flag) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(activity.getExternalFilesDir(null), "imagechooser");
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Deletes the files that earlier choices copied or captured. */
    public void clearOldFiles() {
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    /** Starts the activity for this type; for the camera, returns the path of the file it is to write. */
    public String choose() throws IOException {
        if (type == PICK_PICTURE) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivityForResult(intent, PICK_PICTURE);
            return null;
        }
        if (type != CAPTURE_PICTURE) {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        capturePath = newFile("jpg").getAbsolutePath();
        Uri output = Uri.fromFile(new File(capturePath));
        // The output is also given as clip data with write access, so the file Uri is handed on as it is.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("", output));
        activity.startActivityForResult(intent, CAPTURE_PICTURE);
        return capturePath;
    }

    /** Restores the camera's file after the activity was recreated. */
    public void reinitialize(String path) {
        capturePath = path;
    }

    /** Takes the result of the activity that choose() started. */
    public void submit(int requestCode, Intent data) {
        // Reports to the listener at once, on the caller's thread; the library processes the image
        // on a worker thread and calls the listener from there.
        if (requestCode == CAPTURE_PICTURE) {
            if (capturePath != null && new File(capturePath).length() > 0) {
                listener.onImageChosen(new ChosenImage(capturePath));
            } else {
                listener.onError("The camera wrote no picture");
            }
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            listener.onError("No image was chosen");
            return;
        }
        List<ChosenImage> images = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                images.add(new ChosenImage(copy(uri)));
            }
        } catch (IOException | SecurityException e) {
            listener.onError(e.toString());
            return;
        }
        if (images.size() == 1) {
            listener.onImageChosen(images.get(0));
        } else {
            listener.onImagesChosen(new ChosenImages(images));
        }
    }

    private String copy(Uri uri) throws IOException {
        File file = newFile("img");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private File newFile(String extension) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return File.createTempFile("image_", "." + extension, folder);
    }
}
