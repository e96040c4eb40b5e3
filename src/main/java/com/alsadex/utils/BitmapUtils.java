package com.alsadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Writes the bitmap as a JPEG file in the app's cache and returns its file uri. */
    public static Uri saveToFile(Context context, Bitmap bitmap) throws IOException {
        File file = File.createTempFile("picture", ".jpg", context.getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
