package com.alsadex.services;

import android.net.Uri;

/**
 * A processed photobooth picture: its uri (null when processing failed), the layout it was laid in
 * and the uri of the layer put over it.
 */
public class PhotoboothResult {

    private final Uri uri;
    private final int layoutId;
    private final String layer;

    public PhotoboothResult(Uri uri, int layoutId, String layer) {
        this.uri = uri;
        this.layoutId = layoutId;
        this.layer = layer;
    }

    public Uri getUri() {
        return uri;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getLayer() {
        return layer;
    }
}
