package com.alsadex.common.image;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * The app's image loading, on Picasso.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }

    /** The request for the image at the path or URL. */
    public static RequestCreator load(Context context, String path) {
        return with(context).load(path);
    }
}
