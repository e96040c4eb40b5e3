package com.alsadex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * The camera's JPEG bytes in a temporary file, marked with the picture's orientation (degrees
     * clockwise: 0, 90, 180 or 270) so that it is read upright; null when it can't be written.
     */
    public static File saveBytesToTempFile(Context context, byte[] bytes, int orientation) {
        try {
            File file = File.createTempFile("photobooth", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            int tag = orientation == 90 ? ExifInterface.ORIENTATION_ROTATE_90 : orientation == 180
                    ? ExifInterface.ORIENTATION_ROTATE_180 : orientation == 270 ? ExifInterface.ORIENTATION_ROTATE_270
                    : ExifInterface.ORIENTATION_NORMAL;
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(tag));
            exif.saveAttributes();
            return file;
        } catch (IOException e) {
            Timber.e(e, "Cannot write the picture");
            return null;
        }
    }

    /** A picture made by the app: keep also puts it in the device's gallery. */
    public static void finalizeImage(ContentResolver resolver, Uri picture, boolean keep) {
        if (keep) {
            try {
                MediaStore.Images.Media.insertImage(resolver, picture.getPath(), picture.getLastPathSegment(), null);
            } catch (FileNotFoundException e) {
                Timber.e(e, "Cannot add %s to the gallery", picture);
            }
        }
    }
}
