package com.alsadex.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class UriStreamUtils {

    private UriStreamUtils() {
    }

    /** The extension of the last path segment with its dot (".png"), or "" when it has none. */
    public static String getExtension(String path) {
        int dot = extensionStart(path);
        return dot < 0 ? "" : path.substring(dot);
    }

    /** The path without the extension of its last segment. */
    public static String stripExtension(String path) {
        int dot = extensionStart(path);
        return dot < 0 ? path : path.substring(0, dot);
    }

    private static int extensionStart(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? dot : -1;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * The file behind a file uri or a content uri with a file path (MediaStore DATA column), or
     * null when the provider gives none.
     */
    public static File getFile(ContentResolver resolver, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0));
            }
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
