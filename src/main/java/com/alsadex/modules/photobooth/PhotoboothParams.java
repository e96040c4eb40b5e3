package com.alsadex.modules.photobooth;

import android.net.Uri;

/**
 * What to make of one photobooth picture: the layer (sourceUri) to put over the picture taken
 * (targetFile, a temporary file deleted once used), the layout the picture is laid in, the size
 * wanted (none: the layer's own) and whether the result is also kept in the device's gallery.
 */
public class PhotoboothParams {

    private final Uri sourceUri;
    private final Uri targetFile;
    private final int layoutId;
    private final boolean keepSource;
    private int targetWidth;
    private int targetHeight;

    public PhotoboothParams(Uri sourceUri, Uri targetFile, int layoutId, boolean keepSource) {
        this.sourceUri = sourceUri;
        this.targetFile = targetFile;
        this.layoutId = layoutId;
        this.keepSource = keepSource;
    }

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public Uri getTargetFile() {
        return targetFile;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public boolean isKeepSource() {
        return keepSource;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }
}
