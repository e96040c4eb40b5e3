package com.alsadex.modules.map.viewer;

import android.graphics.Bitmap;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.common.tasks.BaseAsyncTask;
import com.alsadex.libs.flipimageview.FlipImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Background task for loading a map viewer bitmap, to prevent locking the
 * UI thread while performing blocking load.
 */
class BitmapLoadTask extends BaseAsyncTask {
    /**
     * Decides whether the bitmap goes to the flipped or the non-flipped face.
     */
    private boolean flipped;
    /**
     * Held weakly so the pending load does not keep the view alive. A collected view makes
     * showBitmap do nothing.
     */
    private WeakReference<FlipImageView> imageView;
    final MapViewerFragment fragment;

    /**
     * Instantiates a new bitmap load task.
     *
     * @param flipped   the flipped flag
     * @param imageView the image view to load bitmap into
     */
    public BitmapLoadTask(MapViewerFragment f,boolean flipped, FlipImageView imageView) {
        super();
        this.fragment = f;
        this.flipped = flipped;
        this.imageView = new WeakReference<FlipImageView>(imageView);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The params must be Strings. Only the first one is used.
        return loadBitmap(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap) result);
    }


    /**
     * Loads a bitmap from the url.
     *
     * @param urls the url; here, of the bitmap image
     * @return the loaded bitmap if successful; null otherwise.
     */
    protected Bitmap loadBitmap(String... urls) {
        String url = urls[0];
        Bitmap bitmap = null;

        try {
            // The fragment must still have an activity when this runs in the background.
            bitmap = ImageLoader.with(this.fragment.getActivity()).load(url).get();

        } catch (IOException io) {
        }


        return bitmap;
    }

    /**
     * Populates the appropriate ImageView with the given bitmap.
     *
     * @param bitmap the loaded bitmap
     */
    protected void showBitmap(Bitmap bitmap) {
        // A failed load (null) leaves the view unchanged.
        if (bitmap != null) {
            if (imageView == null || imageView.get() == null) {
                return;
            }
            if (flipped) {
                imageView.get().setFlippedBitmap(bitmap);
            } else {
                imageView.get().setNonFlippedBitmap(bitmap);
            }
        }
    }
}
