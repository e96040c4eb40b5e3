package com.alsadex.common.image;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's image loading, on Picasso.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
