package com.alsadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.alsadex.common.image.ImageLoader;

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

    /**
     * The layout drawn at that size with the picture (cropped to fill it) as its background and its
     * own views over it; null when the picture can't be read.
     */
    public static Bitmap createLayoutBitmap(Context context, Uri picture, int width, int height, int layoutId) throws IOException {
        Bitmap background = ImageLoader.with(context).load(picture).resize(width, height).centerCrop().get();
        if (background == null) {
            return null;
        }
        View layout = LayoutInflater.from(context).inflate(layoutId, null);
        layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A copy of the bottom bitmap with the top one drawn over it, stretched to its size. */
    public static Bitmap merge(Bitmap bottom, Bitmap top) {
        Bitmap merged = bottom.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(merged).drawBitmap(top, null, new Rect(0, 0, merged.getWidth(), merged.getHeight()), null);
        return merged;
    }
}
